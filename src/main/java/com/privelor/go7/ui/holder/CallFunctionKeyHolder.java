/*
 * Builds the in-call function key bar from a layout with mute and speaker check boxes plus
 * contact, forward and dialpad text views. Clicks on the three text views become HolderEntity
 * events with distinct codes on the default EventBus, and mute toggles go straight to
 * CommunicationManager. The speaker box doubles as an audio key: when AudioManagerHelper reports a
 * Bluetooth headset, its label and icon are swapped, and toggling it posts an event instead of
 * switching between speaker and earpiece. Every method after initView uses the views it looks up,
 * so they only work once initView has run.
 */
package com.privelor.go7.ui.holder;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.util.AudioManagerHelper;
import com.bravolin.base.common.holder.BaseContentHolder;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;

import org.greenrobot.eventbus.EventBus;

public class CallFunctionKeyHolder extends BaseContentHolder {

    private CheckBox cb_call_outgoing_mute;
    private TextView tv_call_outgoing_contact; //联系人界面

    private CheckBox cb_call_outgoing_speaker;
    private TextView tv_call_outgoing_foward;
    private TextView tv_call_outgoing_dialpad;

    public CallFunctionKeyHolder(ViewGroup parentView) {
        super(parentView, R.layout.layout_call_function_key);
    }

    @Override
    protected void initView(View rootView) {
        cb_call_outgoing_mute = rootView.findViewById(R.id.cb_call_outgoing_mute);
        tv_call_outgoing_contact = rootView.findViewById(R.id.tv_call_outgoing_contact);
        cb_call_outgoing_speaker = rootView.findViewById(R.id.cb_call_outgoing_speaker);
        tv_call_outgoing_foward = rootView.findViewById(R.id.tv_call_outgoing_foward);
        tv_call_outgoing_dialpad = rootView.findViewById(R.id.tv_call_outgoing_dialpad);
        //设置Speaker   默认为免提按键

        if (AudioManagerHelper.getInstance().isBluetoothHeadsetConnected()) {
            // Only a headset already connected when the view is built relabels the key here;
            // otherwise the key keeps the speaker look from the layout until isBluetooth or
            // changeDrawable is called.
            Drawable drawable = ApplicationContext.getDrawable(R.drawable.ic_bluetooth);
            changeDrawable(drawable);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // One listener serves all three views; the identity checks pick the event code, and a
        // click on any other view posts nothing.
        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                if (view == tv_call_outgoing_foward) {
                    EventBus.getDefault().post(new HolderEntity(1011));
                } else if (view == tv_call_outgoing_dialpad) {
                    EventBus.getDefault().post(new HolderEntity(1013));
                } else if (view == tv_call_outgoing_contact) {
                    EventBus.getDefault().post(new HolderEntity(1012));
                }
            }
        }, tv_call_outgoing_contact, tv_call_outgoing_foward, tv_call_outgoing_dialpad);
        // Fires on every change of checked state, including changes made in code, and passes the
        // new state through unchanged.
        cb_call_outgoing_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setMute(isChecked);
            }
        });
        cb_call_outgoing_speaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The headset state is queried at each toggle rather than cached, and in that
                // branch the new checked value is ignored and only event 1014 is posted.
                if (AudioManagerHelper.getInstance().isBluetoothHeadsetConnected()) {
                    EventBus.getDefault().post(new HolderEntity(1014));
                } else {
                    if (isChecked) {
                        Log.e("aura", "点击");
                        AudioManagerHelper.getInstance().changeToSpeakerMode();
                    } else {
                        AudioManagerHelper.getInstance().changeToEarpieceMode();
                    }
                }
            }
        });
    }


    //蓝牙连接时将免提按键显示为音频按键
    public void changeDrawable(Drawable drawable) {
        // Unlike isBluetooth, this also sets the text colour and leaves the checked state as it
        // is.
        cb_call_outgoing_speaker.setTextColor(ApplicationContext.getColor(R.color.c1));
        cb_call_outgoing_speaker.setText(ApplicationContext.getString(R.string.call_audio));
        // setCompoundDrawables draws a drawable inside its own bounds, so without this the icon
        // would have zero size; the bounds use the drawable's minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        //使用setCompoundDrawables（）来添加图标
        cb_call_outgoing_speaker.setCompoundDrawables(null, drawable, null, null);
    }

    //设置转接和拨号盘按键是否可用
    public void transferEnable(boolean transferEnable) {
        // Both keys always share one enabled state.
        tv_call_outgoing_foward.setEnabled(transferEnable);
        tv_call_outgoing_dialpad.setEnabled(transferEnable);
    }

    /**
     * 当蓝牙状态发生改变时不是蓝牙时是打开免提
     *
     * @param bluetooth
     */
    public void isBluetooth(boolean bluetooth) {
        // Swaps label and icon between the audio and speaker forms and sets the check state to
        // match: true for Bluetooth, false otherwise.
        if (bluetooth) {
            Drawable drawable = ApplicationContext.getDrawable(R.drawable.ic_bluetooth);
            cb_call_outgoing_speaker.setText(ApplicationContext.getString(R.string.call_audio));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            //使用setCompoundDrawables（）来添加图标
            cb_call_outgoing_speaker.setCompoundDrawables(null, drawable, null, null);
            // setChecked notifies the listener from initListener when the state changes, so this
            // can post event 1014 or switch the audio mode.
            cb_call_outgoing_speaker.setChecked(true);
        } else {
            Drawable drawable = ApplicationContext.getDrawable(R.drawable.ic_call_speaker_n);
            cb_call_outgoing_speaker.setText(ApplicationContext.getString(R.string.call_Speaker));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            //使用setCompoundDrawables（）来添加图标
            cb_call_outgoing_speaker.setCompoundDrawables(null, drawable, null, null);
            // Same listener path as above: if no headset is connected and the box was checked,
            // this switches to earpiece mode.
            cb_call_outgoing_speaker.setChecked(false);
        }
    }

    /**
     * 静音模式
     *
     * @param mute
     */
    private void setMute(boolean mute) {
        CommunicationManager.setMute(mute);
    }
}
