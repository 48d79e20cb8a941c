/*
 * Shows the profile of one internal-call user and lets the signed-in user call them or open their
 * call log. initData reads an integer id from the launching intent and looks the user up in
 * GenInnerUsersModel, closing the screen if no entry exists. initView then fills the avatar, name,
 * account, sex, date and id label from that entity, so it depends on the entity initData loaded.
 * It also fetches the signed-in user through the router service. onClick routes the three buttons:
 * back, place an inner call from the signed-in user to the shown user, or open
 * InnerCallLogActivity for the shown user.
 */
package com.bravolin.internalcall.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ImageUtils;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.bean.RespBindNumber;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.presenter.IInnerUsersServices;

import java.util.HashMap;
import java.util.Map;

/**
 * The title bar is hidden in setTitleBar, so the layout's own back button is the only back control
 * handled here.
 */
public class UserAndHandsetInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String TAG = UserAndHandsetInfoActivity.class.getSimpleName();
    /**
     * The same key is read in initData and written when opening InnerCallLogActivity, so both
     * screens identify the user the same way.
     */
    public static final String USER_UUID = "user_uuid";
    private TextView mtvId;
    private TextView mtvAccount;
    private TextView mtvSex;
    private Button mBtnCallInner;
    /**
     * The user being displayed, who is also the one called by makeInnerCall.
     */
    private UserEntity mCallerUserEntity = null;
    /**
     * The signed-in user from SignArouterService; it stays null when that service cannot be found,
     * which makes the call button do nothing.
     */
    private UserEntity mMyUserEntity = null;
    private TextView mtvBirthDay;
    private TextView mtvName;
    private ImageView mImgHead;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_user_handset_info;
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // A missing extra gives 0, which is looked up like any other id.
        int  user_uuid = intent.getIntExtra(USER_UUID, 0);
        this.mCallerUserEntity  = GenInnerUsersModel.getInstance().getInfo(user_uuid);
        if (null == this.mCallerUserEntity) {
            finish();
        }

    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mImgHead = findViewById(R.id.img_head_icon);
        // Account type 2 always shows the fixed handset icon; other types load the photo as a
        // circle, with default_icon passed for both fallback images.
        if (mCallerUserEntity.getAccType() != 2) {
            ImageUtils.getInstance().setImageWithCircle(this,
                    mCallerUserEntity.getPhoto(), mImgHead,
                    R.mipmap.default_icon,
                    R.mipmap.default_icon);
        } else {
            ImageUtils.getInstance().setImageCircle(this, R.mipmap.handset_icon, mImgHead);
        }

        mtvName = findViewById(R.id.tv_head_name);
        mtvName.setText(mCallerUserEntity.getUsername());

        this.mtvAccount = findViewById(R.id.tv_account_val);
        this.mtvSex     = findViewById(R.id.tv_sex_val);
        // Only account type 0 shows a phone number and a sex, where sex 0 means female and any
        // other value male; other types show the username and a blank sex.
        if (mCallerUserEntity.getAccType() == 0) { //人
            this.mtvAccount.setText(String.valueOf(mCallerUserEntity.getPhone()));
            if (mCallerUserEntity.getSex() == 0) {
                this.mtvSex.setText(R.string.user_headset_info_female);
            } else {
                this.mtvSex.setText(R.string.user_headset_info_male);
            }
        } else {
            this.mtvAccount.setText(mCallerUserEntity.getUsername());
            this.mtvSex.setText("");
        }

        this.mtvBirthDay = findViewById(R.id.tv_birthday_val);
        Log.i(TAG, mCallerUserEntity.getBirthday() + " " + mCallerUserEntity.getCreateTime());
        // When no birthday is set, the creation time is shown in the same date format instead.
        if (null != mCallerUserEntity.getBirthday()) {
            String timeStr =  TimeFormatter.stringToDateStr(mCallerUserEntity.getBirthday(),
                                    TimeFormatter.getDateFormat());
            this.mtvBirthDay.setText(timeStr);
        } else {
            String timeStr =  TimeFormatter.stringToDateStr(mCallerUserEntity.getCreateTime(),
                                    TimeFormatter.getDateFormat());
            this.mtvBirthDay.setText(timeStr);
        }

        this.mBtnCallInner = findViewById(R.id.but_call_inner);
        // The button is only disabled here and never re-enabled, so it reflects the user's state
        // when the screen was built.
        if (mCallerUserEntity.getCallStatus() == 1
                || mCallerUserEntity.getCallStatus() == 2 ||
                mCallerUserEntity.getLogStatus() == 2) {
            // 拨打中和通话中 不能
            this.mBtnCallInner.setEnabled(false);
        }
        mtvId = findViewById(R.id.tv_head_id);
        // The label is the id string resource followed directly by the relation id, with no
        // separator added.
        String handsetId = getString(R.string.user_headset_info_id)
                            + mCallerUserEntity.getRelationProId();
        mtvId.setText(handsetId);

        // The signed-in user is looked up through the router at runtime rather than passed in the
        // intent.
        SignArouterService signArouterService = ARouter.getInstance().navigation(SignArouterService.class);
        if (null != signArouterService) {
            mMyUserEntity = signArouterService.getUserEntity();
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // All three buttons share the single onClick handler, which tells them apart by view id.
        findViewById(R.id.but_uh_back).setOnClickListener(this);
        findViewById(R.id.but_call_inner).setOnClickListener(this);
        findViewById(R.id.but_call_log).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.but_uh_back == id) {
            onBackPressed();
        } else if(R.id.but_call_inner == id) {
            // Without both users the click is ignored silently, with no message shown.
            if (mCallerUserEntity == null || mMyUserEntity == null)
                return;

            InnernalControlImp.getInstance().makeInnerCall(this, mMyUserEntity, mCallerUserEntity);

        } else if (R.id.but_call_log == id) {
            // NEW_TASK is added to the intent, and the shown user's id is passed under the same
            // USER_UUID key.
            Intent intent = new Intent(this, InnerCallLogActivity.class);
            intent.putExtra(USER_UUID, mCallerUserEntity.getUserId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Asks the server for the user's bound id and rewrites the id label with the reply; the id is
     * sent as a string under "userId" in the request map.
     */
    private void requestUserBindNumber(int userId) {
        final IInnerUsersServices service =
                RetrofitManager.getInstance().createService(IInnerUsersServices.class);
        Map<String, Object> requestBody = new HashMap<>();
        requestBody.put("userId", userId + "");

        TransformerHelper.
                switchSchedulers(service.selectRelationProIdByUserId(requestBody))
                .subscribe(new BaseObserver<RespBindNumber>() {
                    @Override
                    public void onSuccess(RespBindNumber respBindNumber) {
                        // On success the label becomes the id prefix followed by the server's
                        // result value.
                        String id = ApplicationContext.getString(R.string.user_headset_info_id) + respBindNumber.getResult();
                        mtvId.setText(id);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        super.onFailure(errorCode, message);
                        // On failure the label falls back to the prefix followed by "0", after the
                        // base observer has handled the error.
                        String id = getString(R.string.user_headset_info_id) + "0";

                        mtvId.setText(id);
                    }
                });
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setStatusBarLightMode(true).setVisibility(View.GONE);
    }
}
