package shared.app.main.text;

import android.content.Context;

import com.veltalix.raltatia.R;

import java.util.Arrays;
import java.util.List;

/**
 * The texts of the user's stats and tips screen, read from the app's resources in the current
 * language.
 */
public class ResultStrings {

    public final String toolbarTitle;
    public final String mainHeader;
    public final String competitionMainHeader;
    public final String competitionHeader;
    public final String competitionContent;
    public final String aboutTitle;
    public final String aboutContent;
    public final String tipTitle;
    private final List<String> tips;

    private ResultStrings(Context context) {
        toolbarTitle = context.getString(R.string.education_title);
        mainHeader = context.getString(R.string.education_main_header);
        competitionMainHeader = context.getString(R.string.education_competition_main_header);
        competitionHeader = context.getString(R.string.education_competition_header);
        competitionContent = context.getString(R.string.education_competition_content);
        aboutTitle = context.getString(R.string.education_about_title);
        aboutContent = context.getString(R.string.education_about_content);
        tipTitle = context.getString(R.string.education_tip_title);
        tips = Arrays.asList(context.getResources().getStringArray(R.array.education_tips));
    }

    public static ResultStrings getInstance(Context context) {
        return new ResultStrings(context);
    }

    /** The tips, in the order they are shown, one a day. */
    public List<String> getTips() {
        return tips;
    }
}
