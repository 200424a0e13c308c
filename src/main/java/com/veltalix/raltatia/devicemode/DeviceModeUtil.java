package com.veltalix.raltatia.devicemode;

import android.content.Context;

import java.util.HashMap;

/**
 * The advanced mode of the screens (stored in the "advanced_mode" preference), which shows the
 * "_alpha" variants of layouts and fuller network lists.
 */
public class DeviceModeUtil {

    private static boolean advancedMode = false;
    private static final HashMap<String, Integer> resolvedLayouts = new HashMap<>();

    public static void init(Context context) {
        boolean mode = context.getSharedPreferences("default", Context.MODE_PRIVATE)
                .getBoolean("advanced_mode", false);
        if (mode != advancedMode) {
            advancedMode = mode;
            reset();
        }
    }

    /** Forgets the layouts resolved so far, so they are looked up again for the current mode. */
    public static void reset() {
        resolvedLayouts.clear();
    }

    public static boolean isAdvancedMode() {
        return advancedMode;
    }

    /** Switches the mode and stores it; screens pick it up when they are built again. */
    public static void setAdvancedMode(Context context, boolean advanced) {
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                .putBoolean("advanced_mode", advanced).apply();
        advancedMode = advanced;
        reset();
    }

    /**
     * The layout id held under the given name in a holder class of int constants: in advanced
     * mode its "_alpha" variant when the holder has one.
     */
    public static int resolveLayout(String name, Class<?> holder) {
        Integer id = resolvedLayouts.get(name);
        if (id == null) {
            id = layoutId(holder, advancedMode ? name + "_alpha" : name);
            if (id == null) {
                id = layoutId(holder, name);
            }
            if (id == null) {
                throw new IllegalArgumentException("no layout " + name);
            }
            resolvedLayouts.put(name, id);
        }
        return id;
    }

    private static Integer layoutId(Class<?> holder, String name) {
        try {
            return holder.getField(name).getInt(null);
        } catch (Exception e) {
            return null;
        }
    }
}
