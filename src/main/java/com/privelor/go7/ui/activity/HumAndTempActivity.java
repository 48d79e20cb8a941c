/*
 * Shows a paired device's current temperature and humidity and lets an administrator edit the
 * alarm thresholds for both. Readings arrive as EventBus events: a requested refresh, a ten-second
 * RxJava poll and a custom-protocol push all call the presenter, and the resulting
 * TempHumidityModel or status string lands in eventResp. eventResp updates the reported fields,
 * the editable threshold copies and the labels. Two panels share the screen: the reading panel and
 * the settings panel, with setTempHum recording which one is visible. Threshold edits go through a
 * single-option picker, are checked against the opposite bound and are then sent to the device
 * together with the other three thresholds.
 */
package com.privelor.go7.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.entity.PickData;
import com.privelor.go7.entity.TempHumidityModel;
import com.privelor.go7.presenter.ProPresenter;
import com.privelor.sign.manager.UserManager;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.OneOptionDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.SingleOptionsPicker;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HumAndTempActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View>, SingleOptionsPicker.OnPickerOptionsClickListener {
    private RelativeLayout rlHumtem0;
    private LinearLayout llHumtem1;
    private TextView tvHighTem;
    private TextView tvLowTem;
    private TextView tvHighHum;
    private TextView tvLowHum;
    private TextView tvTempContent;
    private TextView tvHumContent;
    private TextView tvTempStatus;
    private TextView tvHumStatus;
    private ImageView ivBack;
    private ImageView ivRefresh;
    private RelativeLayout rlHightemp;
    private RelativeLayout rlLowtemp;
    private RelativeLayout rlHighHum;
    private RelativeLayout rlLowhum;
    /**
     * Spins the refresh icon; it is created once and reused, and its listener is replaced on each
     * start.
     */
    private ObjectAnimator mObjectAnimator;
    private long mCurrentPlayTime;
    /**
     * Length of one full turn in milliseconds; with a repeat count of 3 the icon turns four times,
     * 4 × 600 = 2400 ms, unless cancelled sooner.
     */
    public static int rotationTime = 600;
    private ProPresenter presenter;
    private ImageView ivSetHumTemp;
    private ArrayList<PickData> options1Items = new ArrayList<>();
    private SingleOptionsPicker optionsPicker;

    /**
     * Picker value lists, rebuilt each time their row is tapped; onOptionsSelect indexes into
     * whichever list the current type names.
     */
    List<String> listHighTems = new ArrayList<>();
    List<String> listLowTems = new ArrayList<>();
    List<String> listHighHums = new ArrayList<>();
    List<String> listLowHums = new ArrayList<>();
    //type:1 highTems 2 lowTems 3 highHums 4 lowHums
    private int type;
    /**
     * True while the settings panel is visible; the back key, the title-bar button and the poll
     * all check it.
     */
    private boolean setTempHum = false;
    /**
     * True while the refresh animation runs, so back and finish paths know to cancel it.
     */
    private boolean ifop = false;
    /**
     * Set by the success and failure events, then read when the spin ends to decide whether to
     * show the success toast.
     */
    private boolean refreshSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * -1 when the launching intent carries no "isAdmin" extra; administrator events later switch
     * it to 1 or 0.
     */
    private int isAdmin = -1;

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        isAdmin = intent.getIntExtra("isAdmin", -1);

    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_humandtemp;
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // The presenter is only ever told to fetch or set values; its results come back as
        // EventBus events handled below.
        presenter = new ProPresenter();



        rlHumtem0 = findViewById(R.id.rl_humtem0);
        llHumtem1 = findViewById(R.id.ll_humtem1);
        tvHighTem = findViewById(R.id.tv_humtem_hightemp_value);
        tvLowTem = findViewById(R.id.tv_humtem_lowtemp_value);
        tvHighHum = findViewById(R.id.tv_humtem_highhum_value);
        tvLowHum = findViewById(R.id.tv_humtem_lowhum_value);
        ivBack = findViewById(R.id.iv_humtem_back);
        ivRefresh = findViewById(R.id.iv_humtem_refresh);
        rlHightemp = findViewById(R.id.rl_humtem_hightemp);
        rlLowtemp = findViewById(R.id.rl_humtem_lowtemp);
        rlHighHum = findViewById(R.id.rl_humtem_highhum);
        rlLowhum = findViewById(R.id.rl_humtem_lowhum);
        tvTempContent = findViewById(R.id.tv_humtem_tempContent0);
        tvHumContent = findViewById(R.id.tv_humtem_humContent0);
        tvTempStatus = findViewById(R.id.tv_humtem_tempstatus0);
        tvHumStatus = findViewById(R.id.tv_humtem_humstatus0);
        // The screen always opens on the reading panel, with the settings panel hidden.
        rlHumtem0.setVisibility(View.VISIBLE);
        llHumtem1.setVisibility(View.GONE);
        ivSetHumTemp = findViewById(R.id.iv_humtem_alarmsetting);
        // In the settings panel the title bar's view at index 3 returns to the reading panel and
        // hides the bar; on the reading panel it closes the activity.
        mTitleBar.getTextView(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setTempHum) {
                    rlHumtem0.setVisibility(View.VISIBLE);
                    llHumtem1.setVisibility(View.GONE);
                    setTempHum = false;
                    mTitleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
                    mTitleBar.setTitleMainText("Temp and humidity settings");
                } else {
                    finish();
                }
            }
        });
        // Starts the periodic poll; onDestroy disposes it.
        actionRefresh();
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // The title bar stays hidden on the reading panel and is shown only when the settings
        // panel opens.
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    //处理显示温湿度相关内容
    private void dealHumTempDisplay() {
        // Values from 0 up to but not including 10 get a space on each side, so a reading of 5
        // shows as " 5.0 ". Other temperatures are shown bare, and other humidities get a trailing
        // space.
        if (temperature < 10 && temperature >= 0) {
            tvTempContent.setText(" " + temperature + " ");
        } else {
            tvTempContent.setText(String.valueOf(temperature));
        }
        if (humidity < 10 && humidity >= 0) {
            tvHumContent.setText(" " + humidity+ " ");
        } else {
            tvHumContent.setText(humidity + " ");
        }
        // The bounds are the last reported thresholds, and the comparisons are strict, so a value
        // equal to a bound counts as Normal. With min 20 and max 23, a reading of 23.0 is Normal
        // and 23.5 is High temp.
        if (temperature < temperatureMin) {
            tvTempContent.setTextColor(ApplicationContext.getColor(R.color.lowhumtemp));
            tvTempStatus.setText("Low temp");
        } else if (temperature > temperatureMax) {
            tvTempContent.setTextColor(ApplicationContext.getColor(R.color.highhumtemp));
            tvTempStatus.setText("High temp");
        } else {
            tvTempContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
            tvTempStatus.setText("Normal");
        }
        if (humidity < humidityMin) {
            tvHumContent.setTextColor(ApplicationContext.getColor(R.color.lowhumtemp));
            tvHumStatus.setText("Low humidity");
        } else if (humidity > humidityMax) {
            tvHumContent.setTextColor(ApplicationContext.getColor(R.color.highhumtemp));
            tvHumStatus.setText("High humidity");
        } else {
            tvHumContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
            tvHumStatus.setText("Normal");
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // setAnimation must run before the first refresh tap, because stopAnimation and
        // startAnimation both use the animator it builds.
        RxClickUtils.setOnClickListeners(this, ivSetHumTemp, ivBack, ivRefresh, rlHightemp, rlLowtemp, rlHighHum, rlLowhum);
        setAnimation();
    }

    @Override
    public void onClick(View view) {
        // Opening the settings panel passes three gates in order: the device's log status must be
        // 1, this user must be an administrator, and the last report must have allow equal to 1.
        // Each failure shows its own one-button dialog.
        if (view == ivSetHumTemp) {
            if (GenInnerUsersModel.getInstance().getProInfo(null).getLogStatus() == 1) {
                if (isAdmin == 1) {
                    if (allow == 1) {
                        mTitleBar.setStatusBarLightMode(true).setVisibility(View.VISIBLE);
                        rlHumtem0.setVisibility(View.GONE);
                        llHumtem1.setVisibility(View.VISIBLE);
                        setTempHum = true;
                    } else {
                        DialogManager.get(HumAndTempActivity.this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.humTemp_nopermission_sethumtemp),
                                null, ApplicationContext.getString(R.string.dialpad_ok));
                    }
                } else {
                    DialogManager.get(HumAndTempActivity.this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.humTemp_noadmin_sethumtemp),
                            null, ApplicationContext.getString(R.string.dialpad_ok));
                }
            } else {
                DialogManager.get(HumAndTempActivity.this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.humTemp_padoffline),
                        null, ApplicationContext.getString(R.string.dialpad_ok));
            }

        } else if (view == rlHightemp) {
            listHighTems.clear();
            // Builds 201 strings from "-100.0" to "100.0", so index i stands for i − 100 degrees;
            // for example, index 120 is "20.0".
            for (int i = -100; i < 101; i++) {
                listHighTems.add(i + ".0");
            }
            type = 1;
            // The label's current text is passed as the preselected value. type records which row
            // opened the picker so that onOptionsSelect reads the matching list.
            optionsPicker = SingleOptionsPicker.openOptionsPicker(this,
                    listHighTems, "High temp (℃)", tvHighTem.getText().toString(), this,type);
        } else if (view == rlLowtemp) {
            listLowTems.clear();
            for (int i = -100; i < 101; i++) {
                listLowTems.add(i + ".0");
            }
            type = 2;
            optionsPicker = SingleOptionsPicker.openOptionsPicker(this,
                    listLowTems, "Low temp (℃)", tvLowTem.getText().toString(), this,type);
        } else if (view == rlHighHum) {
            listHighHums.clear();
            // Humidity lists hold 101 strings, "0.0" to "100.0", so index i is i percent.
            for (int i = 0; i < 101; i++) {
                listHighHums.add(i + ".0");
            }
            type = 3;
            optionsPicker = SingleOptionsPicker.openOptionsPicker(this,
                    listHighHums, "High humidity (%)", tvHighHum.getText().toString(), this,type);

        } else if (view == rlLowhum) {
            listLowHums.clear();
            for (int i = 0; i < 101; i++) {
                listLowHums.add(i + ".0");
            }
            type = 4;
            optionsPicker = SingleOptionsPicker.openOptionsPicker(this,
                    listLowHums, "Low humidity (%)", tvLowHum.getText().toString(), this, type);
        } else if (view == ivBack) {
            if (ifop) {
                stopAnimation();
            }
            finish();
        } else if (view == ivRefresh) {
            // A refresh only happens while bound. It fetches with mode 0, starts the spin and
            // disables the icon until the animation listener re-enables it.
            if (UserManager.getInstance().isBind()) {
                presenter.getHumTempFromPad(PreferencesUtils.getString("pad_mac", null), 0);
                actionOrStopAnim();
                ivRefresh.setClickable(false);
            }
        }
    }


    @Override
    public void onOptionsSelect(int options1, int option2, int options3, View v) {
        // Each case parses the opposite bound from its label after stripping the unit. For
        // example, if the low label reads "20.0℃" and high index 120 ("20.0") is chosen, then 20.0
        // >= 20.0 and the choice is rejected. A rejection returns early and leaves the picker
        // open.
        switch (type) {
            case 1:
                if (Float.parseFloat(tvLowTem.getText().toString().trim().replace("℃", "")) >= Float.parseFloat(listHighTems.get(options1))) {
                    ToastUtils.show("High temperature must be higher than low temperature.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
                tvHighTem.setText(listHighTems.get(options1) + "℃");
                setTemperatureMax = Float.parseFloat(listHighTems.get(options1));
                // Every accepted change resends all four thresholds together with allow and ring.
                // The three untouched values come from the set* fields: the last report, or the
                // defaults if no report has arrived.
                presenter.temperaTureAndHumiditySet(PreferencesUtils.getString("pad_mac", null), setTemperatureMax,
                        setTemperatureMin, setHumidityMax, setHumidityMin, allow, ring);
                if (null != optionsPicker) {
                    optionsPicker.dismiss();
                }
                break;
            case 2:
                // Low temperature must be strictly below the current high label; an equal value is
                // rejected.
                if (Float.parseFloat(tvHighTem.getText().toString().trim().replace("℃", "")) <= Float.parseFloat(listLowTems.get(options1))) {
                    ToastUtils.show("Low temperature must be less than high temperature.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }

                tvLowTem.setText(listLowTems.get(options1) + "℃");
                setTemperatureMin = Float.parseFloat(listLowTems.get(options1));
                presenter.temperaTureAndHumiditySet(PreferencesUtils.getString("pad_mac", null), setTemperatureMax,
                        setTemperatureMin, setHumidityMax, setHumidityMin, allow, ring);
                if (null != optionsPicker) {
                    optionsPicker.dismiss();
                }
                break;
            case 3:
                // Humidity labels end in "%", which is stripped before parsing; otherwise the
                // check mirrors the temperature case.
                if (Float.parseFloat(tvLowHum.getText().toString().trim().replace("%", "")) >= Float.parseFloat(listHighHums.get(options1))) {
                    ToastUtils.show("High humidity must be higher than low humidity.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
                tvHighHum.setText(listHighHums.get(options1) + "%");
                setHumidityMax = Float.parseFloat(listHighHums.get(options1));
                presenter.temperaTureAndHumiditySet(PreferencesUtils.getString("pad_mac", null), setTemperatureMax,
                        setTemperatureMin, setHumidityMax, setHumidityMin, allow, ring);
                if (null != optionsPicker) {
                    optionsPicker.dismiss();
                }
                break;
            case 4:
                if (Float.parseFloat(tvHighHum.getText().toString().trim().replace("%", "")) <= Float.parseFloat(listLowHums.get(options1))) {
                    ToastUtils.show("Low humidity must be less than high humidity.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
                tvLowHum.setText(listLowHums.get(options1) + "%");
                setHumidityMin = Float.parseFloat(listLowHums.get(options1));
                presenter.temperaTureAndHumiditySet(PreferencesUtils.getString("pad_mac", null), setTemperatureMax,
                        setTemperatureMin, setHumidityMax, setHumidityMin, allow, ring);
                if (null != optionsPicker) {
                    optionsPicker.dismiss();
                }
                break;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen either leaves, if the device is no longer bound, or fetches
        // fresh data with mode 1.
        if (!UserManager.getInstance().isBind()) {
            if (ifop) {
                stopAnimation();
            }
            finish();
        } else {
            presenter.getHumTempFromPad(PreferencesUtils.getString("pad_mac", null), 1);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key closes the settings panel before it closes the activity, the same as
            // the title-bar button. The key is reported as not consumed in both branches.
            if (setTempHum) {
                rlHumtem0.setVisibility(View.VISIBLE);
                llHumtem1.setVisibility(View.GONE);
                mTitleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
                setTempHum = false;
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void setAnimation() {
        // Only the first call creates the animator. startAnimation calls this again before each
        // run, so removeAllListeners keeps end listeners from piling up.
        if (mObjectAnimator == null) {
            mObjectAnimator = ObjectAnimator.ofFloat(ivRefresh, "rotation", 0f, 360f);
        }
        mObjectAnimator.setDuration(rotationTime);
        mObjectAnimator.setInterpolator(new LinearInterpolator());
        mObjectAnimator.setRepeatCount(3);
        mObjectAnimator.removeAllListeners();
        mObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ifop = false;
                ivRefresh.setClickable(true);
                if (refreshSuccess && GenInnerUsersModel.getInstance().getProInfo(null).getLogStatus() == 1)
                    ToastUtils.show("Refresh successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    private void stopAnimation() {
        mObjectAnimator.cancel();
    }

    private void startAnimation() {
        setAnimation();
        mObjectAnimator.start();
    }

    /**
     * Toggles the spin: a call while it runs cancels it, and otherwise it starts.
     */
    private void actionOrStopAnim() {
        if (ifop) {
            stopAnimation();
            ifop = false;
        } else {
            startAnimation();
            ifop = true;
        }
    }

    /**
     * Runs on the main thread for any posted object; only TempHumidityModel and the listed string
     * events are acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventResp(Object object) {
        if (object instanceof TempHumidityModel) {
            if (object != null) {
                TempHumidityModel tempHumidityModel = (TempHumidityModel) object;
                if (tempHumidityModel != null) {
                    // Logs the previous values before they are overwritten by the report.
                    Log.e(HumAndTempActivity.this.getClass().getSimpleName(), temperatureMax + "___" + temperatureMin + "___" + humidityMax + "___" +
                            humidityMin + "___" + temperature + "___" + humidity+ "___" +allow+ "___" +ring);

                    temperatureMax = tempHumidityModel.getData().getTemperatureMax();
                    temperatureMin = tempHumidityModel.getData().getTemperatureMin();
                    humidityMax = tempHumidityModel.getData().getHumidityMax();
                    humidityMin = tempHumidityModel.getData().getHumidityMin();
                    temperature = tempHumidityModel.getData().getTemperature();
                    humidity = tempHumidityModel.getData().getHumidity();
                    allow = tempHumidityModel.getData().getAllow();
                    ring = tempHumidityModel.getData().getRing();

                    // The editable copies restart from the device's limits on every report, so
                    // unsent picker state never outlives the next poll.
                    setTemperatureMax = temperatureMax;
                    setTemperatureMin = temperatureMin;
                    setHumidityMax = humidityMax;
                    setHumidityMin = humidityMin;

                    // Float concatenation gives strings like "23.0℃", matching the picker entries
                    // minus the unit, so preselection and the bound checks in onOptionsSelect can
                    // parse them.
                    tvHighTem.setText(setTemperatureMax + "℃");
                    tvLowTem.setText(setTemperatureMin + "℃");
                    tvHighHum.setText(setHumidityMax + "%");
                    tvLowHum.setText(setHumidityMin + "%");
                    dealHumTempDisplay();
                }

            }
        } else if (object instanceof String) {
            String result = (String) object;
            switch (result) {
                // refreshSuccess is cleared, so a spin ending after this shows no success toast.
                case "EVENT_GETHUMTEMPDATA_FAIL":
                    refreshSuccess = false;
                    DialogManager.get(HumAndTempActivity.this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.humTemp_networkerror),
                            null, ApplicationContext.getString(R.string.dialpad_ok));
                    // Readings are zeroed, and the colour and status are then forced to white and
                    // Normal, because dealHumTempDisplay alone would flag 0 as out of range
                    // whenever the thresholds exclude it.
                    temperature = 0;
                    humidity = 0;
                    dealHumTempDisplay();
                    tvTempContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
                    tvHumContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
                    tvHumStatus.setText("Normal");
                    tvTempStatus.setText("Normal");
                    break;
                case "EVENT_PAD_OFFLINE":
                    DialogManager.get(HumAndTempActivity.this, OneOptionDialog.class).showInfo(ApplicationContext.getString(R.string.humTemp_padoffline),
                            null, ApplicationContext.getString(R.string.dialpad_ok));
                    temperature = 0;
                    humidity = 0;
                    dealHumTempDisplay();
                    tvTempContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
                    tvHumContent.setTextColor(ApplicationContext.getColor(R.color.color_ffffff));
                    tvHumStatus.setText("Normal");
                    tvTempStatus.setText("Normal");
                    break;
                // These events update isAdmin, which the settings gate checks on the next tap.
                case "EVENT_CANCEL_ADMINISTRATOR":
                    isAdmin = 0;
                    break;
                case "EVENT_BECOME_ADMINISTRATOR":
                    isAdmin = 1;
                    break;
                // The toast still waits for the spin to end, so it appears only if this event
                // arrives first.
                case "EVENT_GETHUMTEMPDATA_SUCCESS":
                    refreshSuccess = true;
                    break;
            }
        }
    }

    /**
     * Sticky, so the last posted AIMEventMessage is delivered as soon as the activity registers.
     * Event 10009 carries a custom protocol; only protocol type 2060 triggers a fetch, with mode
     * 2.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handerEventMessage(final AIMEventMessage msg) {
        switch (msg.getEvent()) {
            //代表收到自定义或者其他协议数据
            case 10009:
                AIMCustomProtocol acProtocol = AIMEventHelper.parseReportCustomProtocol(msg);
                if (acProtocol != null) {
                    int type = acProtocol.getType();
                    if (type == 2060) {
                        presenter.getHumTempFromPad(PreferencesUtils.getString("pad_mac", null), 2);
                    }
                }
                break;
        }
    }

    private Disposable mDisposable;

    /**
     * Any earlier subscription is disposed first so that only one poll runs. The first tick comes
     * 10 seconds after start, then every 10 seconds on the main thread; each tick fetches with
     * mode 2 only while bound and while the settings panel is closed.
     */
    private void actionRefresh() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = Observable.interval(10 * 1000, 10 * 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                //每隔10 秒  查询一次
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (UserManager.getInstance().isBind()) {
                            if (!setTempHum) {
                                presenter.getHumTempFromPad(PreferencesUtils.getString("pad_mac", null), 2);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops the interval, so no fetches are issued after the activity is gone.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Last values reported by the device; only eventResp writes them, and dealHumTempDisplay
     * compares against them.
     */
    private float temperatureMax;
    private float temperatureMin;
    private float humidityMax;
    private float humidityMin;
    private float temperature = 0;
    private float humidity = 0;
    private int allow;
    private int ring;

    /**
     * Starting thresholds sent with a change if no report has arrived yet; each report overwrites
     * them.
     */
    private float setTemperatureMax = 23;
    private float setTemperatureMin = 20;
    private float setHumidityMax = 60;
    private float setHumidityMin = 0;
}
