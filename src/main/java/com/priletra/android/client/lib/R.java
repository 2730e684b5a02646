package com.priletra.android.client.lib;

public final class R {
    private R() {}

    public static final class string {
        public static final int PriletraAndroidClientLibVersionName = 2131755012;

        private string() {}
    }
}
