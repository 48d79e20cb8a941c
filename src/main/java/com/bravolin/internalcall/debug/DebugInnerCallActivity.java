/*
 * Debug screen for the inner-call module. onCreate initializes ARouter, registers for EventBus and
 * shows InnerUsersFragment. Buttons log in to the IM service, store debug user data in
 * TestSignArouterServ and report a user-status change, run an RxJava test, or clear an image's
 * color filter. A sticky subscriber refills the IM uuid and password fields when
 * TestSignArouterServ posts event 9901. onDestroy releases the AIM SDK and unregisters.
 */
package com.bravolin.internalcall.debug;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.bean.InnerCallCustomProtocol;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.view.InnerUsersFragment;
import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.rainbowchat.ToastUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 调试用户
 */
public class DebugInnerCallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ARouter must be initialized before registering, because sticky events are delivered
        // during register and the handler navigates through ARouter.
        testinitApp();
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_innercall);

        getSupportFragmentManager().beginTransaction().add(R.id.frame_main, new InnerUsersFragment()).commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AIMManager is a process-wide singleton, so closing this screen releases the SDK for
        // everything that uses it.
        AIMManager.getInstance().releaseSDK();
        EventBus.getDefault().unregister(this);

    }

    private IInnerCallARouterService.IInnerUserItemListener myItemListener = new IInnerCallARouterService.IInnerUserItemListener() {
        @Override
        public void onItemClick(int position) {
            ToastUtils.showToast(DebugInnerCallActivity.this, "主界面点击 a" + position);
        }

        @Override
        public void onRightButtonClick(int position) {
            ToastUtils.showToast(DebugInnerCallActivity.this, "主界面点击按钮 " + position);
        }
    };

    private void testinitApp() {
        ARouter.init(getApplication());
    }

    /**
     * Dispatches by view id; a view with none of these ids does nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.but_t1) { //登录IM服务
            connectIM();
        } else if (view.getId() == R.id.but_t2) { //设置参数
            setInfo();
        } else if (view.getId() == R.id.but_t3) {
            testRxJava();
        } else if (view.getId() == R.id.but_t4) {
            ImageView imgtest = findViewById(R.id.img_test);
            imgtest.clearColorFilter();
        }
    }

    private void testRxJava() {

        // The three items arrive at once and the source then completes; RxJava's debounce emits
        // the pending item when the source completes, so accept runs once, for 3, right away
        // rather than after 10 seconds.
        Flowable.just(1, 2, 3).debounce(10, TimeUnit.SECONDS)
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        Log.i("hou", "testRxJava()");
                    }
                });
    }

    /***
     * 接收到其它模块发来的消息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(Object event) {
        Log.i("hou", "handleEventMessage" + event);
        if (event instanceof GenEvent) {
            GenEvent evt = (GenEvent) event;

            switch (evt.getEvent()) {
                case 9901: { //通知用户信息变更了
                    // The debug service is looked up by path; each field is overwritten only when
                    // its value is non-null, so a missing token keeps the old password text.
                    SignArouterService signService = (SignArouterService) ARouter.getInstance().build("/InternalCall/TestSignArouterServ").navigation();
                    if (signService != null) {
                        UserEntity user = signService.getUserEntity();
                        if (user != null) {
                            if (user.getImConnect() != null) {
                                ((EditText) findViewById(R.id.edit_im_uuid)).setText(user.getImConnect());
                            }
                            if (user.getToken() != null) {
                                ((EditText) findViewById(R.id.edit_im_pw)).setText(user.getToken());
                            }
                        }
                    }
                    break;
                }

            }
        }
    }


    //登陆im服务(入参是提前在im服务上登陆)
    private void connectIM() {
        AIMManager mAIMManager = AIMManager.getInstance();
        // HTTP login runs first, then the IM connection, both with the credentials currently typed
        // in the fields.
        mAIMManager.loginHttp(
                getIMuuid(), getImPassword());

        //再激活im
        mAIMManager.connectIMServer(
                getIMuuid(),
                getImPassword());
    }

    private void setInfo() {
        // By type ARouter hands out the app's own sign service; the debug one is reached by its path.
        SignArouterService signService = (SignArouterService) ARouter.getInstance().build("/InternalCall/TestSignArouterServ").navigation();
        int atcUuid;
        try {
            // A non-numeric uuid, including an empty field, throws here, so the method shows a
            // toast and returns before anything is stored or reported.
            atcUuid = Integer.valueOf(getATCUUid());
        } catch (NumberFormatException exp) {
            ToastUtils.showToast(DebugInnerCallActivity.this, "ATC uuid 无效");
            return;
        }
        ((TestSignArouterServ) signService).setInfo(atcUuid, getATCType(), getIMuuid(), getImPassword());

        // Reports a user-status-change protocol (1088) through AIMEventHelper with no uid or param
        // set here.
        AIMEventHelper.sendReportCustomProtocolEvnet(new AIMCustomProtocol(InnerCallCustomProtocol.AIM_TYPE_USER_STATUS_CHANG));
    }

    private String getATCUUid() {
        return ((EditText) findViewById(R.id.edit_atc_uuid)).getText().toString();
    }

    private int getATCType() {
        String type = ((EditText) findViewById(R.id.edit_atc_type)).getText().toString();
        // Unlike the uuid, a bad type does not abort: any parse failure, such as an empty field,
        // leaves the default of 0.
        int ttype = 0;
        try {
            ttype = Integer.valueOf(type);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return ttype;
    }

    private String getIMuuid() {
        return ((EditText) findViewById(R.id.edit_im_uuid)).getText().toString();
    }

    private String getImPassword() {
        return ((EditText) findViewById(R.id.edit_im_pw)).getText().toString();
    }

    private void getCallLogList() {
    }

    private void addCallLog() {
        InnerCallLog log = new InnerCallLog();
        log.setFromUuid(124);
        log.setToUuid(120);
        // This deprecated Date constructor counts the year from 1900 and the month from 0 and
        // reads the time in the local time zone.
        log.setStartTime(new Date(119, 0, 2, 15, 20, 15).getTime());
        Log.i("hou", "xxxxxxxxxx" + log);

        InnerCallLogDaoManager.getInstance().addCallLog(log);

        Log.i("hou", "xxxxxxxxxx ccccc" + log);
    }
}
