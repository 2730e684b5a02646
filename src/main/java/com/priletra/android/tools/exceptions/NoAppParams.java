/*
 * Checked exception for a cfg with no usable appParams field: it is missing, empty or fails to
 * parse. Each constructor picks one of the fixed messages below, passes it to Exception and also
 * writes it through Util.log as soon as the exception is built.
 */
package com.priletra.android.tools.exceptions;

import com.priletra.android.tools.Util;

public class NoAppParams extends Exception {

    public static final String noAppParamsFiled = "Cfg does not contains appParams field, without this filed app can not work, so stopping additional works!";
    public static final String appParamsFieldParsingProblem = "There was some problem while parsing appParams field, without this filed app can not work, so stopping additional works: ";
    public static final String emptyAppParams = "Config has empty app params, without appParams can not work, so stopping additional works!";

    public NoAppParams() {
        super(noAppParamsFiled);
        Util.log(noAppParamsFiled);
    }

    /**
     * The boolean value is never read, so true and false both give the empty-params message.
     */
    public NoAppParams(boolean isEmpty) {
        super(emptyAppParams);
        Util.log(emptyAppParams);
    }

    /**
     * The caller's error text is appended directly after the parsing-problem prefix, with no
     * separator added.
     */
    public NoAppParams(String errorMsg) {
        super(appParamsFieldParsingProblem + errorMsg);
        Util.log(appParamsFieldParsingProblem + errorMsg);
    }
}
