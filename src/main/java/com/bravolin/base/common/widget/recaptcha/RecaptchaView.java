/*
 * Renders a button that counts down after a send. Layout attributes set the total seconds and the
 * label. startCountDownTime disables the button and starts a one-second interval on the main
 * thread, and each tick writes the remaining seconds. When they reach zero, updateState shows the
 * resend label and re-enables the button. The interval's Disposable is shared state that both
 * updateState's idle case and cancelCountDownTime dispose and clear.
 */
package com.bravolin.base.common.widget.recaptcha;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bravolin.base.R;
import com.bravolin.base.library.core.ApplicationContext;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class RecaptchaView extends AppCompatButton implements IRecaptchaView {
    private static final int DEF_TIME = 120;
    private int time = DEF_TIME;//倒计时总时间，默认：120s
    private String text;
    private Disposable disposable;

    public RecaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Without attrs, time stays at DEF_TIME, text stays null and no state is applied. Applying
     * STATE_NORMAL and then setEnabled(false) leaves the button showing its label but disabled
     * until a caller enables it.
     */
    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecaptchaView);
            time = typedArray.getInt(R.styleable.RecaptchaView_time, DEF_TIME);
            text = typedArray.getString(R.styleable.RecaptchaView_text);
            if (TextUtils.isEmpty(text)) {
                text = ApplicationContext.getString(R.string.send);
            }
            updateState(STATE_NORMAL);
            typedArray.recycle();
            setEnabled(false);
        }
    }

    private synchronized void updateState(int state) {
        switch (state) {
            case STATE_NORMAL:
                setEnabled(true);
                setText(text);
                break;
            case STATE_COUNT_DOWN:
                setEnabled(false);
                countDown();
                break;
            case STATE_IDLE:
                setEnabled(true);
                setText(ApplicationContext.getString(R.string.resend));
                // Disposing from inside the tick callback stops further ticks; disposable is
                // non-null here because this case is reached only from the subscriber set up in
                // countDown.
                disposable.dispose();
                disposable = null;
                break;
            default:
                break;
        }
    }

    @Override
    public void startCountDownTime() {
        updateState(STATE_COUNT_DOWN);
    }

    private void countDown() {
        // The zero initial delay makes the first tick (0) show the full time at once. With time
        // 120, tick 0 shows 120s, tick 119 shows 1s, and tick 120 gives diffTime 0 and switches to
        // idle, about 120 seconds after start. A time of 0 or less goes idle on the first tick.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        long diffTime = time - aLong;
                        if (diffTime <= 0) {
                            updateState(STATE_IDLE);
                        } else {
                            setText(String.valueOf(diffTime) + "s");
                        }
                    }
                }
        );
    }

    /**
     * Only stops the ticks; the text and enabled state stay as the last tick left them. With no
     * countdown running it does nothing.
     */
    public void cancelCountDownTime() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

}
