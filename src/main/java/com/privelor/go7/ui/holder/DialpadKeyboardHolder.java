/*
 * Dialpad for entering a number. A key press plays the matching DTMF tone locally, then posts a
 * HolderEntity with code 1001 carrying the key's tag text. A long press on zero posts "+" instead.
 * Nothing is sent to CommunicationManager. Tone playback is skipped when the stored
 * RING_OPEN_STATE preference is 0, when the ringer is silent or vibrate, or when no ToneGenerator
 * exists. The generator is created in initView and released by destroyTone, so the owner of the
 * holder must call destroyTone when the dialpad is done. After that, presses still post events but
 * make no sound.
 */
package com.privelor.go7.ui.holder;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privelor.go7.R;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.storage.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 拨号盘按钮
 */
public class DialpadKeyboardHolder extends BaseContentHolder {

    private ImageView iv_dialpad_btn_one;
    private ImageView iv_dialpad_btn_two;
    private ImageView iv_dialpad_btn_three;
    private ImageView iv_dialpad_btn_four;
    private ImageView iv_dialpad_btn_five;
    private ImageView iv_dialpad_btn_six;
    private ImageView iv_dialpad_btn_seven;
    private ImageView iv_dialpad_btn_eight;
    private ImageView iv_dialpad_btn_nine;
    private ImageView iv_dialpad_btn_xing;
    private ImageView iv_dialpad_btn_zero;
    private ImageView iv_dialpad_btn_jin;

    public DialpadKeyboardHolder(ViewGroup parentView) {
        super(parentView, R.layout.layout_dialpad_keyboard);
    }

    @Override
    protected void initView(View rootView) {
        iv_dialpad_btn_one = rootView.findViewById(R.id.iv_dialpad_btn_one);
        iv_dialpad_btn_two = rootView.findViewById(R.id.iv_dialpad_btn_two);
        iv_dialpad_btn_three = rootView.findViewById(R.id.iv_dialpad_btn_three);
        iv_dialpad_btn_four = rootView.findViewById(R.id.iv_dialpad_btn_four);
        iv_dialpad_btn_five = rootView.findViewById(R.id.iv_dialpad_btn_five);
        iv_dialpad_btn_six = rootView.findViewById(R.id.iv_dialpad_btn_six);
        iv_dialpad_btn_seven = rootView.findViewById(R.id.iv_dialpad_btn_seven);
        iv_dialpad_btn_eight = rootView.findViewById(R.id.iv_dialpad_btn_eight);
        iv_dialpad_btn_nine = rootView.findViewById(R.id.iv_dialpad_btn_nine);
        iv_dialpad_btn_xing = rootView.findViewById(R.id.iv_dialpad_btn_xing);
        iv_dialpad_btn_zero = rootView.findViewById(R.id.iv_dialpad_btn_zero);
        iv_dialpad_btn_jin = rootView.findViewById(R.id.iv_dialpad_btn_jin);
        // playTone dereferences audioManager without a null check, so tones rely on initView
        // having run first.
        audioManager = (AudioManager) ApplicationContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // The generator is only built when none exists. If the constructor throws, the field stays
        // null and playTone returns early, so the keypad works silently.
        if (mToneGenerator == null) {
            try {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, DTMF_VOLUME);
            } catch (Exception e) {
                e.printStackTrace();
                mToneGenerator = null;
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        iv_dialpad_btn_one.setOnClickListener(this);
        iv_dialpad_btn_two.setOnClickListener(this);
        iv_dialpad_btn_three.setOnClickListener(this);
        iv_dialpad_btn_four.setOnClickListener(this);
        iv_dialpad_btn_five.setOnClickListener(this);
        iv_dialpad_btn_six.setOnClickListener(this);
        iv_dialpad_btn_seven.setOnClickListener(this);
        iv_dialpad_btn_eight.setOnClickListener(this);
        iv_dialpad_btn_nine.setOnClickListener(this);
        iv_dialpad_btn_zero.setOnClickListener(this);
        iv_dialpad_btn_xing.setOnClickListener(this);
        iv_dialpad_btn_jin.setOnClickListener(this);
        // Returning true consumes the long press, so the normal click does not also fire: a long
        // press on 0 plays the 0 tone and posts "+" only, never "0".
        iv_dialpad_btn_zero.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                playTone(ToneGenerator.TONE_DTMF_0);
                EventBus.getDefault().post(new HolderEntity(1001).setParam("+"));
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Every key view needs a tag, or toString() on the null tag throws before any tone or
        // event.
        String key = view.getTag().toString();
        // The tag text picks the tone; a tag outside these twelve plays nothing but is still
        // posted below.
        switch (key) {
            case "1":
                playTone(ToneGenerator.TONE_DTMF_1);
                break;
            case "2":
                playTone(ToneGenerator.TONE_DTMF_2);
                break;
            case "3":
                playTone(ToneGenerator.TONE_DTMF_3);
                break;
            case "4":
                playTone(ToneGenerator.TONE_DTMF_4);
                break;
            case "5":
                playTone(ToneGenerator.TONE_DTMF_5);
                break;
            case "6":
                playTone(ToneGenerator.TONE_DTMF_6);
                break;
            case "7":
                playTone(ToneGenerator.TONE_DTMF_7);
                break;
            case "8":
                playTone(ToneGenerator.TONE_DTMF_8);
                break;
            case "9":
                playTone(ToneGenerator.TONE_DTMF_9);
                break;
            case "0":
                playTone(ToneGenerator.TONE_DTMF_0);
                break;
            case "*":
                playTone(ToneGenerator.TONE_DTMF_S);
                break;
            case "#":
                playTone(ToneGenerator.TONE_DTMF_P);
                break;
            default:
                break;
        }
        // Posted for every click whether or not a tone played.
        EventBus.getDefault().post(new HolderEntity(1001).setParam(key));
    }


    /**
     * 按钮声音
     */
    private ToneGenerator mToneGenerator;
    /**
     * startTone is called only while holding this lock.
     */
    private final Object mToneGeneratorLock = new Object();
    private AudioManager audioManager;
    /**
     * Reread from preferences on each tone, so changing the setting takes effect on the next press
     * without rebuilding the holder.
     */
    private int keySound;
    /**
     * Relative tone volume on ToneGenerator's 0–100 scale.
     */
    private static final int DTMF_VOLUME = 80;

    private void playTone(int tone) {
        // Defaults to 1, so tones play when the preference was never stored; only an exact 0 turns
        // them off.
        keySound = PreferencesUtils.getInt("RING_OPEN_STATE", 1);
        if (keySound == 0) {
            return;
        }
        // 静音情况，不播放声音 和 振动 情况，不播放声音
        int ringerMode = audioManager.getRingerMode();
        // Key tones follow the phone's ringer: silent and vibrate modes both mute them, and only
        // normal mode lets them play.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        if (mToneGenerator == null) {
            return;
        }
        synchronized (mToneGeneratorLock) {
            // Each tone lasts 120 ms.
            mToneGenerator.startTone(tone, 120);
        }
    }

    public void destroyTone() {
        if (mToneGenerator != null) {
            mToneGenerator.release();
            // Clearing the field makes later playTone calls return early, and lets a later
            // initView create a fresh generator.
            mToneGenerator = null;
        }
    }

}
