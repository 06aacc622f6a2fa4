/*
 * Turns a held press into repeated clicks. ACTION_DOWN clicks at once and schedules the runnable
 * on a main-thread handler. The runnable reschedules itself before each click until ACTION_UP or
 * ACTION_CANCEL removes it. touchedView is shared between onTouch and the runnable, so each repeat
 * reports the view that was pressed.
 */
package com.torsario.level.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that clicks once when the view is pressed, again after initialInterval ms and
 * then every normalInterval ms until the finger lifts.
 */
public class RepeatListener implements View.OnTouchListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    /**
     * Reschedules before clicking, so each repeat starts normalInterval after the start of the one
     * before it.
     */
    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any pending repeat first, so a second ACTION_DOWN with no UP between
                // never leaves two chains running.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        // Moves and other actions are not consumed and do not stop the repeat; only UP or CANCEL
        // does.
        return false;
    }
}
