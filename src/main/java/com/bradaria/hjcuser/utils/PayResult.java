/*
 * Copies the three known keys out of the raw map into fields; other keys are ignored, and a null
 * map or an absent key leaves the field null.
 */
package com.bradaria.hjcuser.utils;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of Alipay's PayTask.payV2: resultStatus ("9000" is a successful payment),
 * result (the signed reply) and memo (a message).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            String key = entry.getKey();
            // TextUtils.equals compares null-safely, so an entry with a null key matches nothing
            // instead of throwing.
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = entry.getValue();
            } else if (TextUtils.equals(key, "result")) {
                result = entry.getValue();
            } else if (TextUtils.equals(key, "memo")) {
                memo = entry.getValue();
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
