package com.nordanex;

import android.content.Context;

import app.scene.GameMain;

import mm.sms.purchasesdk.OnPurchaseListener;
import mm.sms.purchasesdk.c_2;

/**
 * Billing results: a paid order grants the product of the open purchase page; any other answer
 * leaves the page open and says so in a toast.
 */
public class IAPListener implements OnPurchaseListener {
    private final IAPHandler handler;

    public IAPListener(Context context, IAPHandler handler) {
        this.handler = handler;
    }

    public void onBillingFinish(int code) {
        if (code == c_2.ORDER_PAID) {
            GameMain.instance.handleMenuConfirm();
        } else {
            handler.obtainMessage(0, "购买未成功").sendToTarget();
        }
    }
}
