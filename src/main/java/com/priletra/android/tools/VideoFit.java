/*
 * Video fit modes, each mapped by code() to a fixed integer: STRETCH is 4096 and AUTO is 4097.
 */
package com.priletra.android.tools;

public enum VideoFit
{
    STRETCH
        {
            @Override
            public int code()
            {
                return 4096;
            }
        },
    AUTO
        {
            @Override
            public int code()
            {
                return 4097;
            }
        };

    public abstract int code();
}
