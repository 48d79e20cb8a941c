/*
 * Screen showing the internal call history between the signed-in user and one other user,
 * identified by the uuid extra. initView looks up the other user, fills in name and status, and
 * builds the list adapter, fetching the signed-in user from the sign service along the way.
 * onResume then loads the logs through InnerCallLogDaoManager off the main thread each time the
 * screen returns. The shared list lst holds the last loaded logs, feeds the adapter and decides
 * whether the delete screen may open. The call button hands both users to InnernalControlImp.
 */
package com.bravolin.internalcall.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.InnerCallLog;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.adapter.InnerCallLogAdapter;
import com.bravolin.internalcall.manager.InnerCallLogDaoManager;
import com.bravolin.internalcall.model.GenInnerUsersModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class InnerCallLogActivity extends BaseTitleActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Extra key for the other user's uuid; the delete screen is started with the same key.
     */
    public static final String USER_UUID = "user_uuid";
    private static final String TAG = "InnerCallLogActivity";
    private RecyclerView mCallLogRecyView;
    private InnerCallLogAdapter mRecyAdapter;
    private UserEntity mCallerUserEntity, mMyUserEntity = null;
    private TextView mUserName, mUserStatus;
    private ImageView mDelCallLog;
    private Button mMakeCall;
    /**
     * Loaded logs. Each load clears and refills this list rather than replacing it, and it is what
     * setCallLogs receives.
     */
    private List<InnerCallLog> lst = new ArrayList<>();
    /**
     * Uuid of the other user from the launch intent, 0 when absent; it is reused as the extra for
     * the delete screen.
     */
    private int uuid = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_inner_call_log;
    }

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        // If no user matches the uuid, the screen finishes before any view or the adapter is set,
        // which also makes onResume skip loading.
        uuid = getIntent().getIntExtra(USER_UUID, 0);
        mCallerUserEntity = GenInnerUsersModel.getInstance().getInfo(uuid);
        if (mCallerUserEntity == null) {
            finish();
            return;
        }
        mUserName = findViewById(R.id.tv_inner_call_log_name);
        mUserStatus = findViewById(R.id.tv_inner_call_log_status);
        mDelCallLog = findViewById(R.id.iv_inner_del_callLog);
        mMakeCall = findViewById(R.id.but_call_inner);
        mUserName.setText(mCallerUserEntity.getUsername());
        // Status must be set after the views are found, since it touches mUserStatus and
        // mMakeCall.
        setUserStatus();
        initRecyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is loaded unless both entities and the adapter are set. mMyUserEntity is set only
        // in initRecyView, and only when the sign service is found.
        if (mMyUserEntity == null || mCallerUserEntity == null || mRecyAdapter == null) {
            return;
        }
        Log.e(TAG, "getCallLogs() mUserId=" + mMyUserEntity.getUserId() + " ;callUserId=" + mCallerUserEntity.getUserId());
        // Loading here, not in initView, refreshes the list whenever the screen comes back, for
        // example after the delete screen.
        getCallLog(mMyUserEntity.getUserId(), mCallerUserEntity.getUserId());
    }

    private void initRecyView() {
        try {
            mCallLogRecyView = findViewById(R.id.recy_view_inner_user);
            mCallLogRecyView.setLayoutManager(new LinearLayoutManager(this));
            // If the service is absent, mMyUserEntity stays null. The adapter line then throws,
            // the catch closes the screen.
            SignArouterService service = ARouter.getInstance().navigation(SignArouterService.class);
            if (service != null) {
                mMyUserEntity = service.getUserEntity();
            }
            mRecyAdapter = new InnerCallLogAdapter(this, mMyUserEntity.getUserId(), mCallerUserEntity.getPhoto(), mMyUserEntity.getPhoto());
            mRecyAdapter.setItemLongClick(this);
            mCallLogRecyView.setAdapter(mRecyAdapter);
            // Scrolls to the last item of the adapter as built; the real logs arrive later in
            // getCallLog, which scrolls again.
            mCallLogRecyView.scrollToPosition(mRecyAdapter.getItemCount() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Maps the other user's account, login and call status to the status text and the call button.
     * The button is enabled first and only disabled for busy or logged-out states. Account type 2
     * hides the status. Login status 0 shows offline and 2 shows logged out. For login status 1
     * the call status decides: 0 online, 1 internal call, 2 external call, 4 tablet busy, and any
     * other value, such as 3, falls back to online with the button enabled. Any other login status
     * leaves the text as laid out.
     */
    private void setUserStatus() {
        mMakeCall.setEnabled(true);
        if (mCallerUserEntity != null) {
            if (2 == mCallerUserEntity.getAccType()) {
                mUserStatus.setVisibility(View.GONE);
                mUserStatus.setText("");
            } else {
                if (mCallerUserEntity.getLogStatus() == 0) {
                    mUserStatus.setVisibility(View.VISIBLE);
                    mUserStatus.setText(R.string.user_status_offline);
                } else if (1 == mCallerUserEntity.getLogStatus()) {
                    if (mCallerUserEntity.getCallStatus() == 0) {
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.user_status_online);
                    } else if (mCallerUserEntity.getCallStatus() == 1) {
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.internal_calling);
                        mMakeCall.setEnabled(false);
                    } else if (mCallerUserEntity.getCallStatus() == 2) {
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.external_calling);
                        mMakeCall.setEnabled(false);
                    } else if (mCallerUserEntity.getCallStatus() == 4) {
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.tablet_is_busy);
                        mMakeCall.setEnabled(false);
                    } else {
                        mUserStatus.setVisibility(View.VISIBLE);
                        mUserStatus.setText(R.string.user_status_online);
                    }
                } else if (2 == mCallerUserEntity.getLogStatus()) {
                    mUserStatus.setVisibility(View.VISIBLE);
                    mUserStatus.setText(R.string.user_status_logout);
                    mMakeCall.setEnabled(false);
                }
            }
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.but_inner_call_log_back).setOnClickListener(this);
        mMakeCall.setOnClickListener(this);
        mDelCallLog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.but_inner_call_log_back == id) {
            onBackPressed();
        } else if (R.id.but_call_inner == id) {
            // Both users must be known; mMyUserEntity stays null when the sign service was
            // missing.
            if (mMyUserEntity != null && mCallerUserEntity != null) {
                InnernalControlImp.getInstance().makeInnerCall(this, mMyUserEntity, mCallerUserEntity);
            }
        } else if (R.id.iv_inner_del_callLog == id) {
            // The delete screen opens only when the last load found logs.
            if (lst != null && lst.size() > 0) {
                startActivity(new Intent(this, InternalDelCallLogActivity.class).putExtra(USER_UUID, uuid));
            }
        }
    }

    @SuppressLint("CheckResult")
    private void getCallLog(int FromUuid, int ToUuid) {
        if (Build.VERSION.SDK_INT > 23 &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        Observable.create((ObservableOnSubscribe<List<InnerCallLog>>) e -> e.onNext(InnerCallLogDaoManager.getInstance().getCallLogs(FromUuid, ToUuid)))
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<InnerCallLog>>() {
                    @Override
                    public void accept(List<InnerCallLog> callLogs) throws Exception {
                        // Clearing first means an empty or null result ends with an empty list in
                        // the adapter and the delete icon hidden.
                        lst.clear();
                        if (callLogs != null && callLogs.size() > 0) {
                            lst.addAll(callLogs);
                            if(lst!=null && lst.size()>0){
                                mRecyAdapter.setCallLogs(lst);
                                mDelCallLog.setVisibility(View.VISIBLE);
                                // Scrolls to the newest entry at the last index; with 5 logs that
                                // is position 4.
                                mCallLogRecyView.smoothScrollToPosition(lst.size()-1);
                            }else{
                                mDelCallLog.setVisibility(View.GONE);
                            }
                            mRecyAdapter.notifyDataSetChanged();
                        } else {
                            Log.e(TAG, "lst.size()=" + lst.size());
                            mRecyAdapter.setCallLogs(lst);
                            mRecyAdapter.notifyDataSetChanged();
                            mDelCallLog.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        // The title bar is hidden; the layout's own back button handles navigation.
        titleBarView.setStatusBarLightMode(true).setVisibility(View.GONE);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long clicks on list items unconsumed, so default handling still
        // runs.
        return false;
    }
}
