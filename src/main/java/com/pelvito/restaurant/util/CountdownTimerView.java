/*
 * A text view that counts down to a set moment. setTimestamp starts it, and update reschedules
 * itself one second later until zero is reached.
 */
package com.pelvito.restaurant.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Date;
import java.util.Locale;

/**
 * Shows the time left until a moment as HH:MM:SS, updated every second.
 */
public class CountdownTimerView extends TextView {

    /**
     * One shared Runnable instance, so removeCallbacks can find and cancel the pending tick.
     */
    private final Runnable tick = this::update;
    private String type;
    private Date timestamp;

    public CountdownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * What the countdown is for, such as "challenge".
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        // Cancels the pending tick so that a new timestamp does not start a second chain of
        // updates.
        removeCallbacks(tick);
        update();
    }

    private void update() {
        // Integer division rounds down and past moments clamp to 0. For example, 3,725,400 ms left
        // gives 3725 s, shown as 01:02:05.
        long seconds = Math.max(0, (timestamp.getTime() - System.currentTimeMillis()) / 1000);
        setText(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        if (seconds > 0) {
            postDelayed(tick, 1000);
        }
    }
}
