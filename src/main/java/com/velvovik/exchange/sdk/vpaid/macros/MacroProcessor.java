/*
 * Runs a payload string through a fixed chain of stage objects, feeding each stage's output into
 * the next one. The pass-through stages return their input unchanged, so the result depends on the
 * other stages and the order in which they run.
 */
package com.velvovik.exchange.sdk.vpaid.macros;

import android.text.TextUtils;

public class MacroProcessor {
    private final ParseMacro firstStage = new ParseMacro();
    private final PassThroughMacro secondStage = new PassThroughMacro();
    private final ResolveMacro thirdStage = new ResolveMacro();
    private final PassThroughMacro fourthStage = new PassThroughMacro();
    private final ValidateMacro fifthStage = new ValidateMacro();
    private final PassThroughMacro sixthStage = new PassThroughMacro();
    private final PassThroughMacro seventhStage = new PassThroughMacro();
    private final ErrorCodeMacro errorCodeStage = new ErrorCodeMacro();
    private final PassThroughMacro passThroughStage = new PassThroughMacro();
    private final FinalizeMacro finalStage = new FinalizeMacro();

    public String process(String input) {
        // Passes an empty code, which makes the error-code stage leave [ERRORCODE] tokens in
        // place.
        return process(input, "");
    }

    public String process(String input, String errorCode) {
        // Null or empty input is returned as it is, without reaching any stage.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String s1 = firstStage.apply(input);
        String s2 = secondStage.apply(s1);
        String s3 = thirdStage.apply(s2);
        String s4 = fourthStage.apply(s3);
        String s5 = fifthStage.apply(s4);
        String s6 = sixthStage.apply(s5);
        String s7 = seventhStage.apply(s6);
        // The code is substituted after validation and before the final stage, so the final stage
        // sees the replaced text.
        String s8 = errorCodeStage.replaceErrorCode(s7, errorCode);
        String s9 = passThroughStage.apply(s8);
        return finalStage.apply(s9);
    }
}
