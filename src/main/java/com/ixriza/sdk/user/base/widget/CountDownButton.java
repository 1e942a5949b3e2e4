package com.ixriza.sdk.user.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A resend button that, once started, stays disabled for the set number of seconds and shows the
 * time left as the {@link Action} formats it.
 */
public class CountDownButton extends Button {

    private static final long TICK_MS = 1000L;

    public interface Action {
        /**
         * The label while counting, for the milliseconds left.
         */
        CharSequence format(long millisInFuture);

        /**
         * The countdown ended and the button is enabled again.
         */
        void onFinish();
    }

    private int countDownSecs;
    private Action action;
    private CountDownTimer timer;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCountDownSecs(int countDownSecs) {
        this.countDownSecs = countDownSecs;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * Starting again restarts the count from the full time.
     */
    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        setEnabled(false);
        timer = new CountDownTimer(countDownSecs * TICK_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (action != null) {
                    setText(action.format(millisUntilFinished));
                }
            }

            @Override
            public void onFinish() {
                setEnabled(true);
                if (action != null) {
                    action.onFinish();
                }
            }
        };
        timer.start();
    }
}
