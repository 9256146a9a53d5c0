// Stand-in for the Alipay cashier (com.alipay.sdk:alipaysdk-android), a billing service that cannot be had here:
// only the members the app calls. Unless the billing host's side (a test) answers the next payment through
// answerNext, the cashier answers that the payer left without paying (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class PayTask {
    private static Function<String, Map<String, String>> next;

    public PayTask(Activity activity) {
    }

    /** The billing host's answer to the next payV2, given the order string (null: none). */
    public static synchronized void answerNext(Function<String, Map<String, String>> cashier) {
        next = cashier;
    }

    /** Blocks like the cashier until it answers: resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Function<String, Map<String, String>> cashier;
        synchronized (PayTask.class) {
            cashier = next;
            next = null;
        }
        if (cashier != null) return new HashMap<>(cashier.apply(orderInfo));
        Map<String, String> unpaid = new HashMap<>();
        unpaid.put("resultStatus", "6001");
        unpaid.put("result", "");
        unpaid.put("memo", "用户中途取消");
        return unpaid;
    }
}
