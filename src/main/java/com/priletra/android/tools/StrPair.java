/*
 * An Android Pair fixed to two String values, giving a shorter type name.
 */
package com.priletra.android.tools;

import android.util.Pair;

public class StrPair extends Pair<String, String>
{
    public StrPair(String first, String second)
    {
        super(first, second);
    }
}
