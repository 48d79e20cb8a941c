/*
 * Router-registered outgoing-call service that passes a dial request through three checks in
 * order: whether a telephony call is already active, whether the device is bound, and then the
 * stored "call_stauts" preference. Only status "1" goes on to place the call. It then either posts
 * events over EventBus when the hands-free preference is on, or opens CallOutgoingActivity with
 * the number. Statuses "0", "2", "3" and "4" each show a centred toast instead, and any other or
 * missing status returns without feedback.
 */
package com.privelor.go7.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privelor.go7.R;
import com.privelor.go7.ui.activity.CallOutgoingActivity;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.holder.HolderEntity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.CalloutARouterService;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/famcall2/com.bravolin.famcall2.impl.CallOutImpl")
public class CallOutImpl implements CalloutARouterService {

    /**
     * Does nothing on initialization; callout reads all the state it needs from preferences each
     * time it runs.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void callout(Context context, String phone, int callType) {
        /**
         * 判断是否正在打电话
         */
        if (SystemUtils.isTelephonyCalling(context)) {
            // Returns before the bind and status checks, so an ongoing call takes precedence over
            // every other message.
            ToastUtils.show(ApplicationContext.getString(R.string.try_again_later),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }
        /**
         * 判断设备是否绑定
         */
        if (!UserManager.getInstance().isBind()) {
            ToastUtils.show(ApplicationContext.getString(R.string.device_is_not_bound_tablet),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            return;
        }

        /**
         * 根据通话状态处理
         */
        if (TextUtils.equals("1", PreferencesUtils.getString("call_stauts", null))) {
            // The hands-free switch defaults to off, so an unset preference takes the activity
            // path below.
            if (PreferencesUtils.getBoolean("handsfree_switch", false)) {
                //开启免提
                EventBus.getDefault().post("20030");
                // Posted after the string event, carrying the dialled number as the parameter.
                EventBus.getDefault().post(new HolderEntity(1011).setParam(phone));
            } else {
                // The number and the type go in as extras that CallOutgoingActivity reads on
                // start.
                Bundle bundle = new Bundle();
                bundle.putString("outgoing_number", phone);
                bundle.putInt("outgoing_type", 1002);
                Intent intent = new Intent(context, CallOutgoingActivity.class);
                // Needed because the context may be a non-Activity one, such as the application,
                // which Android only lets start activities in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (TextUtils.equals("0", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.tablet_is_off_the_dock),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        } else if (TextUtils.equals("2", PreferencesUtils.getString("call_stauts", null))) {
            ToastUtils.show(ApplicationContext.getString(R.string.phone_line_is_disconnected),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        } else if (TextUtils.equals("4", PreferencesUtils.getString("call_stauts", null))) {
            // With no stored model the default "AC7" applies, so the AC7 message is shown.
            String padModel = PreferencesUtils.getString("pad_model",
                    "AC7");
            // Matching uses contains, so a model string with neither "AC7" nor "AC5" shows
            // nothing.
            if (padModel.contains("AC7")) {
                ToastUtils.show(ApplicationContext.getString(R.string.disconnected_from_famcall_pro),
                        ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            } else if (padModel.contains("AC5")) {
                ToastUtils.show(ApplicationContext.getString(R.string.disconnected_from_famcall_pro_ac5),
                        ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        } else if (TextUtils.equals("3", PreferencesUtils.getString("call_stauts", null))) {
            // Status "3" is tested last, but the branches are exclusive, so the order does not
            // change the outcome.
            ToastUtils.show(ApplicationContext.getString(R.string.the_line_is_busy),
                    ToastUtils.getBuilder().setGravity(Gravity.CENTER));
        }
    }
}
