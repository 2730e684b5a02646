/*
 * Four languages, each overriding toString() to return a two-letter code, e.g. Georgian.toString()
 * is "ge", while name() still returns the constant name.
 */
package com.priletra.android.tools;

public enum Language {
    English {
        @Override
        public String toString() {
            return "en";
        }
    },
    Georgian {
        @Override
        public String toString() {
            return "ge";
        }
    },
    Russian {
        @Override
        public String toString() {
            return "ru";
        }
    },
    Azerbaijan {
        @Override
        public String toString() {
            return "az";
        }
    };

    /**
     * Redeclaring toString() as abstract forces every constant to supply its own code.
     */
    @Override
    public abstract String toString();
}
