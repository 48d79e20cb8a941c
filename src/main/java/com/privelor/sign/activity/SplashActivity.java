/*
 * Shows a splash screen with no title bar, waits briefly, asks for a fixed set of runtime
 * permissions and then decides where the user goes next. initView starts a one-shot RxJava timer
 * chained with RxPermissions, and when it emits, navigationActivity reads stored preferences and
 * the local user record. It then either opens sign-in or starts a relogin check. The check's
 * outcome arrives later as a sticky EventBus string in handleEventMessage. That handler uses the
 * thisCheck flag and the cached userInfo, both set by navigationActivity, to open the home,
 * phone-check or sign-in screen.
 */
package com.privelor.sign.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.init.UserInit;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SplashActivity extends BaseTitleActivity {

    //等待时间
    private static int SPLASH_TIME;
    /**
     * Kept so onDestroy can dispose the timer and permission chain if the activity goes away
     * before it emits.
     */
    private Disposable mDisposable = null;
    // 权限
    private final String[] INIT_PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO
            , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // The splash layout is shown with the title bar fully hidden.
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    public boolean isEventBusEnable() {
        // Must stay true for handleEventMessage to receive the relogin status strings.
        return true;
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mDisposable) {
            mDisposable.dispose();
        }
    }

    /**
     * Timer delay in milliseconds; because SPLASH_TIME is static it starts at 0 and stays 300 for
     * later instances once initView has set it.
     */
    private int getTimeOutNumber() {
        return SPLASH_TIME;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // When the reflected push flag is set and a home activity is already open, the splash
        // closes at once; otherwise that case only shortens the delay to 300 ms.
        boolean isReciverFcmMsg = getFcmGetMsgStatus();
        if (isReciverFcmMsg) {
            boolean contain = AppManager.hasThisAct("HomeActivity");
            if (contain) {
                finish();
                return;
            }
            SPLASH_TIME = 300;
        }
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity instance
        // ensure requests every permission in INIT_PERMISSIONS and emits one Boolean telling
        // whether all were granted; the value is ignored, so navigation runs whether or not they
        // were granted.
        mDisposable = Observable.timer(getTimeOutNumber(), TimeUnit.MILLISECONDS)
                .compose(rxPermissions.ensure(INIT_PERMISSIONS))
                .compose(bindToLifecycle())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        //判断手机是否已登录
                        navigationActivity();
                    }
                });
    }


    //判断是否有HomeActivity
    private boolean hasHomeAct() {
        // Scans the app's activity stack for a class whose simple name contains "HomeActivity";
        // any exception while scanning yields false.
        int flag = 0;
        try {
            for (Activity activity : AppStackUtils.getInstance().getStack()) {
                String actName = activity.getClass().getSimpleName();
                if (actName.contains("HomeActivity")) {
                    flag++;
                    break;
                }
            }
            return (flag > 0) ? true : false;
        } catch (Exception e) {

        }
        return false;
    }


    /**
     * True only after a relogin check was started for a non-null type-0 user; most event cases act
     * only while it is set and clear it after navigating, so a repeated sticky event does not
     * navigate twice.
     */
    private boolean thisCheck;

    private void navigationActivity() {
        // Defaults to true, so when nothing has been stored the user is sent to sign-in.
        boolean isExit = PreferencesUtils.getBoolean("isExit", true);
        if (isExit) {
            startActivity(SignActivity.class);
            finish();
        } else {
            // With no stored id the default 0 is looked up as "0"; a null result also leads to
            // sign-in.
            int user_id = PreferencesUtils.getInt("user_id", 0);
            userInfo = new UserDao().quertByID(String.valueOf(user_id));
            if (userInfo != null) {
                // Only account type 0 goes through the relogin check; any other type goes straight
                // to sign-in.
                if (userInfo.getAccType() == 0) {
                    setAppBackOrForeState(false, 0L);
                    UserInit.checkSingleRelog(userInfo.getCountryCode(), userInfo.getPhone(), userInfo.getPassword());
                    thisCheck = true;
                } else {
                    startActivity(SignActivity.class);
                    finish();
                }
            } else {
                startActivity(SignActivity.class);
                finish();
            }
        }
    }

    /**
     * Sticky delivery means a status posted before this activity registered is still handed to it
     * after registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(String status) {
        // Strings matching none of the cases leave state at -1, which matches no branch below, so
        // the event is ignored.
        int state = -1;
        switch (status) {
            case "40016":
                state = 1;
                break;
            case "LOGIN_WITHOUT_DIALOG":
                state = 3;
                break;
            case "20014":
                state = 0;
                break;
            case "20025":
                state = 2;
                break;
            case "SINGLELOGIN_WHEN_CHECK":
                state = 4;
                break;
        }
        switch (state) {
            case 0:
                if (thisCheck) {
                    ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity").navigation(this);
                    finish();
                    thisCheck = false;
                }
                break;
            case 1:
                // Unlike the other cases this does not check thisCheck and takes the phone data
                // from UserManager, not from userInfo.
                Bundle bundle = new Bundle();
                bundle.putString("country_code", UserManager.getUser().getCountryCode());
                bundle.putString("account_phone", UserManager.getUser().getPhone());
                startActivity(PhoneCheckActivity.class, bundle);
                finish();
                break;
            case 2:
                if (thisCheck) {
                    startActivity(SignActivity.class);
                    finish();
                    thisCheck = false;
                }
                break;
            case 3:
                if (thisCheck) {
                    // Starts a full login with the stored credentials plus the current Wi-Fi SSID
                    // and BSSID; thisCheck stays set so a later status can still navigate.
                    UserInit.handleLogin(userInfo.getCountryCode(), userInfo.getPhone(), userInfo.getPassword(), DeviceUtils.getSSID(this), DeviceUtils.getWifiBSSID(this));
                }
                break;
            case 4:
                if (thisCheck) {
                    // Passes deviceLoginState 1 and the stored phone, country code and password to
                    // the home screen.
                    ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity").withInt("deviceLoginState", 1).withString("phone", userInfo.getPhone()).withString("countryCode", userInfo.getCountryCode()).withString("password", userInfo.getPassword()).navigation(this);
                    finish();
                    thisCheck = false;
                }
                break;
        }
    }


    private UserInfo userInfo;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads a public boolean field by name through reflection; each of the three caught exceptions
     * makes the method return false.
     */
    private boolean getFcmGetMsgStatus() {
        try {
            Class clz = Class.forName("com.privelor.go7.push.MyFirebaseMessagingService");
            Field field = clz.getField("isFirebaseMsgGet");
            final Boolean state = field.getBoolean(clz);
            return state;
        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }


}
