package com.drabedex.babypath.operation;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.Button;

import com.drabedex.babypath.R;

public class TimeCount extends CountDownTimer {
    private Button getCode;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimeCount(long millisInFuture, long countDownInterval, Button getCode) {
        super(millisInFuture, countDownInterval);

        this.getCode = getCode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        getCode.setTextColor(Color.parseColor("#FFFFFF"));
        getCode.setClickable(false);

        String s = (millisUntilFinished / 1000) + getCode.getContext().getString(R.string.login_register_text);
        getCode.setText(s);
    }

    @Override
    public void onFinish() {
        getCode.setText(R.string.login_getcode);
        getCode.setClickable(true);
        getCode.setTextColor(Color.parseColor("#3A3A3A"));
    }
}
