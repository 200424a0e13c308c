package com.veltalix.raltatia;

/**
 * The layouts that are looked up by name (DeviceModeUtil.resolveLayout), under those names.
 */
public final class NativeResources {
    public static final class Layout {
        public static final int network_rank_native = R.layout.network_rank_native;
        public static final int network_rank_native_alpha = R.layout.network_rank_native_alpha;
    }
}
