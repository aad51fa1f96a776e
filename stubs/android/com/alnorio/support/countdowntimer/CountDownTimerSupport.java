// Stands in for CountDownTimerSupport: a countdown that can be stopped, reset and started again, ticking on the main thread.
package com.alnorio.support.countdowntimer;

import android.os.CountDownTimer;

public class CountDownTimerSupport {

    private final long millisInFuture;
    private final long countDownInterval;
    private long millisUntilFinished;
    private CountDownTimer timer;
    private OnCountDownTimerListener listener;

    public CountDownTimerSupport(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        millisUntilFinished = millisInFuture;
    }

    public void setOnCountDownTimerListener(OnCountDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (timer != null) {
            return;
        }
        timer = new CountDownTimer(millisUntilFinished, countDownInterval) {
            @Override
            public void onTick(long millis) {
                millisUntilFinished = millis;
                if (listener != null) {
                    listener.onTick(millis);
                }
            }

            @Override
            public void onFinish() {
                timer = null;
                millisUntilFinished = 0;
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void reset() {
        stop();
        millisUntilFinished = millisInFuture;
    }
}
