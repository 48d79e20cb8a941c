/*
 * Wires the in-call function keys: the forward button posts a HolderEntity with code 1003 on the
 * default EventBus, the mute checkbox goes to CommunicationManager.setMute, and the speaker
 * checkbox switches the speakerphone through the system AudioManager. The handlers listen for
 * checked-state changes, so setting a checkbox from code triggers them too.
 */
package com.privelor.go7.ui.holder;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;

import org.greenrobot.eventbus.EventBus;

public class HandsfreeFunctionKeyHolder extends BaseContentHolder {
    private CheckBox cb_handsfree_function_speaker, cb_handsfree_function_mute, cb_handsfree_function_record;
    private TextView tv_handsfree_function_foward;

    /**
     * Filled lazily by getAudioService and reused after the first lookup.
     */
    private AudioManager audioManager = null;

    public HandsfreeFunctionKeyHolder(ViewGroup parent) {
        super(parent, R.layout.layout_handsfree_function_key);
    }

    @Override
    protected void initView(View view) {
        cb_handsfree_function_speaker = view.findViewById(R.id.cb_handsfree_function_speaker);
        cb_handsfree_function_mute = view.findViewById(R.id.cb_handsfree_function_mute);
        tv_handsfree_function_foward = view.findViewById(R.id.tv_handsfree_function_foward);
        cb_handsfree_function_record = view.findViewById(R.id.cb_handsfree_function_record);
    }

    @Override
    protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HolderEntity(1003));
            }
        }, tv_handsfree_function_foward);

        cb_handsfree_function_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMute(isChecked);
            }
        });

        cb_handsfree_function_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSpeakerphone(isChecked);
            }
        });
    }


    /**
     * Changes speaker, mute and forward only, leaving the record checkbox as it is, then shows the
     * card; returns this for chaining.
     */
    public HandsfreeFunctionKeyHolder setEnable(boolean enable) {
        cb_handsfree_function_speaker.setEnabled(enable);
        cb_handsfree_function_mute.setEnabled(enable);
        tv_handsfree_function_foward.setEnabled(enable);
        setVisibility(View.VISIBLE);
        return this;
    }

    private void setMute(boolean bool) {
        CommunicationManager.setMute(bool);
    }

    private AudioManager getAudioService() {
        if (audioManager == null) {
            audioManager = (AudioManager) ApplicationContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    /**
     * The null check covers getSystemService returning null, in which case the toggle has no
     * effect.
     */
    private void setSpeakerphone(boolean bool) {
        if (getAudioService() != null) {
            getAudioService().setSpeakerphoneOn(bool);
        }
    }

}
