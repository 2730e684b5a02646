package com.priletra.android.logger;

public final class R {
    private R(){}

    public static final class string {
        public static final int PriletraAndroidGenericLoggerVersionName = 2131755013;

        private string(){}
    }
}
