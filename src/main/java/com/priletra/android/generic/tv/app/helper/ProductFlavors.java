/*
 * Names build flavors as string constants and offers checks against them.
 */
package com.priletra.android.generic.tv.app.helper;

public class ProductFlavors {
    public static final String qarvaott = "qarvaott";
    public static final String qarvaiptv = "qarvaiptv";
    public static final String STBLess = "silkstbless";
    public static final String silkotttvbyqarva = "silkotttvbyqarva";
    public static final String silktvgo = "silktvgo";
    public static final String aztelekom = "aztelekom";

    /**
     * Returns true only when flavor equals silktvgo; the argument is compared to that one
     * constant.
     */
    public static boolean is(String flavor) {
        return silktvgo.equals(flavor);
    }
    public static boolean isAppropriateForChannelAspect() {
        return is(qarvaott) || is(qarvaiptv) || is(silkotttvbyqarva);
    }

}
