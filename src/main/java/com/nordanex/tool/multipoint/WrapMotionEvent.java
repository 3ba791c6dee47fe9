package com.nordanex.tool.multipoint;

import android.view.MotionEvent;

/** A thin wrapper of a MotionEvent for the multi-touch code. */
public class WrapMotionEvent {
    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }
}
