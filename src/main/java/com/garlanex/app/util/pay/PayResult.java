/*
 * Holds a raw payment result and, once parse runs, extracts its resultStatus field;
 * getResultStatus is null before parse, for empty input, or when the field is absent.
 */
package com.garlanex.app.util.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，格式如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private final String rawResult;
    private String resultStatus;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            }
        }
    }

    /**
     * For "resultStatus={9000}" the value runs from just after "resultStatus={" up to the last
     * "}", giving "9000"; without a closing brace after the prefix the result is null.
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return null;
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
