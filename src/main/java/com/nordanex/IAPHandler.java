package com.nordanex;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/** Shows a billing result on the UI thread: the progress dialog closes and the text is toasted. */
public class IAPHandler extends Handler {
    private final ShanZhaiActivity activity;

    public IAPHandler(ShanZhaiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.dismissProgressDialog();
        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
    }
}
