package mm.sms.purchasesdk;

/** Stand-in for the billing SDK's callback (see c_2): the result of one order. */
public interface OnPurchaseListener {
    void onBillingFinish(int code);
}
