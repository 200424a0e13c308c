package com.raltatia.datacollection.util;

import android.os.BaseBundle;

/**
 * A bundle's entries as text for the SDK's debug messages: " {key=value, ...}".
 */
public final class BundleFormatter {
    private BundleFormatter() {
    }

    public static String format(BaseBundle bundle) {
        if (bundle == null) {
            return " {}";
        }
        StringBuilder sb = new StringBuilder(" {");
        for (String key : bundle.keySet()) {
            sb.append(sb.length() == 2 ? "" : ", ").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
