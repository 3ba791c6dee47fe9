package mm.sms.purchasesdk;

import android.content.Context;

/**
 * Stand-in for the outside SMS billing SDK, which cannot be had. It charges nothing and answers
 * every order "not paid"; only a test's own call may set answerPaid.
 */
public class c_2 {
    public static final int ORDER_PAID = 1;
    public static final int ORDER_NOT_PAID = 2;
    public static boolean answerPaid;
    private static final c_2 instance = new c_2();

    public static c_2 a() {
        return instance;
    }

    public void a(String appId, String appKey) {
    }

    public void a(Context context, OnPurchaseListener listener) {
    }

    public void a(Context context, String paycode, OnPurchaseListener listener) {
        listener.onBillingFinish(answerPaid ? ORDER_PAID : ORDER_NOT_PAID);
    }
}
