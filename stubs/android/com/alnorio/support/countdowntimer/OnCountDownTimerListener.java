// Stands in for CountDownTimerSupport's OnCountDownTimerListener.
package com.alnorio.support.countdowntimer;

public interface OnCountDownTimerListener {
    void onTick(long millisUntilFinished);

    void onFinish();
}
