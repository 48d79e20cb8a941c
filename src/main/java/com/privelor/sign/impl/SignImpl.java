/*
 * Implements SignArouterService and is registered with ARouter under a fixed path, so other
 * modules reach this module's user handling through that service. Device login, device
 * registration and logout are Retrofit calls, and their outcomes are posted as string codes on the
 * default EventBus rather than returned. The user record is kept in three places that this class
 * updates together: the in-memory user in UserManager, the local UserDao table, and the active id
 * saved in preferences under "user_id". init must run before any method that touches userDao,
 * because the field is assigned only there.
 */
package com.privelor.sign.impl;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.privelor.sign.R;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.entity.RespUserInfo;
import com.privelor.sign.entity.UserInfo;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.CountryCodePresenter;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.service.ProSignService;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.UserEntity;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.HttpException;

@Route(path = "/Sign/com.privelor.sign.impl.SignImpl")
public class SignImpl implements SignArouterService {
    /**
     * Stays null until init runs; proLogin and proRegister callbacks, guest lookups in
     * getUserEntity, updateUser and insertUser all depend on it.
     */
    private UserDao userDao;

    /**
     * 登录pro
     */
    @Override
    public void proLogin(String macAddress) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("macAddress", macAddress);
        // appTypeId "1" and sysType 0 are fixed values; proRegister sends the same pair.
        params.put("appTypeId", "1");
        params.put("sysType", 0);

        // No lifecycle binding is composed here, unlike logOut, so the callbacks run without being
        // tied to any screen.
        TransformerHelper.switchSchedulers(
                RetrofitManager.getInstance().
                        createService(ProSignService.class).
                        proLoginUp(params)).subscribe(new BaseObserver<RespUserInfo>() {
            @Override
            public void onSuccess(RespUserInfo data) {
                // The relation pro id is forced to -1 before saving; getUserEntity maps only null
                // to 0, so this -1 comes back out unchanged.
                data.getUser().setRelationProId(-1);
                // The user is saved to the table first, then made the in-memory user, then its id
                // is stored under user_id, which getUserEntity reads back whenever the manager
                // reports guest.
                userDao.replace(data.getUser());
                UserManager.getInstance().setUserInfo(data.getUser());
                PreferencesUtils.putInt("user_id", data.getUser().getUserId());
                // Listeners tell outcomes apart by these codes: 20000 for login success, 20001 for
                // failure.
                EventBus.getDefault().post("20000");
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failure reported by the server drops the session to guest before posting
                // 20001.
                UserManager.getInstance().setUserToGuest();
                EventBus.getDefault().post("20001");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Only timeouts and connection failures fall back to guest and post 20001; any
                // other error gets only the base observer's handling.
                if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                    UserManager.getInstance().setUserToGuest();
                    EventBus.getDefault().post("20001");
                }
            }
        });
    }

    @Override
    public void logOut(Activity activity,int userId) {
        // The cast needs the caller to pass an RxAppCompatActivity; any other Activity throws
        // ClassCastException.
        RxAppCompatActivity rxAppCompatActivity = (RxAppCompatActivity) activity;
        Map<String, Object> param = new HashMap<>(1);
        param.put("userId", userId);
        // bindUntilEvent(PAUSE) ends the subscription when the activity pauses, so neither
        // callback runs after that point.
        TransformerHelper.switchSchedulers(RetrofitManager.getInstance().
                createService(MobileSignService.class).logOut(param))
                .compose(rxAppCompatActivity.bindUntilEvent(ActivityEvent.PAUSE))
                .subscribe(new LoadingObserver<Object>(activity, ApplicationContext.getString(R.string.please_wait), true) {
                    @Override
                    public void onSuccess(Object result) {
                        EventBus.getDefault().post("20020");
                        // After posting 20020, the isExit flag is set; neither UserManager nor the
                        // local table is changed here.
                        PreferencesUtils.putBoolean("isExit", true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // After the base error handling, the MiniLoadingDialog shown for this
                        // activity is closed.
                        DialogManager.dismissOnly(activity, MiniLoadingDialog.class);
                    }
                });
    }

    @Override
    public UserEntity getUserEntity() {
        UserInfo userInfo;
        // A guest reloads the last saved user from the table, using the id stored under user_id (0
        // when none was saved); otherwise the in-memory user is used.
        if(UserManager.getInstance().isGuest()){
            int userId = PreferencesUtils.getInt("user_id",0);
            // The id is turned into a string for the lookup, so 42 becomes "42".
            userInfo = userDao.quertByID(String.valueOf(userId));
        }else {
            userInfo = UserManager.getUser();
        }

        // Copies the fields one by one into the shared UserEntity; the arguments must stay in the
        // constructor's order, and a null relation pro id becomes 0.
        UserEntity userEntity = new UserEntity(
                userInfo.getUserId(),
                userInfo.getUsername(),
                userInfo.getPassword(),
                userInfo.getPhone(),
                userInfo.getMacAddress(),
                userInfo.getEmail(),
                userInfo.getSex(),
                userInfo.getBirthday(),
                userInfo.getPhoto(),
                userInfo.getAccType(),
                userInfo.getCountryCode(),
                userInfo.getImConnect(),
                userInfo.getLogStatus(),
                userInfo.getCreateTime(),
                userInfo.getAppTypeId(),
                userInfo.getCallStatus(),
                userInfo.getToken(),
                userInfo.getPhoneModel(),
                userInfo.getRelationProId() == null ? 0 : userInfo.getRelationProId(),
                userInfo.getBssId(),
                userInfo.getSsId()
        );
        return userEntity;
    }

    @Override
    public void updateUser(UserEntity userEntity) {
        // Builds a UserInfo from the same fields in the same order; the relation pro id is passed
        // through without the null check used in getUserEntity.
        UserInfo userInfo = new UserInfo(
                userEntity.getUserId(),
                userEntity.getUsername(),
                userEntity.getPassword(),
                userEntity.getPhone(),
                userEntity.getMacAddress(),
                userEntity.getEmail(),
                userEntity.getSex(),
                userEntity.getBirthday(),
                userEntity.getPhoto(),
                userEntity.getAccType(),
                userEntity.getCountryCode(),
                userEntity.getImConnect(),
                userEntity.getLogStatus(),
                userEntity.getCreateTime(),
                userEntity.getAppTypeId(),
                userEntity.getCallStatus(),
                userEntity.getToken(),
                userEntity.getPhoneModel(),
                userEntity.getRelationProId(),
                userEntity.getBssId(),
                userEntity.getSsId()

        );

        // The in-memory user is set first, then the existing row is updated; insertUser does the
        // same but inserts a new row.
        UserManager.getInstance().setUserInfo(userInfo);
        userDao.update(userInfo);
    }

    @Override
    public void insertUser(UserEntity userEntity) {
        UserInfo userInfo = new UserInfo(
                userEntity.getUserId(),
                userEntity.getUsername(),
                userEntity.getPassword(),
                userEntity.getPhone(),
                userEntity.getMacAddress(),
                userEntity.getEmail(),
                userEntity.getSex(),
                userEntity.getBirthday(),
                userEntity.getPhoto(),
                userEntity.getAccType(),
                userEntity.getCountryCode(),
                userEntity.getImConnect(),
                userEntity.getLogStatus(),
                userEntity.getCreateTime(),
                userEntity.getAppTypeId(),
                userEntity.getCallStatus(),
                userEntity.getToken(),
                userEntity.getPhoneModel(),
                userEntity.getRelationProId(),
                userEntity.getBssId(),
                userEntity.getSsId()
        );

        UserManager.getInstance().setUserInfo(userInfo);
        userDao.insert(userInfo);
    }

    @Override
    public void init(Context context) {
        // The only place userDao is created; the context argument is not used.
        userDao = new UserDao();
    }

    /**
     * 注册pro设备
     */
    @Override
    public void proRegister(String macAddress, String proNum, String proVersion, String sysVersion, String firmwareSysVersion, String adminPwdSwitch, String activationTime) {
        Map<String, Object> params = new HashMap<>(10);
        params.put("macAddress", macAddress);
        params.put("proNum", proNum);
        params.put("proVersion", proVersion);
        // The sysVersion argument is sent under the key proSysVersion; every other key matches its
        // parameter name.
        params.put("proSysVersion", sysVersion);
        params.put("firmwareSysVersion", firmwareSysVersion);
        params.put("adminPwdSwitch", adminPwdSwitch);
        params.put("activationTime", activationTime);
        params.put("appTypeId", "1");
        params.put("sysType", 0);

        TransformerHelper.switchSchedulers(
                RetrofitManager.getInstance().
                        createService(ProSignService.class).
                        registerEqui(params)).subscribe(new BaseObserver<RespUserInfo>() {
            @Override
            public void onSuccess(RespUserInfo data) {
                // Follows the same save sequence as proLogin, but success posts 20010.
                data.getUser().setRelationProId(-1);
                userDao.replace(data.getUser());
                UserManager.getInstance().setUserInfo(data.getUser());
                PreferencesUtils.putInt("user_id", data.getUser().getUserId());
                EventBus.getDefault().post("20010");
            }

            @Override
            public void onFailure(int code, String msg) {
                // Unlike proLogin, a failure does not switch to guest; it only posts 20011.
                EventBus.getDefault().post("20011");
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // HTTP error statuses and connection failures post 20024; timeouts post nothing
                // here, unlike in proLogin.
                if (e instanceof HttpException || e instanceof ConnectException) {
                    EventBus.getDefault().post("20024");
                }
            }
        });
    }

    /**
     * 判断是否为游客
     */
    @Override
    public boolean isGuest() {
        return UserManager.getInstance().isGuest();
    }

    /**
     * 获取当前地区的国家
     */
    @Override
    public String getLocaleCountry() {
        // A new presenter is built on every call and looked up by the default locale's two-letter
        // country code.
        CountryCodePresenter presenter = new CountryCodePresenter();
        presenter.findByCode(Locale.getDefault().getCountry());
        // Formats the result as name(+dialing code); for example, English name Canada with dialing
        // code 1 gives "Canada(+1)".
        String country = String.format("%s(+%s)",presenter.getCountryInfo().getEnName(),presenter.getCountryInfo().getDialingCode());
        return country;
    }
}
