/*
 * Video quality levels whose toString() returns a display label. The label matches the constant
 * name except for K4, which prints as 4K because a Java identifier cannot start with a digit.
 */
package com.priletra.android.tools;

public enum VideoQuality
{
    SD
        {
            @Override
            public String toString()
            {
                return "SD";
            }
        },
    HD {
        @Override
        public String toString() {
            return "HD";
        }
    },
    FHD {
        @Override
        public String toString() {
            return "FHD";
        }
    },
    K4 {
        @Override
        public String toString() {
            return "4K";
        }
    }
    ;

    @Override
    public abstract String toString();
}
