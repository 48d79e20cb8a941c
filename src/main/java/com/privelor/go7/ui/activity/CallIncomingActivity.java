package com.privelor.go7.ui.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectTableStatusByMac;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.IncomingPresenter;
import com.privelor.go7.util.AudioManagerHelper;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.view.call.DiffuseView;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.common.widget.IOSStyleToggle;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *     desc   : 来电 界面
 * </pre>
 */
public class CallIncomingActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {

    private SharedPreferences preferencesUser;

    private IncomingPresenter presenter;

    /**
     * 通知栏管理者
     */
    private NotificationManager mNotificationManager;

    /**
     * 来电扩散布局
     */
    private DiffuseView dv_call_incoming_diffuse;
    /**
     * 来电头像
     */
    private CircleImageView iv_call_incoming_avatar;
    /**
     * 来电名字
     */
    private TextView tv_call_incoming_name;
    /**
     * 来电号码
     */
    private TextView tv_call_incoming_number;
    /**
     * 来电拒绝按钮
     */
    private ImageView iv_call_incoming_refuse;
    /**
     * 来电接听按钮
     */
    private ImageView iv_call_incoming_accept;
    /**
     * 忽略来电开关
     */
    private IOSStyleToggle ist_incoming_ingore;

    /**
     * 拒绝来电后的全屏黑色半透明layer
     */
    private View v_call_incoming_layer;

    //判断是否处于接听状态
    private boolean isAccept = false;


    private int changeVolumeByUser = -1; //0:降低铃声,1:升高铃声

    /**
     * Static, so it is shared by every instance. Each finish path below clears it.
     */
    public static boolean isRunning;

    //1,是处于勿扰模式，0是关闭勿扰模式
    private int disturb = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Lets the call screen appear over the lock screen and keeps the display on while it
        // rings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Intent intent, Bundle bundle) {
        super.initData(intent, bundle);

        preferencesUser = getSharedPreferences("USERINFO", 0);

        presenter = new IncomingPresenter();

        // bundle must be non-null here, or this line throws.
        presenter.setIncomingNumber(bundle.getString("incoming_number"));
        presenter.setRing(bundle.getString("incoming_isring"));
        presenter.setIncomingName();
        presenter.setIncomingAvatar();

        //获取勿扰模式
        disturb = preferencesUser.getInt("disturb", -1);
        if (presenter.isRing() && disturb == 0) {
            //播放振铃
            AudioManagerHelper.getInstance().stop();
            AudioManagerHelper.getInstance().callRingPlay();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        dv_call_incoming_diffuse = findViewById(R.id.dv_call_incoming_diffuse);
        dv_call_incoming_diffuse.start();

        iv_call_incoming_avatar = findViewById(R.id.iv_call_incoming_avatar);

        if (presenter.getIncomingAvatar() == null) {
            iv_call_incoming_avatar.setImageResource(R.drawable.ic_default_avatar);
        } else {
            iv_call_incoming_avatar.setImageBitmap(presenter.getIncomingAvatar());
        }


        tv_call_incoming_name = findViewById(R.id.tv_call_incoming_name);
        tv_call_incoming_number = findViewById(R.id.tv_call_incoming_number);

        if (TextUtils.isEmpty(presenter.getIncomingName())) {
            tv_call_incoming_name.setVisibility(View.GONE);
        } else {
            tv_call_incoming_name.setText(presenter.getIncomingName());
        }

        tv_call_incoming_number.setText(presenter.getIncomingNumber());

        iv_call_incoming_refuse = findViewById(R.id.iv_call_incoming_refuse);
        ist_incoming_ingore = findViewById(R.id.ist_incoming_ingore);
        ist_incoming_ingore.setVisibility(View.VISIBLE);
        iv_call_incoming_accept = findViewById(R.id.iv_call_incoming_accept);
        v_call_incoming_layer = findViewById(R.id.v_call_incoming_layer);


        // Unanswered calls are refused automatically after 48 s, exactly like pressing refuse, so
        // a call record is also requested.
        mDisposable = Observable.timer(48000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        refuse(true);
                    }
                });
    }

    @Override
    protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(this, iv_call_incoming_accept, iv_call_incoming_refuse, v_call_incoming_layer);

        ist_incoming_ingore.setOnStateChangedListener(new IOSStyleToggle.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean on) {
                // Only switching on acts. Ignoring closes the screen without sending a refusal and
                // without adding a call record.
                if (on) {
                    presenter.setAddCallRecord(false);
                    finish();
                    isRunning = false;
                    AudioManagerHelper.getInstance().stop();
                    AudioManagerHelper.getInstance().pauseMusic();
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == iv_call_incoming_accept) {
            accept();

        } else if (view == iv_call_incoming_refuse) {
            refuse(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioManagerHelper.getInstance().stop();
        // Music is paused only when the ring actually played and the call was not accepted.
        if (!isAccept && presenter.isRing() && disturb == 0) {
            AudioManagerHelper.getInstance().pauseMusic();
        }

        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        if (mDisposable2 != null) {
            mDisposable2.dispose();
            mDisposable2 = null;
        }
        dv_call_incoming_diffuse.stop();
        // 添加来电记录
        presenter.addCallRecord(1003);

        isAccept = false;

        //通知未接来电刷新数据
        EventBus.getDefault().post("STORE_DATA");
    }

    /**
     * Sticky subscription: the latest event of this type posted before registration is delivered
     * as soon as the screen registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handerEventMessage(AIMEventMessage event) {

        int eventType = event.getEvent();
        if (eventType == 10009) {
            AIMCustomProtocol protocol = AIMEventHelper.parseReportCustomProtocol(event);
            if (protocol != null) {
                switch (protocol.getType()) {

                    case 1007:

                        //内部呼叫取消
                        presenter.setAddCallRecord(false);

                        refuse(false);

                        break;

                    case 1008:

                        //内部呼叫挂断
                        if (TextUtils.equals("1", protocol.getParams()[0])) {

                            presenter.setAddCallRecord(false);
                            //内部呼叫挂断时callImId相同，需要退出内部呼叫
                            if (protocol.getParams().length > 1) {
                                String callImId = protocol.getParams()[1];
                                if (GenInnerUsersModel.getInstance() != null && !TextUtils.isEmpty(GenInnerUsersModel.getInstance().getCallerImId())
                                        && callImId.equals(GenInnerUsersModel.getInstance().getCallerImId())) {
                                    Log.e("aura", "Imid=" + callImId + " callerImid=" + GenInnerUsersModel.getInstance().getCallerImId());
                                    presenter.exitInternalCall();
                                }
                            }
                        } else if (TextUtils.equals("2", protocol.getParams()[0])) {
                            presenter.setAddCallRecord(true);
                        }

                        // refuse(false) sends nothing to the other side. It only shows the layer
                        // and closes after the delay.
                        refuse(false);
                        break;
                }

            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventString(String status) {
        switch (status) {
            case "20032":
            case "20033":
                refuse(true);
                break;

            case "20034": //play ringtone
                if (presenter.isRing() && disturb == 0) {
                    AudioManagerHelper.getInstance().stopVibrator();
                    AudioManagerHelper.getInstance().startRing();
                }
                break;

            case "20035": //stop ringtone
                if (presenter.isRing() && disturb == 0) {
                    AudioManagerHelper.getInstance().stopRing();
                }
                break;

            case "20036": //play vibration
                if (presenter.isRing() && disturb == 0) {
                    AudioManagerHelper.getInstance().stopRing();
                    AudioManagerHelper.getInstance().startVibrator();
                }
                break;

            case "20037": //stop vibration
                if (presenter.isRing() && disturb == 0) {
                    AudioManagerHelper.getInstance().stopVibrator();
                }
                break;

            case "20047":
                finish();
                isRunning = false;
                AudioManagerHelper.getInstance().stop();
                AudioManagerHelper.getInstance().pauseMusic();
                break;
        }

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void eventTabletStatus(RespSelectTableStatusByMac resp) {
        // Any other result leaves the record flag unchanged.
        switch (resp.getResult()) {
            case "0":
            case "2":
            case "4":
                presenter.setAddCallRecord(true);
                break;
        }
    }

    /**
     * 接听
     */
    private void accept() {

        // Set first so that onDestroy and onRestart skip ring and music handling for an accepted
        // call.
        isAccept = true;
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        AudioManagerHelper.getInstance().stop();

        //接听要退出内部呼叫
        presenter.exitInternalCall();

        //接听时先设置不添加来电记录
        presenter.setAddCallRecord(false);

        //启动来电通话界面
        Bundle bundle = new Bundle();
        bundle.putInt("outgoing_type", 1001);
        bundle.putString("incoming_number", presenter.getIncomingNumber());
        bundle.putString("incoming_name", presenter.getIncomingName());

        startActivity(CallIncomingActivity.this, CallOutgoingActivity.class, bundle, true);
        finish();
        isRunning = false;
    }

    private Disposable mDisposable;
    private Disposable mDisposable2;

    /**
     * 拒绝
     */
    private void refuse(boolean pressRefuse) {
        // Disabled so neither button can act during the 1 s before the screen closes.
        iv_call_incoming_accept.setEnabled(false);
        iv_call_incoming_refuse.setEnabled(false);

        if (pressRefuse) {
            CommunicationManager.refuse();
            //有来电时拒绝来电添加来电记录
            presenter.setAddCallRecord(true);
        }
        v_call_incoming_layer.setVisibility(View.VISIBLE);


        // The 1 s delay keeps the dark layer visible before finishing.
        mDisposable2 = Observable.timer(1000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                        isRunning = false;
                        AudioManagerHelper.getInstance().stop();
                        AudioManagerHelper.getInstance().pauseMusic();
                    }
                });
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the ring when the user comes back to a call that has not been accepted.
        if (!isAccept && presenter.isRing() && disturb == 0) {
            AudioManagerHelper.getInstance().stop();
            AudioManagerHelper.getInstance().callRingPlay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears every notification posted by this app, not only the call notification.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            // Returning false leaves volume keys unconsumed, so the system still adjusts volume
            // after the player is muted.
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            default:
                return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_call_incoming;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }
}
