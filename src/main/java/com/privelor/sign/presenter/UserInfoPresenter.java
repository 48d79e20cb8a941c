/*
 * Holds the profile fields edited on the user-info screen and uploads them as one multipart form,
 * with or without a photo file. The setters fill the fields first; updateUserById then reads them
 * and sends the form through a Retrofit Call with its own callback. Only after an HTTP success
 * does it copy the same values onto UserManager's user and update that user in UserDao. It then
 * posts "20026" and either routes to the device manager screen when isRegister is true, or toasts
 * and finishes the activity.
 */
package com.privelor.sign.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.sign.db.UserDao;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.service.MobileSignService;
import com.bravolin.base.R;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.date.TimeFormatter;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoPresenter {
    /**
     * 性别
     */
    private int sex;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 出生日期
     */
    private String birthday;
    private Activity activity;
    private MobileSignService signService;
    /**
     * Local path of a newly picked photo; when it is empty or null, no file is uploaded and the
     * stored photo value is kept.
     */
    private String filePath;
    /**
     * 照片
     */
    private String photo;
    private String phone;
    private File file;
    private UserDao userDao;
    /**
     * False by default, so after a successful save the activity finishes unless setRegister(true)
     * was called.
     */
    private boolean isRegister = false;


    public UserInfoPresenter(Activity activity) {
        this.activity = activity;
        signService = RetrofitManager.getInstance().createService(MobileSignService.class);
        userDao = new UserDao();
    }


    public void updateUserById() {
        // The loading dialog is dismissed on each exit path of both callbacks below.
        DialogManager.get(activity, MiniLoadingDialog.class).showLoading("",null);
        MultipartBody body;
        if (!TextUtils.isEmpty(getFilePath())) {
            file = new File(getFilePath());
            // The birthday is reformatted with TimeFormatter before sending, the same conversion
            // setUserInfo applies to the local copy.
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("userId",String.valueOf(UserManager.getUser().getUserId()))
                    .addFormDataPart("username", getUserName())
                    .addFormDataPart("sex", String.valueOf(getSex()))
                    .addFormDataPart("birthday", TimeFormatter.DateStrToString(getBirthday(), TimeFormatter.getDateFormat()))
                    .addFormDataPart("appTypeId", "1")
                    .addFormDataPart("folder", "images")
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                    .build();
        } else {
            body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("userId", String.valueOf(UserManager.getUser().getUserId()))
                    .addFormDataPart("username", getUserName())
                    .addFormDataPart("sex", String.valueOf(getSex()))
                    .addFormDataPart("birthday", TimeFormatter.DateStrToString(getBirthday(), TimeFormatter.getDateFormat()))
                    .addFormDataPart("appTypeId", "1")
                    .addFormDataPart("folder", "images")
                    .addFormDataPart("file", "")
                    .build();

        }
        signService.updateUserById(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-2xx status arrives in onResponse but is treated as a failure, and no local
                // data changes.
                if (!response.isSuccessful()) {
                    DialogManager.dismissOnly(activity, MiniLoadingDialog.class);
                    ToastUtils.show("Modification failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    return;
                }
                // Local state is updated only after the server accepts the form, so a failed
                // upload leaves UserManager and the database unchanged.
                setUserInfo();
                userDao.update(UserManager.getUser());
                DialogManager.dismissOnly(activity, MiniLoadingDialog.class);
                EventBus.getDefault().post("20026");
                // After a first registration the flow continues to the device manager route
                // instead of closing this screen.
                if (isRegister()){
                    ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.DeviceManagerActivity")
                            .navigation();
                }else {
                    ToastUtils.show("Modified Successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    activity.finish();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DialogManager.dismissOnly(activity, MiniLoadingDialog.class);
                // Timeouts and connection errors get their own messages; any other throwable gets
                // the generic failure toast.
                if (t instanceof SocketTimeoutException) {
                    ToastUtils.show(ApplicationContext.getString(R.string.server_response_timeout),
                            ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                } else if (t instanceof ConnectException) {
                    ToastUtils.show(ApplicationContext.getString(R.string.network_connect_error),
                            ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                } else {
                    ToastUtils.show("Modification failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }
            }
        });


    }

    private void setUserInfo() {
        // The photo becomes the local file path when a new file was sent; otherwise the existing
        // photo value is written back unchanged.
        UserManager.getUser().setPhoto(TextUtils.isEmpty(getFilePath()) ? UserManager.getUser().getPhoto() : getFilePath());
        UserManager.getUser().setUsername(getUserName());
        UserManager.getUser().setSex(getSex());
        UserManager.getUser().setBirthday(TimeFormatter.DateStrToString(getBirthday(), TimeFormatter.getDateFormat()));

    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    public int getYear() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR);
    }


    public int getMonth() {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so one is added; January gives 0 + 1 = 1.
        return c.get(Calendar.MONTH) + 1;
    }


    public int getDay() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.DAY_OF_MONTH);
    }



    /**
     * 是否第一次注册
     * @return true为是 false 为否
     */
    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean register) {
        isRegister = register;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        // Empty or null input stores today's date in the formatter's date format; any other input
        // is converted by stringToDateStr.
        this.birthday = TextUtils.isEmpty(birthday)?TimeFormatter.getCurrentTime(TimeFormatter.getDateFormat()): TimeFormatter.stringToDateStr(birthday, TimeFormatter.getDateFormat());
    }

    public void setBirthdayFormat(String birthday) {
        // Stores the string exactly as given, with no conversion, so it must already be in the
        // form that updateUserById and setUserInfo reformat.
        this.birthday = birthday;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }


}
