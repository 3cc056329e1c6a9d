/*
 * A text view that counts down in HH:MM:SS using a CountDownTimer that ticks once per second.
 * startCountDown cancels any running timer, shows the full duration at once, and rewrites the text
 * on each tick. When the timer ends, the listener is called and the text is cleared. Detaching the
 * view cancels the timer and drops the listener, so the listener does not fire after detach.
 */
package com.oblario.coin.cn.lottery;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class CounterTimeTextView extends AppCompatTextView {

    public CountDownTimer countDownTimer;
    public long remainingMillis;

    public CounterTimeTextView(Context context) {
        super(context);
    }

    public CounterTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Truncates to whole seconds and does not wrap hours. For example, 3,725,000 ms gives 3725 s,
     * which is 01:02:05, and 90,000,000 ms gives 25:00:00.
     */
    public final String formatTime(long millis) {
        long secondsLeft = millis / 1000;
        long hours = secondsLeft / 3600;
        long minutes = secondsLeft % 3600 / 60;
        long seconds = secondsLeft % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public void cancelTimer() {
        // Does nothing when no timer is running, so the listener and remainingMillis are left as
        // they are.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            finishListener = null;
            remainingMillis = 0;
        }
    }

    public OnFinishListener finishListener;

    public void startCountDown(long durationMillis, OnFinishListener listener) {
        // Stops a previous timer from also writing to this text. This call also clears
        // finishListener, so the new listener must be assigned after it.
        cancelTimer();
        finishListener = listener;
        setTimeText(durationMillis);
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setTimeText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                if (finishListener != null) {
                    finishListener.onFinish();
                }
                // When the countdown ends, the text becomes empty instead of showing 00:00:00.
                remainingMillis = 0;
                CounterTimeTextView.this.setText("");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelTimer();
    }

    public void setTimeText(long millis) {
        remainingMillis = millis;
        this.setText(formatTime(remainingMillis));
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
