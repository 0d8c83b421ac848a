/*
 * Wraps a raw payment-result map by copying the values stored under the keys resultStatus, result
 * and memo into fields. It exposes them through getters, and toString joins the Utils.getJsParam
 * output for each field inside braces.
 */
package org.cocos2dx.javascript.thirdparty.alipay;

import android.text.TextUtils;

import java.util.Map;

import org.cocos2dx.javascript.utils.Utils;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * A null map leaves all three fields null, and so does any missing key; keys other than the
     * three are ignored.
     */
    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }

        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Fields are emitted in the order resultStatus, memo, result, which differs from the order
        // they are declared in.
        return "{"
                + Utils.getJsParam("resultStatus", resultStatus)
                + Utils.getJsParam("memo", memo)
                + Utils.getJsParam("result", result) + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
