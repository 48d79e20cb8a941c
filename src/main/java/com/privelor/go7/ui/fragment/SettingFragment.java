/*
 * Drives the settings screen: initView binds views and reads bind state and user data,
 * initListener wires clicks and the do-not-disturb toggle, and onResume, onVisibleChanged and the
 * EventBus handler keep the device icon, admin badge, name, avatar and security red dot in step
 * with shared state. Clicks open other screens or the logout dialog. The notDisturbSwitchTouch
 * flag, set by a touch listener, lets the state-change listener tell a user tap from a
 * programmatic setOn, so only taps send the disturb value through DisturbPresenbter. The
 * "USERINFO" preferences supply the "msgIsRead" marker and the "disturb" value that the switch is
 * synced from when the fragment becomes visible.
 */
package com.privelor.go7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.R;
import com.privelor.go7.presenter.DisturbPresenbter;
import com.privelor.go7.ui.activity.AboutActivity;
import com.privelor.go7.ui.activity.DeviceManagerActivity;
import com.privelor.go7.ui.activity.DialingModeActivity;
import com.privelor.go7.ui.activity.HelpAndFeedbackActivity;
import com.privelor.go7.ui.activity.HumAndTempActivity;
import com.privelor.go7.ui.activity.RingActivity;
import com.privelor.go7.ui.activity.SafetyActivity;
import com.privelor.go7.ui.view.LogOutDialog;
import com.privelor.go7.ui.view.RoundRectLayout;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.SignArouterService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick serves every view registered in initListener; it dispatches by comparing the clicked
 * view reference with each field.
 */
public class SettingFragment extends BaseFragment implements RxClickUtils.OnClickListener<View> {

    private IOSStyleToggle notDisturbSwitch;
    private TextView tv_setting_name;
    private TextView tv_setting_device;
    private TextView tv_setting_dialong_mode;
    private TextView tv_setting_security;
    private TextView tv_setting_sound;
    private TextView tv_setting_recording;
    private TextView tv_setting_help;
    private TextView tv_setting_about;
    private TextView tv_setting_log_out;
    private TextView tv_setting_admin;
    private TextView tv_setting_humtemp;
    private ImageView iv_setting_avater;
    private ImageView ivEdituser;
    private FrameLayout fl_setting_Admin;
    /**
     * Both preference fields point at the "USERINFO" file; the editor is handed to
     * DisturbPresenbter on every setDisturb call.
     */
    private SharedPreferences preferencesUser;
    private SharedPreferences.Editor editorUser;
    private DisturbPresenbter disturbPresenbter;
    private RoundRectLayout rrlsettingTemphum;
    private View vGap0;
    /**
     * Set true by any touch on the switch and cleared after a disturb value is sent, so state
     * changes made by setOn in code send nothing unless a touch preceded them.
     */
    private boolean notDisturbSwitchTouch;
    /**
     * 1 after EVENT_BECOME_ADMINISTRATOR and 0 after EVENT_CANCEL_ADMINISTRATOR; it starts at 0
     * and is forwarded as the "isAdmin" extra when the hum/temp screen opens.
     */
    private int isAdmin = 0;

    /**
     * The argument bundle is empty, and nothing in this class reads arguments back.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        // The presenter is a shared singleton, so disturb requests from here go through the same
        // instance used elsewhere.
        disturbPresenbter = DisturbPresenbter.getInstances();
        preferencesUser = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        editorUser = preferencesUser.edit();
        rrlsettingTemphum = contentView.findViewById(R.id.rrl_setting_humtemp);
        tv_setting_humtemp = contentView.findViewById(R.id.tv_setting_humtemp);
        vGap0 = contentView.findViewById(R.id.v_setting_gap0);
        iv_setting_avater = contentView.findViewById(R.id.iv_setting_avater);
        tv_setting_name = contentView.findViewById(R.id.tv_setting_name);
        tv_setting_device = contentView.findViewById(R.id.tv_setting_device);
        tv_setting_dialong_mode = contentView.findViewById(R.id.tv_setting_dialong_mode);
        tv_setting_security = contentView.findViewById(R.id.tv_setting_security);
        tv_setting_sound = contentView.findViewById(R.id.tv_setting_sound);
        tv_setting_recording = contentView.findViewById(R.id.tv_setting_recording);
        tv_setting_help = contentView.findViewById(R.id.tv_setting_help);
        tv_setting_about = contentView.findViewById(R.id.tv_setting_about);
        tv_setting_log_out = contentView.findViewById(R.id.tv_setting_log_out);
        tv_setting_admin = contentView.findViewById(R.id.tv_setting_admin);
        fl_setting_Admin = contentView.findViewById(R.id.fl_setting_admin);
        ivEdituser = contentView.findViewById(R.id.iv_setting_edituser);
        notDisturbSwitch = contentView.findViewById(R.id.ist_notDisturb_switch);
        // setDisturb(true) is also called before every programmatic setOn in onVisibleChanged.
        notDisturbSwitch.setDisturb(true);

        //根据设备绑定状态改变devices的图标
        if (UserManager.getInstance().isBind()) {
            setTextDrawable(tv_setting_device, ApplicationContext.getDrawable(R.drawable.ic_setting_device_on));
        } else {
            setTextDrawable(tv_setting_device, ApplicationContext.getDrawable(R.drawable.ic_setting_device_off));
        }
        // TextUtils.isEmpty treats null and "" alike, so a user without a username shows the phone
        // number; the same fallback is repeated in onResume and for event "20026".
        if(TextUtils.isEmpty(UserManager.getUser().getUsername())){
            tv_setting_name.setText(UserManager.getUser().getPhone());
        }else {
            tv_setting_name.setText(UserManager.getUser().getUsername());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The avatar is loaded only when a photo value exists; otherwise the view keeps whatever
        // image it already has.
        if (!TextUtils.isEmpty(UserManager.getUser().getPhoto())) {
            ImageUtils.getInstance().setImageCircle(getActivity(), UserManager.getUser().getPhoto(), iv_setting_avater);
        }
        if(UserManager.getInstance().isBind()){
            setTextDrawable(tv_setting_device, ApplicationContext.getDrawable(R.drawable.ic_setting_device_on));
            // A missing "pad_model" reads as "AC7", which hides the admin badge, hum/temp row and
            // gap; they show only when the stored model contains "AC5", for example "AC5" shows
            // them and "AC7" hides them.
            if(!PreferencesUtils.getString("pad_model", "AC7").contains("AC5")) {
                fl_setting_Admin.setVisibility(View.GONE);
                rrlsettingTemphum.setVisibility(View.GONE);
                vGap0.setVisibility(View.GONE);
            }else{
                // The visibility checks only skip redundant calls; the end state is all three
                // views visible either way.
                if(fl_setting_Admin.getVisibility() != View.VISIBLE){
                    fl_setting_Admin.setVisibility(View.VISIBLE);
                }
                if(rrlsettingTemphum.getVisibility() != View.VISIBLE || vGap0.getVisibility() != View.VISIBLE){
                    rrlsettingTemphum.setVisibility(View.VISIBLE);
                    vGap0.setVisibility(View.VISIBLE);
                }
            }
        }else {
            // When unbound the three views are hidden whatever the stored model is, and the device
            // icon switches to the off drawable.
            fl_setting_Admin.setVisibility(View.GONE);
            rrlsettingTemphum.setVisibility(View.GONE);
            vGap0.setVisibility(View.GONE);
            setTextDrawable(tv_setting_device, ApplicationContext
                    .getDrawable(R.drawable.ic_setting_device_off));
        }
        if(TextUtils.isEmpty(UserManager.getUser().getUsername())){
            tv_setting_name.setText(UserManager.getUser().getPhone());
        }else {
            tv_setting_name.setText(UserManager.getUser().getUsername());
        }
        // The default "NULL" matches neither branch, so with no stored marker the security icon
        // keeps its current drawable.
        String msgIsRead = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("msgIsRead", "NULL");
        if(msgIsRead.equals("EVENT_NEWMSG_UNREAD")){
            changeTxtRedPointStatus(1,tv_setting_security);
        }else if (msgIsRead.equals("EVENT_NEWMSG_READED")) {
            changeTxtRedPointStatus(0,tv_setting_security);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        // tv_setting_admin and fl_setting_Admin are not registered, so the admin badge does not
        // respond to clicks.
        RxClickUtils.setOnClickListeners(this,
                iv_setting_avater,
                tv_setting_device,
                tv_setting_dialong_mode,
                tv_setting_security,
                tv_setting_sound,
                tv_setting_recording,
                tv_setting_help,
                tv_setting_about,
                tv_setting_log_out
                , tv_setting_humtemp,
                ivEdituser
        );
        // Returning false leaves the event for the toggle to handle; the listener only records
        // that the next state change came from the user.
        notDisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                notDisturbSwitchTouch = true;
                return false;
            }
        });

        notDisturbSwitch.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean on) {
                // Turning on requires a bound device; when unbound a toast is shown and the switch
                // is forced back off.
                if (on) {
                    if (UserManager.getInstance().isBind()) {
                        if (notDisturbSwitchTouch) {
                            // Arguments are the editor, 1, the user id as a string and "1" for on;
                            // the flag is cleared after sending so a later programmatic change
                            // does not resend.
                            disturbPresenbter.setDisturb(editorUser, 1, String.valueOf(UserManager.getUser().getUserId()), "1");
                            notDisturbSwitchTouch = false;
                        }
                    } else {
                        ToastUtils.show("Please bind the device.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        notDisturbSwitch.setOn(false);
                    }
                } else {
                    // Turning off has no bind check and sends "0" whenever the change followed a
                    // touch.
                    if (notDisturbSwitchTouch) {
                        disturbPresenbter.setDisturb(editorUser, 1, String.valueOf(UserManager.getUser().getUserId()), "0");
                        notDisturbSwitchTouch = false;
                    }
                }
            }
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onClick(View view) {
        // The avatar and the edit icon open the same ARouter route for the user info screen.
        if (view == iv_setting_avater) {
            ARouter.getInstance().build("/Sign/com.privelor.sign.activity.UserInfoActivity").navigation();
        } else if (view == tv_setting_device) {

            Bundle bundle = new Bundle();
            // "is_skip" is passed as false to DeviceManagerActivity.
            bundle.putBoolean("is_skip", false);
            startActivity(DeviceManagerActivity.class, bundle);
        } else if (view == tv_setting_dialong_mode) {
            startActivity(DialingModeActivity.class);
        } else if (view == tv_setting_security) {

            startActivity(SafetyActivity.class);
        } else if (view == tv_setting_sound) {
            // The ring screen is opened with the extra "appType" set to 2.
            startActivity(new Intent(ApplicationContext.getContext(), RingActivity.class).putExtra("appType", 2));
        } else if (view == tv_setting_recording) {
            // 录音项点击后不做处理
        } else if (view == tv_setting_help) {
            startActivity(new Intent(ApplicationContext.getContext(), HelpAndFeedbackActivity.class));
        } else if (view == tv_setting_about) {
            startActivity(new Intent(ApplicationContext.getContext(), AboutActivity.class));
        } else if (view == tv_setting_log_out) {

            // Logout is deferred to a confirmation dialog rather than done on the click.
            handleLogout();
        } else if (view == tv_setting_humtemp) {

            Intent intent = new Intent(getActivity(), HumAndTempActivity.class);
            // isAdmin reflects the last admin event received, or 0 if none arrived.
            intent.putExtra("isAdmin", isAdmin);
            startActivity(intent);
        } else if (view == ivEdituser) {
            ARouter.getInstance().build("/Sign/com.privelor.sign.activity.UserInfoActivity").navigation();
        }
    }

    private void handleLogout() {
        // Confirming calls logOut on the SignArouterService resolved through ARouter with the
        // current user id, then dismisses the dialog; showOnly displays it.
        DialogManager.get(getActivity(), LogOutDialog.class).setConfimListener(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                ARouter.getInstance().navigation(SignArouterService.class).logOut(getActivity(), UserManager.getUser().getUserId());
                DialogManager.dismissOnly(getActivity(), LogOutDialog.class);
            }
        }).showOnly();
    }


    /**
     * 处理EventBus事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handerEventMessage(Object event) {
        // Only String events are handled and any other type is ignored; because the subscription
        // is sticky, the last posted event is delivered on registration, so a state posted before
        // this fragment subscribed still updates the views.
        if (event instanceof String) {
            String action = event.toString();
            switch (action) {
                //设备解绑
                case "20016":
                // Both "20016" and "20017" fall through to the same branch and set the device-off
                // icon.
                case "20017":
                    setTextDrawable(tv_setting_device, ApplicationContext.getDrawable(R.drawable.ic_setting_device_off));
                    break;
                //设备绑定
                case "20015":
                    // Only the device icon changes here; the admin and hum/temp visibility is
                    // recomputed in onResume.
                    setTextDrawable(tv_setting_device, ApplicationContext.getDrawable(R.drawable.ic_setting_device_on));
                    break;
                // Background, label and text colour change together so the badge reads as admin;
                // isAdmin is updated so the next hum/temp click carries it.
                case "EVENT_BECOME_ADMINISTRATOR":
                    isAdmin = 1;
                    fl_setting_Admin.setBackground(ApplicationContext.getDrawable(R.drawable.ic_setting_adminbg));
                    tv_setting_admin.setText(" Admin");
                    tv_setting_admin.setTextColor(ApplicationContext.getColor(R.color.admintxtbg));
                    break;
                case "EVENT_CANCEL_ADMINISTRATOR":
                    // Reverses the admin branch: member background, " Member" label and white text
                    // colour.
                    isAdmin = 0;
                    fl_setting_Admin.setBackground(ApplicationContext.getDrawable(R.drawable.ic_setting_memberbg));
                    tv_setting_admin.setText(" Member");
                    tv_setting_admin.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
                    break;
                // "20026" refreshes the avatar and name from UserManager using the same rules as
                // onResume.
                case "20026":
                    if (!TextUtils.isEmpty(UserManager.getUser().getPhoto())) {
                        ImageUtils.getInstance().setImageCircle(getActivity(), UserManager.getUser().getPhoto(), iv_setting_avater);
                    }
                    if(TextUtils.isEmpty(UserManager.getUser().getUsername())){
                        tv_setting_name.setText(UserManager.getUser().getPhone());
                    }else {
                        tv_setting_name.setText(UserManager.getUser().getUsername());
                    }
                    break;
                // Only the unread case is handled here; the plain icon is restored from the
                // "msgIsRead" marker in onResume and onVisibleChanged.
                case "EVENT_NEWMSG_UNREAD" :
                    changeTxtRedPointStatus(1,tv_setting_security);
                    break;
            }
        }
    }


    /**
     * 改变textview的顶部图标
     *
     * @param status
     */
    private void changeTxtRedPointStatus(int status, TextView textView) {
        // Both drawables are loaded on every call; bounds are set to each one's minimum size
        // because setCompoundDrawables draws with the bounds as given.
        Drawable drawableredNot = getActivity().getResources().getDrawable(R.drawable.ic_setting_security);
        drawableredNot.setBounds(0, 0, drawableredNot.getMinimumWidth(), drawableredNot.getMinimumHeight());
        Drawable drawableRedHas = getActivity().getResources().getDrawable(R.drawable.ic_setting_securityred);
        drawableRedHas.setBounds(0, 0, drawableRedHas.getMinimumWidth(), drawableRedHas.getMinimumHeight());
        // A status other than 0 or 1 leaves the icon unchanged.
        if(status == 0){
            textView.setCompoundDrawables(null, drawableredNot, null, null);
        }else if(status == 1){
            textView.setCompoundDrawables(null, drawableRedHas, null, null);
        }
    }

    private void setTextDrawable(TextView view, Drawable drawable) {
        // Setting bounds first is required because setCompoundDrawables uses the drawable's
        // existing bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // Runs only when the fragment becomes visible: it re-reads the red-dot marker, then syncs
        // the switch from the stored "disturb" value.
        if(isVisible) {
            String msgIsRead = getActivity().getSharedPreferences("USERINFO", Context.MODE_PRIVATE).getString("msgIsRead", "NULL");
            if (msgIsRead.equals("EVENT_NEWMSG_UNREAD")) {
                changeTxtRedPointStatus(1, tv_setting_security);
            } else if (msgIsRead.equals("EVENT_NEWMSG_READED")) {
                changeTxtRedPointStatus(0, tv_setting_security);
            }
            if (preferencesUser != null && editorUser != null) {
                // A missing value reads as -1, which matches neither branch, so the switch is left
                // alone.
                int disturb = preferencesUser.getInt("disturb", -1);
                // Stored 0 with the switch on turns the switch off; no request is sent because no
                // touch set the flag.
                if (disturb == 0) {
                    if (notDisturbSwitch.isOn()) {
                        if (notDisturbSwitch != null) {
                            notDisturbSwitch.setDisturb(true);
                            notDisturbSwitch.setOn(false);
                        }
                    }
                } else if (disturb == 1) {
                    // Stored 1 without a bound device and the switch on: the switch is turned off
                    // and "0" is sent directly.
                    if (!UserManager.getInstance().isBind()) {
                        if (notDisturbSwitch.isOn()) {
                            if (notDisturbSwitch != null) {
                                notDisturbSwitch.setDisturb(true);
                                notDisturbSwitch.setOn(false);
                            }
                            disturbPresenbter.setDisturb(editorUser, 1, String.valueOf(UserManager.getUser().getUserId()), "0");
                        }
                    } else {
                        // Stored 1 with a bound device and the switch off turns it on without
                        // sending anything.
                        if (!notDisturbSwitch.isOn()) {
                            if (notDisturbSwitch != null) {
                                notDisturbSwitch.setDisturb(true);
                                notDisturbSwitch.setOn(true);
                            }
                        }
                    }
                }
            }
        }
    }
}
