package com.priletra.aqua.load.balancer;

public final class R {

    private R() {
    }

    public static final class string {

        public static final int AquaLoadBalancerClientLibVersionName = 2131755009;

        public static final int PriletraAndroidGenericLoggerVersionName = 2131755013;


        private string() {
        } // Constructor never to be called.
    }
}
