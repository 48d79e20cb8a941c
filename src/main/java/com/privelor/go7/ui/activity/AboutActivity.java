/*
 * Shows the About screen: the installed version name, a marker when the server offers a newer
 * build, and a way to go and get that build. At creation a presenter asks the server for the
 * latest version. The reply comes back over EventBus on the main thread and is stored, and it then
 * drives both the labels and the update click. Tapping the current-version row three or more times
 * shows a build-info toast, with the taps debounced through a Handler.
 */
package com.privelor.go7.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.RespSelectVersion;
import com.privelor.go7.presenter.UpdatePresenter;
import com.privelor.go7.ui.view.VersionUpdateDialog;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *     desc   : 关于 界面
 * </pre>
 */
public class AboutActivity extends BaseTitleActivity {

    /**
     * View references are filled in by initView and used later by the click handlers and
     * eventResp.
     */
    private TextView tv_about_version_code;
    private TextView tv_about_new_version;
    private LinearLayout ll_version_update;
    private LinearLayout ll_current_version;
    private TextView tv_about_version_update;

    private UpdatePresenter presenter;

    /**
     * Latest version reply from the server. It stays null until eventResp runs, and both the
     * update click and the dialog read it.
     */
    private RespSelectVersion respSelectVersion;

    /**
     * Counts taps on the current-version row. It is reset only when the toast is shown or the
     * activity is destroyed, so taps add up across pauses.
     */
    private int clickTime = 0;
    /**
     * Time the build-info toast was last shown, in milliseconds; 0 means it has never been shown.
     */
    private long showTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new UpdatePresenter(this);

        // The result does not come back as a return value; it arrives later through eventResp,
        // which needs isEventBusEnable to return true.
        presenter.checkUpdate();

    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        tv_about_version_code = findViewById(R.id.tv_about_version_code);
        tv_about_new_version = findViewById(R.id.tv_about_new_version);
        ll_version_update = findViewById(R.id.ll_version_update);
        ll_current_version = findViewById(R.id.ll_current_version);
        tv_about_version_update = findViewById(R.id.tv_about_version_update);

        tv_about_version_code.setText(String.format("V%s", SystemUtils.getVersionName(this)));
    }

    @Override
    protected void initListener() {

        RxClickUtils.setOnClickListeners(new RxClickUtils.OnClickListener<View>() {
            @Override
            public void onClick(View view) {
                // Taps made before the server reply arrives are ignored.
                if (respSelectVersion == null) return;
                // Compares the integer version code from the server with the installed version
                // code, so an equal or older server version does nothing.
                if (respSelectVersion.getVersion() > SystemUtils.getVersionCode(AboutActivity.this)) {
                    //跳转到应用市场
                    DialogManager.get(AboutActivity.this, VersionUpdateDialog.class)
                            .setDialog(respSelectVersion, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.privelor.go7"));
                                    // resolveActivity checks that some app can handle the
                                    // app-store link. If none can, the APK address from the reply
                                    // is tried instead, and if that also has no handler, the tap
                                    // does nothing.
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        startActivity(intent);
                                    } else {
                                        intent.setData(Uri.parse(respSelectVersion.getApkAddress()));
                                        if (intent.resolveActivity(getPackageManager()) != null) {
                                            startActivity(intent);
                                        }
                                    }
                                }
                            })
                            .showOnly();
                }
            }
        }, ll_version_update);

        ll_current_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTime++;
                // Clearing any pending message before posting a new one debounces the taps, so
                // only the last tap's message fires. For example, taps at 0, 400 and 800 ms give a
                // single message at 1800 ms with clickTime 3.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0,1000);

            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setLeftTextDrawable(R.drawable.titleback_button_bg).setTitleMainText(ApplicationContext.getString(R.string.about));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventResp(RespSelectVersion entity) {

        // The reply is kept so that later clicks on the update row can compare versions and fill
        // the dialog.
        this.respSelectVersion = entity;

        // Uses the same comparison as the click handler, so the new-version marker is shown
        // exactly when the click opens the dialog; otherwise the other label is shown.
        if (respSelectVersion.getVersion() > SystemUtils.getVersionCode(this)) {
            tv_about_new_version.setVisibility(View.VISIBLE);
            tv_about_version_update.setVisibility(View.GONE);

        } else {
            tv_about_new_version.setVisibility(View.GONE);
            tv_about_version_update.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_about;
    }

    @Override
    public boolean isEventBusEnable() {
        // Must stay true, or eventResp is never delivered and the screen never learns the server
        // version.
        return true;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread, so handleMessage can touch the UI.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==0 && clickTime>=3){
                // Throttles the toast to once per 3500 ms, which matches its duration. A burst
                // inside that window leaves clickTime unreset, so the count keeps growing until
                // the next allowed toast.
                if (showTime==0||System.currentTimeMillis()-showTime>3500){
                    ToastUtils.show(String.format("Date:%s","2019-12-18"),
                            ToastUtils.getBuilder().setGravity(Gravity.CENTER).setDuration(3500));
                    showTime=System.currentTimeMillis();
                    clickTime=0;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so no delayed toast fires after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        clickTime=0;
    }
}
