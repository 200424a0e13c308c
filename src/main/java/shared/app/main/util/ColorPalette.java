package shared.app.main.util;

import android.graphics.Color;

import shared.app.main.model.PerformanceLevel;

/**
 * The colours of the performance levels, each with the text colour that reads on it.
 */
public final class ColorPalette {
    public static final ColorPalette INSTANCE = new ColorPalette();

    private ColorPalette() {
    }

    public int getColorForPerformance(PerformanceLevel level) {
        switch (level) {
            case AWESOME:
                return getColorAwesome();
            case VERY_GOOD:
                return getColorVeryGood();
            case OK:
                return getColorOk();
            default:
                return getColorPoor();
        }
    }

    public int getColorPoor() {
        return Color.parseColor("#E53935");
    }

    public int getColorPoorText() {
        return Color.WHITE;
    }

    public int getColorOk() {
        return Color.parseColor("#FB8C00");
    }

    public int getColorOkText() {
        return Color.BLACK;
    }

    public int getColorVeryGood() {
        return Color.parseColor("#7CB342");
    }

    public int getColorVeryGoodText() {
        return Color.BLACK;
    }

    public int getColorAwesome() {
        return Color.parseColor("#1E88E5");
    }

    public int getColorAwesomeText() {
        return Color.WHITE;
    }
}
