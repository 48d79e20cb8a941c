/*
 * Runs the ringing screen for a forwarded incoming call. It shows who forwarded it and the
 * caller's avatar, name and number, then either accepts the call by opening CallOutgoingActivity
 * with the caller's details or refuses it. initData copies the launching bundle into an
 * IncomingPresenter, and initView reads those values back, so it relies on initData having run
 * first. The isRefused flag is shared by the refuse button, a 35-second timer and two EventBus
 * subscribers, so refuse runs once, until onRestart clears the flag. Every refusal path closes the
 * screen after one second, and onDestroy then writes a call record and posts "STORE_DATA".
 */
package com.privelor.go7.ui.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.IncomingPresenter;
import com.privelor.go7.util.AudioManagerHelper;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.view.call.DiffuseView;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.rxjava.RxJavaManager;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferIncomingActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {

    private final String TAG = this.getClass().getSimpleName();
    private IncomingPresenter presenter;
    private TextView tv_transfer_incoming_tips;
    private DiffuseView dv_transfer_incoming_diffuse;
    private CircleImageView iv_transfer_incoming_avatar;
    private TextView tv_transfer_incoming_name;
    private TextView tv_transfer_incoming_number;
    private ImageView iv_transfer_incoming_refuse;
    private ImageView iv_transfer_incoming_accept;
    private NotificationManager mNotificationManager;
    private View v_transfer_incoming_layer;
    /**
     * Set by every caller of refuse, so the click, the timeout and the events start one refusal
     * between them; onStop also reads it to decide whether to silence the ring.
     */
    private boolean isRefused = false;
    /**
     * Static, so other classes can see the screen's state without an instance; it is cleared when
     * the screen closes through accept or refuse.
     */
    public static boolean isRunning = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, "onCreate");
        // Keeps the display on and shows this screen over the lock screen while the call rings.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData(Intent savedInstanceState, Bundle bundle) {
        super.initData(savedInstanceState, bundle);
        // A missing int key reads as 0 and a missing string as null; type 0 is not 1001, so such a
        // call takes the IM-user branches in accept and refuse.
        presenter = new IncomingPresenter();
        presenter.setIncomingType(bundle.getInt("transfer_incoming_type"));
        presenter.setIncomingProId(bundle.getString("transfer_incoming_proID"));
        presenter.setIncomingNumber(bundle.getString("transfer_incoming_number"));
        presenter.setIncomingIMUser(bundle.getString("transfer_incoming_imuser"));
        // Called only after the type, ID, number and IM user have been set, and with no arguments.
        presenter.setIncomingName();
        presenter.setIncomingAvatar();
        // The ring runs until accept, refuse's delayed close or a refused onStop stops it;
        // onRestart starts it again.
        AudioManagerHelper.getInstance().callRingPlay();
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        tv_transfer_incoming_tips = findViewById(R.id.tv_transfer_incoming_tips);
        // The forwarder's name from getFromName is formatted into the string resource.
        tv_transfer_incoming_tips.setText(String.format(ApplicationContext.getString(R.string.call_is_forwarded_by), presenter.getFromName()));
        dv_transfer_incoming_diffuse = findViewById(R.id.dv_transfer_incoming_diffuse);
        dv_transfer_incoming_diffuse.start();
        iv_transfer_incoming_avatar = findViewById(R.id.iv_transfer_incoming_avatar);
        // With no avatar bitmap the default drawable is shown.
        if (presenter.getIncomingAvatar() == null) {
            iv_transfer_incoming_avatar.setImageResource(R.drawable.ic_default_avatar);
        } else {
            iv_transfer_incoming_avatar.setImageBitmap(presenter.getIncomingAvatar());
        }
        tv_transfer_incoming_name = findViewById(R.id.tv_transfer_incoming_name);
        tv_transfer_incoming_number = findViewById(R.id.tv_transfer_incoming_number);
        // A null or empty name hides the name row, so only the number is shown.
        if (TextUtils.isEmpty(presenter.getIncomingName())) {
            tv_transfer_incoming_name.setVisibility(View.GONE);
        } else {
            tv_transfer_incoming_name.setText(presenter.getIncomingName());
        }
        tv_transfer_incoming_number.setText(presenter.getIncomingNumber());
        tv_transfer_incoming_number.setText(presenter.getIncomingNumber());

        iv_transfer_incoming_refuse = findViewById(R.id.iv_transfer_incoming_refuse);
        iv_transfer_incoming_accept = findViewById(R.id.iv_transfer_incoming_accept);
        v_transfer_incoming_layer = findViewById(R.id.v_transfer_incoming_layer);

        // 35000 ms is 35 seconds: if nothing has refused the call by then, it is refused and the
        // remote side is told, the same as a tap on refuse.
        RxJavaManager.getInstance().timer(35000, new RxJavaManager.RxAction() {
            @Override
            public void action(long number) {
                if (!isRefused) {
                    TransferIncomingActivity.this.refuse(true);
                    isRefused = true;
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart");
        // Coming back to the screen re-arms refusal and plays the ring again from a stop.
        isRefused = false;
        AudioManagerHelper.getInstance().stop();
        AudioManagerHelper.getInstance().callRingPlay();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        if (mNotificationManager != null) {
            // Clears every notification this app has posted once the ringing screen is in front.
            mNotificationManager.cancelAll();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        RxClickUtils.setOnClickListeners(this, iv_transfer_incoming_accept, iv_transfer_incoming_refuse);
    }

    @Override
    public void onClick(View view) {
        // accept has no isRefused check; refuse disables both buttons, so accept cannot be clicked
        // once refusal has begun.
        if (view == iv_transfer_incoming_accept) {
            accept();
        } else if (view == iv_transfer_incoming_refuse) {
            if (!isRefused) {
                refuse(true);
                isRefused = true;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the call was not refused, the ring keeps playing while the screen is stopped.
        if (isRefused) {
            AudioManagerHelper.getInstance().stop();
            AudioManagerHelper.getInstance().pauseMusic();
        }
        Log.e(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
        // addCallRecord runs on every destroy, whichever way the call ended; the flag set through
        // setAddCallRecord (false in accept, true after a refusal that was reported or an event of
        // type 1013) is stored before this point.
        RxJavaManager.getInstance().cancel();
        dv_transfer_incoming_diffuse.stop();
        presenter.addCallRecord(1005);
        EventBus.getDefault().post("STORE_DATA");
    }

    /**
     * Sticky, so an event posted before this screen registered is still delivered when it does.
     * Event 10009 carries a custom protocol: types 1008 and 1013 close the screen without telling
     * the remote side, and 1013 also sets the record flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handerEventMessage(AIMEventMessage messageEvent) {
        if (messageEvent.getEvent() == 10009) {
            AIMCustomProtocol protocol = AIMEventHelper.parseReportCustomProtocol(messageEvent);
            if (protocol != null) {
                switch (protocol.getType()) {
                    case 1008:
                        if (!isRefused) {
                            refuse(false);
                            isRefused = true;
                        }
                        break;
                    case 1013:
                        presenter.setAddCallRecord(true);
                        if (!isRefused) {
                            refuse(false);
                            isRefused = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void eventString(String event) {
        // The string events "20032" and "20033" refuse as the button does, and they do tell the
        // remote side.
        switch (event) {
            case "20032":
            case "20033":
                if (!isRefused) {
                    refuse(true);
                    isRefused = true;
                }
                break;
            default:
                break;
        }
    }

    private void accept() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        // The record flag is set to false before the screen is destroyed, so onDestroy's
        // addCallRecord sees it.
        presenter.exitInternalCall();
        presenter.setAddCallRecord(false);
        Bundle bundle = new Bundle();
        //再次判断是proId还是imUser
        if (presenter.getIncomingType() == 1001) {
            bundle.putInt("transfer_incoming_type", 1001);
        } else {
            bundle.putInt("transfer_incoming_type", 1002);
        }
        // The caller's keys are reused so the next screen can read them as this one did;
        // "outgoing_type" 1004 and the name are added.
        bundle.putInt("outgoing_type", 1004);
        bundle.putString("transfer_incoming_imuser", presenter.getIncomingIMUser());
        bundle.putString("transfer_incoming_number", presenter.getIncomingNumber());
        bundle.putString("transfer_incoming_proID", presenter.getIncomingProId());
        bundle.putString("transfer_incoming_name", presenter.getIncomingName());
        startActivity(TransferIncomingActivity.this, CallOutgoingActivity.class, bundle, true);
        finish();
        isRunning = false;
        AudioManagerHelper.getInstance().stop();
    }

    private void refuse(boolean isAddCallRecord) {
        // Disabling both buttons first means taps during the one-second delay do nothing.
        iv_transfer_incoming_accept.setEnabled(false);
        iv_transfer_incoming_refuse.setEnabled(false);

        // With true, the remote side is told of the refusal, by project ID for type 1001 and by IM
        // user otherwise, and the record flag is set. With false, both of these steps are skipped.
        if (isAddCallRecord) {
            if (presenter.getIncomingType() == 1001) {
                CommunicationManager.refuseTransferChild(presenter.getIncomingProId());
            } else {
                CommunicationManager.refuseTransfer(presenter.getIncomingIMUser());
            }
            presenter.setAddCallRecord(true);
        }

        // The overlay layer stays visible for the one second before the screen closes.
        v_transfer_incoming_layer.setVisibility(View.VISIBLE);
        // The close runs 1000 ms later; the ring is stopped and music paused as it finishes.
        RxJavaManager.getInstance().setTimer(1000).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                TransferIncomingActivity.this.finish();
                isRunning = false;
                AudioManagerHelper.getInstance().stop();
                AudioManagerHelper.getInstance().pauseMusic();
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // Hides the title bar.
        titleBarView.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_transfer_incoming;
    }

    /**
     * -1 until a volume key is pressed; then 1 for volume up and 0 for volume down.
     */
    private int changeVolumeByUser = -1;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Either volume key mutes the ring player, and returning false leaves the key for default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key release repeats the mute, so a press and its release both silence the ring.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 1;
                return false;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioManagerHelper.getInstance().setMediaPlayerMute();
                changeVolumeByUser = 0;
                return false;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

}
