/*
 * Lets the signed-in user edit their profile: display name, gender, birthday and portrait photo.
 * initData copies the current user's values into a UserInfoPresenter, which then holds the
 * editable state. initView fills the views from it and sets up the title bar according to whether
 * the screen was opened during registration. Listeners write each change back to the presenter,
 * and a chosen photo is shrunk on a background AsyncTask whose resulting path is stored in the
 * presenter. The confirm button validates the name and birthday before asking the presenter to
 * save.
 */
package com.privelor.sign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.UserInfoPresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.dialog.MiniLoadingDialog;
import com.bravolin.base.common.view.pickers.picker.DatePicker;
import com.bravolin.base.common.view.pickers.picker.DateTimePicker;
import com.bravolin.base.common.widget.ActionSheetDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.photopicker.PhotoPicker;
import com.jakewharton.rxbinding2.widget.RxCompoundButton;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.List;

/**
 * Registered route string that lets other modules open this screen through ARouter.
 */
@Route(path = "/Sign/com.privelor.sign.activity.UserInfoActivity")
public class UserInfoActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {

    private RadioButton rb_gender_male;
    private RadioButton rb_gender_female;
    private TextView tv_user_birthday;

    private LinearLayout ll_user_portrait;
    private ImageView iv_user_header;
    private EditText et_user_name;
    private ImageView iv_user_name_edit;
    private ImageView iv_user_name_delete;
    private TextView tv_user_phone;
    private TextView tv_user_sure;

    /**
     * Created on the first birthday tap and reused afterwards.
     */
    private DatePicker picker;
    private UserInfoPresenter presenter;
    /**
     * Camera file path from the last camera result.
     */
    private String resultPhotos;

    @Override
    public int getContentLayout() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // initView reads every field from the presenter, so it must be created and filled here
        // first.
        presenter = new UserInfoPresenter(this);
        presenter.setUserName(UserManager.getUser().getUsername());
        presenter.setPhone(UserManager.getUser().getPhone());
        presenter.setSex(UserManager.getUser().getSex());
        presenter.setBirthday(UserManager.getUser().getBirthday());
        presenter.setPhoto(UserManager.getUser().getPhoto());
        // Registration mode comes from the "whether_to_register" boolean in the bundle passed to
        // this method.
        presenter.setRegister(savedInstanceState.getBoolean("whether_to_register"));
    }

    @Override
    public void initView(final Bundle savedInstanceState, View contentView) {
        ll_user_portrait = findViewById(R.id.ll_user_portrait);
        iv_user_header = findViewById(R.id.iv_user_header);
        et_user_name = findViewById(R.id.et_user_name);
        iv_user_name_edit = findViewById(R.id.iv_user_name_edit);
        iv_user_name_delete = findViewById(R.id.iv_user_name_delete);
        tv_user_phone = findViewById(R.id.tv_user_phone);
        rb_gender_male = findViewById(R.id.rb_gender_male);
        rb_gender_female = findViewById(R.id.rb_gender_female);
        tv_user_birthday = findViewById(R.id.tv_user_birthday);
        tv_user_sure = findViewById(R.id.tv_user_sure);

        // 是否注册
        if (presenter.isRegister()) {
            // In registration mode the back arrow is hidden and a skip text opens the device
            // manager screen instead.
            mTitleBar.setRightText(ApplicationContext.getString(R.string.sign_skip));
            mTitleBar.setLeftVisible(false);
            mTitleBar.setOnRightTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.DeviceManagerActivity").navigation();
                }
            });
        } else {
            mTitleBar.setLeftVisible(true);
            mTitleBar.setRightVisible(false);
        }
        // 头像
        if (!TextUtils.isEmpty(presenter.getPhoto())) {
            // Loads the photo path from UserManager, the same value the presenter was filled with,
            // into a circular image.
            ImageUtils.getInstance().setImageCircle(this, UserManager.getUser().getPhoto(), iv_user_header);
        }
        // 用户名
        et_user_name.setText(presenter.getUserName());
        if (!TextUtils.isEmpty(presenter.getUserName())) {
            // Puts the cursor after the last character of the prefilled name.
            et_user_name.setSelection(presenter.getUserName().length());
        }
        // 手机号
        tv_user_phone.setText(UserManager.getUser().getPhone());
        // 性别
        if (presenter.getSex() == 1) {
            rb_gender_male.setChecked(true);
            rb_gender_female.setChecked(false);
        } else {
            rb_gender_male.setChecked(false);
            rb_gender_female.setChecked(true);
        }
        // 生日
        tv_user_birthday.setText(presenter.getBirthday());
    }

    @Override
    protected void initListener() {
        super.initListener();
        // skip(1) drops the emission RxTextView makes on subscribe, so the prefilled name does not
        // run this. An empty trimmed name hides the delete icon, disables confirm and leaves the
        // presenter's previous name in place. A non-empty name is stored untrimmed.
        RxTextView.textChanges(et_user_name).skip(1).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (TextUtils.isEmpty(getUserName())) {
                    iv_user_name_delete.setVisibility(View.INVISIBLE);
                    tv_user_sure.setEnabled(false);
                } else {
                    iv_user_name_delete.setVisibility(View.VISIBLE);
                    presenter.setUserName(charSequence.toString());
                    tv_user_sure.setEnabled(true);
                }
            }
        });
        // Sends clicks on these four views to onClick.
        RxClickUtils.setOnClickListeners(this, ll_user_portrait, tv_user_sure, tv_user_birthday, iv_user_name_delete);
        // Only the male button is observed: checked gives sex 1, unchecked gives 0. checkedChanges
        // also emits the current state on subscribe, so a stored sex of 2 shows female and becomes
        // 0 in the presenter.
        RxCompoundButton.checkedChanges(rb_gender_male).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                presenter.setSex(aBoolean ? 1 : 0);
            }
        });
        // Makes the field focusable on touch; returning false leaves the EditText to handle the
        // touch as usual.
        et_user_name.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_user_name.setFocusable(true);
                et_user_name.setFocusableInTouchMode(true);
                return false;
            }
        });

        // On gaining focus the edit icon is replaced by the delete icon.
        et_user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_user_name_edit.setVisibility(View.GONE);
                    iv_user_name_delete.setVisibility(View.VISIBLE);
                }
            }
        });

        // Focuses the name field and opens the soft keyboard; any exception from the keyboard call
        // is ignored.
        iv_user_name_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_user_name.requestFocus();
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_user_name, 0);
                } catch (Exception e) {

                }
            }
        });
        mTitleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setRightTextColor(ApplicationContext.getColor(R.color.c1));
        titleBar.setTitleMainText(ApplicationContext.getString(R.string.sign_profile));
        titleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c5));
    }


    @Override
    public void onClick(View view) {
        // Offers camera capture without cropping, or gallery pick of one photo without a camera
        // tile or preview; both results come back through onActivityResult.
        if (view == ll_user_portrait) {
            ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder();
            actionSheetDialog.addSheetItem(ApplicationContext.getString(R.string.take_photo), ApplicationContext.getColor(R.color.c5), new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int position) {
                    PhotoPicker.builder()
                            .setOpenCamera(true)
                            .setCrop(false)
                            .start(UserInfoActivity.this);
                }
            }).addSheetItem(ApplicationContext.getString(R.string.select_photo), ApplicationContext.getColor(R.color.c5), new ActionSheetDialog.OnSheetItemClickListener() {
                @Override
                public void onClick(int position) {
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(false)
                            .setPreviewEnabled(false)
                            .start(UserInfoActivity.this);
                }
            }).setCancelTextColor(ApplicationContext.getColor(R.color.c1));
            actionSheetDialog.show();
        } else if (view == tv_user_sure) {
            // Nothing is saved unless isCheck passes.
            if (isCheck()) {
                presenter.updateUserById();
            }
        } else if (view == tv_user_birthday) {
            if (picker == null) {
                picker = new DatePicker(this);
            }
            picker.setCanLoop(false);
            picker.setWheelModeEnable(true);
            // Selectable dates run from 1900-01-01 to 31 December of presenter.getYear(), starting
            // on the presenter's current year, month and day.
            picker.setRangeStart(1900, 1, 1);
            picker.setRangeEnd(presenter.getYear(), 12, 31);
            picker.setSelectedItem(presenter.getYear(), presenter.getMonth(), presenter.getDay());
            picker.setWeightEnable(true);
            // Blank labels for the year, month and day wheels.
            picker.setLabel("", "", "");
            picker.setOnDismissListener(new DateTimePicker.onDismiss() {
                @Override
                public void onDismissPicked(String year, String month, String day) {
                    // The picked parts are joined with hyphens, for example "1990", "05", "17"
                    // becomes "1990-05-17", both on screen and in the presenter.
                    tv_user_birthday.setText(String.format("%s-%s-%s", year, month, day));
                    presenter.setBirthdayFormat(String.format("%s-%s-%s", year, month, day));
                }
            });
            picker.show();
        } else if (view == iv_user_name_delete) {
            // Clearing the text fires the name watcher, which hides the delete icon and disables
            // confirm.
            et_user_name.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 carries a single camera path; requests 233 and 666 carry a list of selected
        // photos, of which only the first is used.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                if (data != null) {
                    resultPhotos = data.getStringExtra("CAMEAR_PATH");
                    //创建异步线程
                    compressPic(resultPhotos);
                }
            } else if (requestCode == 233 || requestCode == 666) {
                List<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                if (!CheckUtils.isEmpty(selectedPhotos)) {
                    compressPic(selectedPhotos.get(0));
                }
            }

        }
    }

    /**
     * Each call starts a new AsyncTask for one path.
     */
    private void compressPic(String string) {
        CompressPicAsycTask compressPicAsycTask = new CompressPicAsycTask();
        compressPicAsycTask.execute(string);
    }

    /**
     * Shows a loading dialog, resizes the image off the main thread, then stores and displays the
     * result and closes the dialog.
     */
    class CompressPicAsycTask extends AsyncTask<String, String, String> {
        /**
         * Kept so onPostExecute can fall back to the unprocessed file.
         */
        private String originPath = null;

        @Override
        protected String doInBackground(String... strings) {
            String path = null;
            originPath = strings[0];
            try {
                // An IOException leaves path null, and onPostExecute then uses originPath instead.
                path = ImageUtils.getInstance().revitionImageSize(UserInfoActivity.this, strings[0], 640, 480);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return path;
        }

        @Override
        protected void onPreExecute() {
            DialogManager.get(UserInfoActivity.this, MiniLoadingDialog.class).showLoading("Just a moment", null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String filePath) {
            if (filePath != null) {
                // A null result means resizing failed, so the presenter keeps the original picture
                // path.
                presenter.setFilePath(filePath);
            } else {
                presenter.setFilePath(originPath);
            }
            ImageUtils.getInstance().setImageCircle(UserInfoActivity.this, presenter.getFilePath(), iv_user_header);
            DialogManager.get(UserInfoActivity.this, MiniLoadingDialog.class).dismiss();
            super.onPostExecute(filePath);
        }
    }

    /**
     * Trimmed, so a name of only spaces counts as empty.
     */
    private String getUserName() {
        return et_user_name.getText().toString().trim();
    }

    /**
     * An empty name fails without a message; a name longer than 20 characters, for example 21,
     * shows a centred toast and fails. The presenter's birthday is turned into a number through
     * TimeFormatter and compared with the current time in milliseconds; a date after now shows a
     * toast and fails.
     */
    private boolean isCheck() {
        if (TextUtils.isEmpty(getUserName())) {
            return false;
        }
        if (getUserName().length() < 1 || getUserName().length() > 20) {
            ToastUtils.show(ApplicationContext.getString(R.string.nickname_tips), ToastUtils.getBuilder().setGravity(0x00000011));
            return false;
        }
        long selectedDate = Long.valueOf(TimeFormatter.DateStrToString(presenter.getBirthday(), TimeFormatter.getDateFormat()));
        if (selectedDate > TimeFormatter.getCurrentDate().getTime()) {
            ToastUtils.show(ApplicationContext.getString(R.string.date_setting_is_invalid), ToastUtils.getBuilder().setGravity(0x00000011));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // In registration mode the back press is ignored and the screen stays open.
        if (!presenter.isRegister()) {
            super.onBackPressed();
        }
    }
}
