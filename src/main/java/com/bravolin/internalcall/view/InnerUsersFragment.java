/*
 * Shows the internal-call contact list and acts as the central handler for internal-call
 * signalling while it is alive. requestInfo fills the GenInnerUsersModel singleton in one of two
 * ways: from locally stored handset data when the model is not logged in, or through the presenter
 * for a signed-in, non-guest user. onUpdateView and the two refresh methods then rebuild the whole
 * adapter from that model, filtered by the search text. The sticky EventBus subscriber routes
 * incoming calls to InternalCallInActivity, relays accept, reject and cancel messages between
 * handsets and remote users, and reports this user's call status through updateCalling. The fluent
 * setters must run before initView, because initView and initRecyclerView read the values they
 * store.
 */
package com.bravolin.internalcall.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.manager.AppManager;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.base.library.util.SystemUtils;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.base.library.util.net.NetworkUtils;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.interfere.DeviceInfoArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.R;
import com.bravolin.internalcall.adapter.InnerUserListAdapter;
import com.bravolin.internalcall.bean.InnerCallCustomProtocol;
import com.bravolin.internalcall.bean.RespDevices;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.presenter.IInnerUsersPresenter;
import com.bravolin.internalcall.presenter.IInnerUsersServices;
import com.bravolin.internalcall.presenter.InnerUsersPresenterImpl;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.utils.RingUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with ARouter under this path so other modules can look it up by path. It is both the
 * presenter's view and the swipe-to-refresh listener.
 */
@Route(path = "/InternalCall/InnerUsersFragment", name = "FCInnerUsersFragment")
public class InnerUsersFragment extends BaseFragment
        implements IInnerUsersView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Minimum gap, in milliseconds, between two swipe refreshes that actually reload. For example,
     * after a reload at 0 ms, a swipe at 4000 ms only stops the spinner, while a swipe at 12000 ms
     * reloads again.
     */
    private static final int REFRESH_TIME_NUM = 10000;
    /**
     * Editor for the "CallerInfo" preferences file. It is created in initView, so saveCallerInfo
     * depends on initView having run first.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public void setNotifyTitleAndContent(String titleNotify, String contentNotify) {
        this.titleNotify = titleNotify;
        this.contentNotify = contentNotify;
    }

    String titleNotify;
    String contentNotify;

    /**
     * Called when the title bar's left item is tapped. It is attached only when titleBackVisible
     * is true at the time initView runs.
     */
    private TitleBackBtnOnClickListener clickListener;
    /**
     * 在标题栏显示的文字，如果没有，则显示默认
     */
    private String mTitleText                                 = null;
    /**
     * Banner shown while there is no network. initView, onVisibleChanged and the "20022"/"20023"
     * string events keep its visibility in step with connectivity.
     */
    private LinearLayout                                ll_no_network_hint;
    /**
     * Its text is the filter passed to every model query. Empty text is turned into a null filter,
     * which means no filtering.
     */
    private EditText                                    metSearch;
    /**
     * 内呼用户项目的监听接口
     */
    private IInnerCallARouterService.IInnerUserItemListener mInnerUserItemListener = null;
    /**
     * 内呼用户项目的右边按钮图标ID
     */
    private int                mRightButtonIcon               = -1;
    private RecyclerView                                mInnerUsers;
    private LinearLayout                                ll_inner_search_view;
    private SwipeRefreshLayout                          mSwipeRefresh;
    /**
     * Rebuilt from scratch on every refresh: each refresh clears it, refills it and then notifies
     * it once.
     */
    private InnerUserListAdapter                        mUsersAdapter;
    /**
     * 当前MVP的P对象
     */
    private IInnerUsersPresenter                        mUsersPresenter;
    /**
     * Title bar. Its text comes from mTitleText, or from the default string resource when
     * mTitleText is null.
     */
    private TitleBarView                                tbv_title_bar;
    /**
     * Id of the user whose incoming-call screen was raised most recently. In handleRemoteIncoming,
     * a new call from this same id is not rejected as busy.
     */
    private int isComIngUserId;
    private String isComIngUserPhone;
    /**
     * 当前登录用户服务
     */
    private SignArouterService myUserService      = null;
    /**
     * The signed-in user, reloaded from myUserService in requestInfo, getPreferencesInnerUsers and
     * updateMyUserStatus. Its accType value, 0 or 1, picks the branch taken in each call handler.
     */
    private UserEntity                 mMyUserEntity        = null;
    /**
     * Used to cancel every pending notification before an incoming-call screen is raised.
     */
    private NotificationManager mNotificationManager = null;
    /**
     * Set to true only when a handset call goes to an offline phone, and cleared by recovery.
     * onUpdateView uses it to choose between GenEvent 293 and GenEvent 291.
     */
    private boolean isJudge=false;
    /**
     * Moment, in milliseconds, at which the offline push was sent. The offline-callee-online
     * handler accepts a retry only within 48 s of this time. recovery resets it to 0, which puts
     * every later event outside that window.
     */
    private Long Time=0L;
    /**
     * IM id of the offline callee whose return is being awaited. The offline-callee-online handler
     * looks the user up again by this id.
     */
    private String calledImId="";
    /**
     * Relation id that is sent again with the audio request once the offline callee comes back. -1
     * means nothing is pending.
     */
    private int callerRelationProId=-1;
    /**
     * 内呼悬浮返回按钮不显示
     */
    private boolean titleBackVisible      = false;

    /**
     * 标题内置返回按钮图标
     */
    private int titleBackImageResoureId   = 0;
    /**
     * Guard that lets the "200575" event load the cached list at most once per fragment instance.
     */
    private boolean isGetInnerUsers       = false;

    /**
     * Default row actions. The adapter receives this listener at construction; a listener given
     * through setItemListener is passed to the adapter afterwards. A uuid that is not in the model
     * does nothing.
     */
    private IInnerCallARouterService.IInnerUserItemListener mDefInnerUserItemListener = new IInnerCallARouterService.IInnerUserItemListener() {
        @Override
        public void onItemClick(int uuid) {
            UserEntity calledUserEntity = GenInnerUsersModel.getInstance().getInfo(uuid);
            if (calledUserEntity != null) {
                // Starts an outgoing internal call from the signed-in user to the tapped entry.
                InnernalControlImp.getInstance().makeInnerCall(mContext, mMyUserEntity, calledUserEntity);
            }
        }

        @Override
        public void onRightButtonClick(int uuid) {
            UserEntity userEntity = GenInnerUsersModel.getInstance().getInfo(uuid);
            if (userEntity != null) {
                // Entries whose accType is not 0 open their call log. Entries with accType 0 open
                // the user-and-handset detail screen. Both screens receive the uuid as
                // "user_uuid".
                if (userEntity.getAccType() != 0) {
                    startActivity(new Intent(getContext(), InnerCallLogActivity.class).putExtra("user_uuid", uuid).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    startActivity(new Intent(getContext(), UserAndHandsetInfoActivity.class).putExtra("user_uuid", uuid).
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    };

    /**
     * Handler bound to the looper of the thread that constructs the fragment. The three runnables
     * below run through it, and onDestroy removes them all.
     */
    private Handler  handlerNotify = new Handler();
    private Runnable runnableNotify = new Runnable() {
        @Override
        public void run() {
            // Sends an offline push of type "3" to the user's own IM id, but only while no call
            // screen is on the activity stack.
            if (!hasCallAct()) {
                if (mMyUserEntity != null) {
                    mUsersPresenter.sendOffinePush(mMyUserEntity.getImConnect(), "", "3");
                }
            }
        }
    };

    private Runnable runnableStopRing = new Runnable() {
        @Override
        public void run() {
            // Stops ringing and vibration only when no call screen is open, so a screen that is
            // already showing a call keeps its ring.
            boolean hasCallAct = hasCallAct();
            if (!hasCallAct) {
                RingUtils.getInstance().stopRing();
                RingUtils.getInstance().stopVibrator();
            }
        }
    };

    private Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            // Run with a 100 ms delay by the intranet-online event, so that a burst of those
            // events ends in a single reload.
            requestInfo();
        }
    };

    @Override
    public int getContentLayout() {
        return R.layout.inner_users_fragment_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Frees the adapter's bitmaps and drops any pending runnables, so nothing touches the list
        // after the fragment is destroyed.
        super.onDestroy();
        if (mUsersAdapter != null) {
            mUsersAdapter.recycleBitmap();
        }
        handlerNotify.removeCallbacks(runnableNotify);
        handlerNotify.removeCallbacks(runnableStopRing);
        handlerNotify.removeCallbacks(runnableRefresh);
    }

    /**
     * Chooses a data source by the model's login flag. When it is false, the locally stored device
     * and handset data are shown through refreshLocalDeviceAndUser. When it is true and the user
     * is not a guest, the presenter is asked for users and handsets by user id and accType. A
     * guest or a missing service leads to no reload.
     */
    private void requestInfo() {

        if (!GenInnerUsersModel.getInstance().getLogin()) {
            if (GenInnerUsersModel.getInstance().getLocalProInfo() != null) {
                mMyUserEntity = GenInnerUsersModel.getInstance().getLocalProInfo();
                GenInnerUsersModel.getInstance().setProInfo(mMyUserEntity);
            }

            if (GenInnerUsersModel.getInstance().getmLocalHandset() != null &&
                    GenInnerUsersModel.getInstance().getmLocalHandset().size() > 0) {

                // Clears the handset list before adding the local copy, so repeated offline
                // reloads do not add duplicate rows.
                GenInnerUsersModel.getInstance().clearMlstHandset();

                GenInnerUsersModel.getInstance().addHandsetInfos(GenInnerUsersModel.getInstance().getmLocalHandset());
                // Keeps the current search filter across the reload; an empty box is passed on as
                // null.
                if (metSearch != null && (!TextUtils.isEmpty(metSearch.getText().toString()))) {
                    refreshLocalDeviceAndUser(metSearch.getText().toString());
                } else {
                    refreshLocalDeviceAndUser(null);
                }
            }
        } else if (myUserService != null) {
            Log.i(TAG, "requestInfo() " + myUserService.isGuest() + " mMyUserEntity=" + mMyUserEntity);
            if (!myUserService.isGuest()) {
                mMyUserEntity = myUserService.getUserEntity();
                if (mMyUserEntity != null) {
                    Log.i(TAG, "requestInfo() " + mMyUserEntity.getUserId() + " " + mMyUserEntity.getAccType());
                    // Reloading continues through the presenter, which receives this view at
                    // construction.
                    mUsersPresenter.requesUserAndHandset(mMyUserEntity.getUserId(), mMyUserEntity.getAccType());
                }
            }
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Private preferences file that saveCallerInfo writes the latest incoming caller to.
        preferences=getActivity().getSharedPreferences("CallerInfo", Context.MODE_PRIVATE);
        this.editor=preferences.edit();
        mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Service for the signed-in user, looked up through ARouter. It may be null, and every use
        // checks for that.
        myUserService = (SignArouterService) ARouter.getInstance().
                navigation(SignArouterService.class);
        // The presenter is created with this fragment as its view.
        mUsersPresenter = new InnerUsersPresenterImpl(this);
        tbv_title_bar = view.findViewById(R.id.tbv_title_bar);
        // A title set through setFragmentTitleText takes precedence; otherwise the default title
        // string is shown.
        if (mTitleText != null) {
            tbv_title_bar.setTitleMainText(mTitleText);
        } else {
            tbv_title_bar.setTitleMainText(ApplicationContext.getString(R.string.title_text));
        }
        ll_inner_search_view = view.findViewById(R.id.ll_inner_search_view);
        tbv_title_bar.setBgColor(ApplicationContext.getColor(R.color.c1));
        tbv_title_bar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c11));
        // The back item appears only if setTitleBackBtnImage asked for it. An icon id of 0 keeps
        // the title bar's own left drawable.
        if (titleBackVisible) {
            tbv_title_bar.setLeftVisible(true);
            if (titleBackImageResoureId != 0) {
                tbv_title_bar.setLeftTextDrawable(titleBackImageResoureId);
            }
            tbv_title_bar.setOnLeftTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            });
        } else {
            tbv_title_bar.setLeftVisible(false);
        }
        metSearch = view.findViewById(R.id.edit_search);
        ll_no_network_hint = view.findViewById(R.id.ll_no_network_hint);
        mInnerUsers = view.findViewById(R.id.recy_view_inner_user);
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setColorSchemeColors(ApplicationContext.getColor(R.color.title_backgroup));
        // Runs after the swipe layout has been found, because initRecyclerView also registers this
        // fragment as its refresh listener.
        initRecyclerView();
        // Sets the banner's initial state. The event handler and onVisibleChanged update it later.
        if (NetworkUtils.isNetworkConnected(getActivity())) {
            ll_no_network_hint.setVisibility(View.GONE);
        } else {
            ll_no_network_hint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // RxTextView emits the current text as soon as it is subscribed. skip(1) drops that first
        // value, so only real edits trigger a re-filter.
        RxTextView.textChanges(metSearch).skip(1).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                Log.e(TAG, "refreshDeviceAndUser2");
                refreshDeviceAndUser(charSequence.toString());
            }
        });
        // Tapping the no-network banner opens the network check screen.
        ll_no_network_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goWiFiSetting();
            }
        });
    }

    /**
     * 缓存数据
     */
    private void getPreferencesInnerUsers() {

        // Loads the RespDevices object saved under the model's INNER_USERS key. When nothing is
        // stored, the model and the list stay as they are.
        RespDevices mRespDevices = PreferencesUtils.getObject(GenInnerUsersModel.INNER_USERS, RespDevices.class);
        if (mRespDevices != null) {
            Log.i(TAG, "========getPreferencesInnerUsers()========");
            // Clears the model first, so the cached pro info, users and handsets replace the
            // current data instead of being added to it.
            GenInnerUsersModel.getInstance().clear();
            if (mRespDevices != null && mRespDevices.getProInfo() != null) {
                Log.i(TAG, "  " + mRespDevices.getProInfo().getUsername());
                GenInnerUsersModel.getInstance().setProInfo(mRespDevices.getProInfo());
            }
            if (mRespDevices.getList() != null) {
                Log.i(TAG, "  " + mRespDevices.getList().size());
                GenInnerUsersModel.getInstance().addUserInfos(mRespDevices.getList());
            }
            if (mRespDevices.getNoRopeMachine() != null) {
                List<UserEntity> list = mRespDevices.getNoRopeMachine();
                Log.i(TAG, "  " + list.size());

                // Removes every handset whose password field contains "0". The index steps back
                // after each removal so the next element is not skipped. For example, for [A "10",
                // B "10", C] the loop removes A, then B, and keeps C.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPassword() != null && list.get(i).getPassword().contains("0")) {
                        list.remove(i);
                        i--;
                    }
                }

                GenInnerUsersModel.getInstance().addHandsetInfos(list);
            }

            // Re-reads the signed-in user unless the session is a guest one, so the own-row
            // filtering in the refresh uses the current entity.
            if(myUserService!=null){
                Log.i(TAG,"缓存数据==="+ myUserService.isGuest()+" mMyUserEntity="+mMyUserEntity);
                if (!myUserService.isGuest()) {
                    mMyUserEntity=myUserService.getUserEntity();
                }
            }

            // Passes 0 to onUpdateView, which rebuilds the list from the freshly filled model.
            onUpdateView(0);
        }
    }

    private void goWiFiSetting() {
        Intent intent = new Intent();

        // AccType is added to the intent only when the signed-in user is known.
        if (mMyUserEntity != null)
            intent.putExtra("AccType", mMyUserEntity.getAccType());
        intent.setClass(getActivity(), CheckNetworkTipActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * 更新视图上的内呼用户
     * 根据数据, 更新用户界面
     */
    public void onUpdateView(int code) {
        // Re-filters the list by the current search text, pushes the model's copy of the own user
        // into the service, and then posts GenEvent 293 while an offline callee is awaited, or
        // GenEvent 291 otherwise.
        if (metSearch != null && (!TextUtils.isEmpty(metSearch.getText().toString()))) {
            Log.e(TAG, "refreshDeviceAndUser0");
            refreshDeviceAndUser(metSearch.getText().toString());
        } else {
            Log.e(TAG, "refreshDeviceAndUser1");
            refreshDeviceAndUser(null);
        }
        updateMyUserStatus();
        if(isJudge){
            EventBus.getDefault().post(new GenEvent(293));
        }else {
            EventBus.getDefault().post(new GenEvent(291));
        }
    }

    /**
     * 更新自己用户的状态
     */
    private void updateMyUserStatus() {
        // The model holds the newest server copy of the own user. It is stored through the service
        // and read back, so mMyUserEntity matches what the service now holds. Nothing changes when
        // the model has no entry for the own id.
        if (mMyUserEntity != null) {
            UserEntity myEntity = GenInnerUsersModel.getInstance().getInfo(mMyUserEntity.getUserId());
            Log.i(TAG, "updateMyUserStatus() " + myEntity + " uuid " + mMyUserEntity.getUserId());
            if (myUserService != null && myEntity != null) {
                // 更新本地用户
                myUserService.updateUser(myEntity);

                // 更新当前用户状态
                mMyUserEntity = myUserService.getUserEntity();
            }
        }
    }

    private void initRecyclerView() {
        // The default listener goes into the adapter constructor. The optional custom listener and
        // the icon, which is -1 unless set, come from the fluent setters, so those setters must
        // run before initView.
        mInnerUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        mUsersAdapter = new InnerUserListAdapter(getContext(), mDefInnerUserItemListener);
        if (mInnerUserItemListener != null) {
            mUsersAdapter.setItemListener(mInnerUserItemListener);
        }
        mUsersAdapter.setRightButtonIcon(mRightButtonIcon);
        mInnerUsers.setAdapter(mUsersAdapter);
        mSwipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Offline list: the handsets matching the filter come first, then a header entry with accType
     * -1 and an empty name, then a placeholder entry with accType -2. For example, two matching
     * handsets give four rows.
     */
    private void refreshLocalDeviceAndUser(String numberStr) {
        mUsersAdapter.clearUsers();
        List<UserEntity> mList = GenInnerUsersModel.getInstance().getHandsets(numberStr);
        if (!CheckUtils.isEmpty(mList)) {
            mUsersAdapter.addUsers(mList);
        }
        UserEntity headuser = createNullUserEntity();
        headuser.setAccType(-1);
        headuser.setUsername("");
        mUsersAdapter.addUser(headuser);
        UserEntity nullUser = createNullUserEntity();
        nullUser.setAccType(-2);
        mUsersAdapter.addUser(nullUser);
        // The adapter always gets a non-null string; an empty or null filter is passed as "".
        if (!TextUtils.isEmpty(numberStr)) {
            mUsersAdapter.setNumberStr(numberStr);
        } else {
            mUsersAdapter.setNumberStr("");
        }
        mUsersAdapter.notifyDataSetChanged();
    }


    /**
     * 刷新用户和手机设备
     */
    private void refreshDeviceAndUser(String numberStr) {
        // Builds rows in a fixed order: the device's own pro entry, then the handsets, then a
        // header with a count, then the other inner users. Each source is filtered by numberStr.
        mUsersAdapter.clearUsers();

        UserEntity mProInfo = GenInnerUsersModel.getInstance().getProInfo(numberStr);
        List<UserEntity> mlst = GenInnerUsersModel.getInstance().getHandsets(numberStr);

        List<UserEntity> mlstUsers = GenInnerUsersModel.getInstance().getInnerUsers(numberStr, mMyUserEntity);

        // Only when there is no filter: if all three sources are empty, the search bar is hidden
        // and the method returns with the adapter left empty.
        if (TextUtils.isEmpty(numberStr)) {
            if (mProInfo == null && CheckUtils.isEmpty(mlst) && CheckUtils.isEmpty(mlstUsers)) {
                ll_inner_search_view.setVisibility(View.GONE);

                return;
            } else {
                ll_inner_search_view.setVisibility(View.VISIBLE);
            }
        }

        // The pro entry is listed unless it is the signed-in user.
        if (mProInfo != null && (mMyUserEntity == null || mProInfo.getUserId() != mMyUserEntity.getUserId())) {
            mUsersAdapter.addUser(mProInfo);
        }

        if (!CheckUtils.isEmpty(mlst)) {
            mUsersAdapter.addUsers(mlst);
        }
        if (!CheckUtils.isEmpty(mlstUsers)) {
            UserEntity headuser = createNullUserEntity();
            headuser.setAccType(-1);
            // For an accType 0 user with no filter, the header shows size - 1, because the own
            // entry is removed from the list below. For example, five users including oneself give
            // "4". With a filter, or for other account types, the full size is shown.
            if (mMyUserEntity != null && mMyUserEntity.getAccType() == 0) {
                if (TextUtils.isEmpty(numberStr)) {
                    headuser.setUsername("" + (mlstUsers.size() - 1));
                } else {
                    headuser.setUsername("" + mlstUsers.size());
                }
            } else {
                headuser.setUsername("" + mlstUsers.size());
            }
            mUsersAdapter.addUser(headuser);
            UserEntity nullUser = null;
            // Finds the signed-in user's own entry by userId, so the list does not offer calling
            // oneself.
            for (UserEntity userEntity : mlstUsers) {
                if (mMyUserEntity != null && userEntity.getUserId() == mMyUserEntity.getUserId()) {
                    nullUser = userEntity;
                    break;
                }
            }
            // When no entry matches, nullUser stays null, and remove drops nothing unless the list
            // holds a null element.
            mlstUsers.remove(nullUser);
            // If removing oneself empties the list, a placeholder entry with accType -2 is added.
            // For example, [self] on an accType 0 device gives the header "0" followed by the
            // placeholder.
            if (CheckUtils.isEmpty(mlstUsers)) {
                nullUser = createNullUserEntity();
                nullUser.setAccType(-2);
                mlstUsers.add(nullUser);
            }
            mUsersAdapter.addUsers(mlstUsers);
        } else {
            // No inner users at all: an empty-named header and a placeholder are added, the same
            // pair used by refreshLocalDeviceAndUser.
            UserEntity headuser = createNullUserEntity();
            headuser.setAccType(-1);
            headuser.setUsername("");
            mUsersAdapter.addUser(headuser);
            UserEntity nullUser = createNullUserEntity();
            nullUser.setAccType(-2);
            mUsersAdapter.addUser(nullUser);

        }

        // As in the offline refresh, the adapter is given "" in place of a null or empty filter.
        if (!TextUtils.isEmpty(numberStr)) {
            mUsersAdapter.setNumberStr(numberStr);
        } else {
            mUsersAdapter.setNumberStr("");
        }
        mUsersAdapter.notifyDataSetChanged();
    }

    /**
     * 设置内呼界面的标题文字
     *
     * @param titleText
     * @return
     */
    public InnerUsersFragment setFragmentTitleText(String titleText) {
        this.mTitleText = titleText;
        return this;
    }

    /**
     * Takes effect only if called before initView, because initRecyclerView is where the listener
     * is handed to the adapter.
     */
    public InnerUsersFragment setItemListener(IInnerCallARouterService.IInnerUserItemListener listener) {
        mInnerUserItemListener = listener;
        return this;
    }

    /**
     * Stored and applied to the adapter in initRecyclerView. The default is -1.
     */
    public InnerUsersFragment setRightButtonIcon(int rightIconId) {
        mRightButtonIcon = rightIconId;
        return this;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Sticky,当订阅者想要粘性event的时候，通过配置@Subscribe 注解 sticky = true,这样订阅者不但能收到订阅之后的event,还能收到之前发过的event消息
     **/
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(Object eventMsg) {
        // Receives every sticky event posted on the default bus, including the last one posted
        // before registration. Three payload kinds are handled: an AIMEventMessage whose event is
        // 10009 and which carries a custom protocol, a plain String code, and a GenEvent.
        if (eventMsg instanceof AIMEventMessage) {
            AIMEventMessage myEventMsg = (AIMEventMessage) eventMsg;
            if (myEventMsg.getEvent() == 10009) {
                AIMCustomProtocol myProtocol = AIMEventHelper.parseReportCustomProtocol(myEventMsg);
                Log.i(TAG, "handerEventMessage() " + myProtocol.getType());
                switch (myProtocol.getType()) {
                    case InnerCallCustomProtocol.AIM_TYPE_USER_STATUS_CHANG:
                        requestInfo();
                        break;
                    case InnerCallCustomProtocol.AIM_TYPE_EVENT_USET_INTRANET_ONLINE:
                        // 延迟刷新内呼列表
                        handlerNotify.removeCallbacks(runnableRefresh);
                        handlerNotify.postDelayed(runnableRefresh, 100);
                        break;

                    case InnerCallCustomProtocol.AIM_TYPE_REQUEST_AUDIO_TO_FRIEND:
                        Log.i(TAG, "来电了 "+myProtocol.getRemoteUid()+" "+myProtocol.getParam()+" "+myProtocol.getMyUid());
                        // The caller is found by remote IM uid. The param is turned into a bind id
                        // for the called handset; an empty or non-numeric param becomes -1.
                        UserEntity caller = GenInnerUsersModel.getInstance().getUserEntityByIMuuid(myProtocol.getRemoteUid());
                        UserEntity called = GenInnerUsersModel.getInstance().getHeadsetByBindId(StringToInt(myProtocol.getParam()));

                        // Tells the caller's IM endpoint to stop repeating its request once this
                        // side has received it, and then decides how to present the call.
                        if (myProtocol.getRemoteUid() != null && caller != null && mMyUserEntity != null) {
                            InnerCallCustomProtocol.sendNotifyFriendStopRepeat(mMyUserEntity.getImConnect(), caller.getImConnect());
                        }
                        handleRemoteIncoming(caller, called);
                        break;

                    case InnerCallCustomProtocol.AIM_TYPE_ACCEPT_HANDSET_INNER_CALL: // 手机应答了子机的来电
                        Log.i(TAG, "手机应答了子机的来电 "+myProtocol.getRemoteUid()+" "+myProtocol.getParam()+" "+myProtocol.getMyUid());
                        // Only accType 1 relays the phone's answer to the handset that placed the
                        // call.
                        if (mMyUserEntity.getAccType() == 1) {
                            called = GenInnerUsersModel.getInstance().getUserEntityByIMuuid(myProtocol.getRemoteUid());
                            caller = GenInnerUsersModel.getInstance().getHeadsetByBindId(StringToInt(myProtocol.getParam()));
                            InnerCallCustomProtocol.sendPadLandlineAcceptHandset(called, caller);
                        }
                        break;
                    case InnerCallCustomProtocol.AIM_TYPE_REJECT_AUDIO_BY_FRIEND:  // 手机拒接了子机的来电
                        Log.i(TAG, "手机拒接了子机的来电 "+myProtocol.getRemoteUid()+" "+myProtocol.getParam()+" "+myProtocol.getMyUid());
                        String param = myProtocol.getParam();

                        // Relays the phone's rejection to the calling handset on accType 1.
                        // recovery then runs for every account type and clears any offline-callee
                        // wait.
                        if (mMyUserEntity.getAccType() == 1) {
                            called = GenInnerUsersModel.getInstance().getUserEntityByIMuuid(myProtocol.getRemoteUid());
                            caller = GenInnerUsersModel.getInstance().getHeadsetByBindId(StringToInt(myProtocol.getParam()));
                            InnerCallCustomProtocol.sendPadLandlineRejectHandset(called, caller);
                        }

                        recovery();
                        break;
                    case InnerCallCustomProtocol.AIM_TYPE_CANCEL_AUDIO_FROM_REQUEST: // 对方取消了子机的来电
                        Log.i(TAG, "对方取消 "+myProtocol.getRemoteUid()+" "+myProtocol.getParam()+" "+myProtocol.getMyUid());
                        // Relays the remote cancellation to the handset on accType 1; no waiting
                        // state is cleared here.
                        if (mMyUserEntity.getAccType() == 1) {
                            called = GenInnerUsersModel.getInstance().getUserEntityByIMuuid(myProtocol.getRemoteUid());
                            caller = GenInnerUsersModel.getInstance().getHeadsetByBindId(StringToInt(myProtocol.getParam()));
                            InnerCallCustomProtocol.sendPadLandlineCancelHandset(called, caller);
                        }
                        break;
                    case InnerCallCustomProtocol.AIM_TYPE_PAD_TABLE_STATUS_CHANG:
                        Log.e(TAG, "平板底座发生改变");
                        if (mUsersPresenter != null) {
                            // Queries the dock status again by the MAC address of the device's pro
                            // entry, when that entry exists.
                            if (GenInnerUsersModel.getInstance().getProInfo(null) != null) {
                                mUsersPresenter.selectTableStatusByMac(GenInnerUsersModel.getInstance().getProInfo(null).getMacAddress());
                            }
                        }

                        break;


                    case InnerCallCustomProtocol.AIM_TYPE_EVENT_USET_ONLINE:
                    case InnerCallCustomProtocol.AIM_TYPE_EVENT_USER_OFLINE:
                        // 通知刷新内呼界面数据
                        Log.e(TAG, "handleEventMessage()=====1 myProtocol.getType()=" + myProtocol.getType());
                        requestInfo();
                        break;
                }
            }
        } else if (eventMsg instanceof String) {
            String loginEvent = (String) eventMsg;
            // "20015" and "20016" are matched as substrings. The other codes must match the whole
            // string. Strings this fragment posts itself, such as "update_famcall", match none of
            // these branches.
            if (loginEvent.contains("20015")
                    || loginEvent.contains("20016")) {
                Log.e(TAG, "handleEventMessage()=====2 loginEvent=" + loginEvent);
                // 通知登录成功
                requestInfo();
            } else if (eventMsg.equals("20023")) {
                ll_no_network_hint.setVisibility(View.GONE);
                // 通知wifi恢复
                Log.e(TAG, "handleEventMessage()=====3 20023");
                requestInfo();
            } else if (eventMsg.equals("20022")) {
                ll_no_network_hint.setVisibility(View.VISIBLE);
                // 通知没有网络了
                GenInnerUsersModel.getInstance().setLogin(false);
            } else if (eventMsg.equals("20054")) {
                // 通知刷新内呼列表界面数据
                Log.e(TAG, "通知刷新内呼列表界面数据============4");
                requestInfo();
            } else if (eventMsg.equals("200575")) {
                Log.e(TAG, "通知获取内呼列表缓存数据");
                // Loads the cached list only the first time this event reaches this instance;
                // later deliveries are ignored.
                if (!isGetInnerUsers) {
                    isGetInnerUsers = true;
                    getPreferencesInnerUsers();
                }
            }
        } else if (eventMsg instanceof GenEvent) {
            GenEvent myEventMsg = (GenEvent) eventMsg;
            switch (myEventMsg.getEvent()) {
                case InnerCallCustomProtocol.NOTIF_INNER_CALL_DEVICE_CHANGE:
                    // 处理内呼用户列表数据
                    mUsersPresenter.handleInnerUsers((RespDevices) myEventMsg.getParam());
                    break;
                case InnerCallCustomProtocol.EXTENSION_INNER_CALL_FOR_CALLED_OFFLINE:
                    Log.e("aura", "子机拨打离线手机后，手机重现上线");
                    // The callee is looked up again by the stored IM id. A retry happens only if
                    // the callee is now shown with logStatus 1 and less than 48 000 ms have passed
                    // since the push. For example, 30 s later the request is sent again and the
                    // state is cleared; 50 s later nothing happens and the state is kept.
                    UserEntity offlineUser = GenInnerUsersModel.getInstance().getInfoByImId(calledImId);
                    if(offlineUser!=null){
                        if(offlineUser.getLogStatus()==1){
                            long currentTime=System.currentTimeMillis();
                            if((currentTime-Time)<48*1000){
                                if(mMyUserEntity!=null){
                                    Log.e("aura", "子机拨打离线手机后，手机重现上线,重新发送语音申请成功");
                                    InnerCallCustomProtocol.sendRequestAudioCallMessage(mMyUserEntity.getImConnect(),
                                            offlineUser.getImConnect(),""+callerRelationProId);
                                }
                                recovery();
                            }
                        }
                    }
                    break;
                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_REJECT:
                    Log.i(TAG, "INNER_CALL_HANDSET_PAD_REJECT 无绳子机拒接手机（平板在呼叫通话界面处理）");
                    // Only accType 1 acts. The parsed params are [caller bind id, callee bind id].
                    // When the callee is not this device, the rejection is forwarded to it, and
                    // the device's own call status is then reset to idle on the server.
                    if (mMyUserEntity.getAccType() == 1) {
                        String[] params = InnerCallCustomProtocol.parsePadHandsetParam((String) myEventMsg.getParam());
                        if (params.length >= 2) {
                            UserEntity caller1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[0]));
                            UserEntity called1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[1]));

                            if (caller1 != null && called1 != null && called1.getUserId() != mMyUserEntity.getUserId()) {
                                InnerCallCustomProtocol.sendRejectAudioCallMessage(mMyUserEntity.getImConnect(), called1.getImConnect(), caller1.getRelationProId() + "");
                            }
                        }

                        if (mMyUserEntity != null) {
                            updateCalling(false, mMyUserEntity.getUserId() + "");
                        }

                    }
                    break;

                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_CALL: {
                    // Every parsed step is appended to a debug file through AppendFile. The pair
                    // is passed on even if either entry is null, and handleHandsetIncoming returns
                    // early on accType 1 in that case.
                    String[] params = InnerCallCustomProtocol.parsePadHandsetParam((String) myEventMsg.getParam());
                    AppendFile.outDataFile("子机来电==61010 params=" + Arrays.toString(params) + "\n");
                    if (params.length >= 2) {
                        UserEntity caller = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[0]));
                        UserEntity called = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[1]));

                        if (caller != null && called != null)
                            AppendFile.outDataFile("子机来电==61010 caller=" + caller.getUserId() + " called=" + called.getUserId() + "\n");
                        else
                            AppendFile.outDataFile("子机来电==61010 caller=null或者called=null getLogin " + GenInnerUsersModel.getInstance().getLogin() + "\n");
                        AppendFile.outDataFile("子机来电\n");
                        handleHandsetIncoming(caller, called);
                    }
                    break;
                }

                case 61007: // 子机正在通话中
                    Log.e(TAG, "子机正在通话中");
                    // On accType 1, tells the remote callee that the handset is busy, unless the
                    // callee is this device.
                    if (mMyUserEntity.getAccType() == 1) {
                        String[] params = InnerCallCustomProtocol.parsePadHandsetParam((String) myEventMsg.getParam());
                        if (params.length >= 2) {
                            UserEntity caller1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[0]));
                            UserEntity called1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[1]));
                            if (called1.getUserId() != mMyUserEntity.getUserId()) {
                                InnerCallCustomProtocol.sendHandsetBusyMessage(mMyUserEntity.getImConnect(), called1.getImConnect());
                            }
                        }
                    }
                    break;

                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_ACCEPT:
                    Log.i(TAG, "错误的消息哦 INNER_CALL_PAD_HANDSET_ACCEPT,这里是平板底座要跟手机建立语音申请");
                    // Marks the device as busy on the server, with callStatus "1".
                    if (mMyUserEntity != null && 1 == mMyUserEntity.getAccType()) {
                        updateCalling(true, mMyUserEntity.getUserId() + "");
                    }
                    break;
                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_CANCEL:
                    // On accType 1, forwards the cancellation to a remote callee and resets the
                    // device to idle. recovery runs for every account type.
                    if (mMyUserEntity.getAccType() == 1) {
                        String[] params = InnerCallCustomProtocol.parsePadHandsetParam((String) myEventMsg.getParam());
                        if (params.length >= 2) {
                            UserEntity caller1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[0]));
                            UserEntity called1 = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[1]));
                            if (called1.getUserId() != mMyUserEntity.getUserId()) {
                                InnerCallCustomProtocol.sendCancelAudioCallMessage(mMyUserEntity.getImConnect(), called1.getImConnect(), caller1.getRelationProId() + "");
                            }
                        }

                        if (mMyUserEntity != null) {
                            updateCalling(false, mMyUserEntity.getUserId() + "");
                        }
                    }
                    recovery();
                    break;
                case InnerCallCustomProtocol.INNER_CALL_HANDSET_PAD_HANGUP: {
                    Log.i(TAG, "错误的消息哦 INNER_CALL_HANDSET_PAD_HANGUP,这里是平板底座要断开与手机语音连接");
                    //子机挂断，通知手机结束响铃和显示未接来电
                    String[] params = InnerCallCustomProtocol.parsePadHandsetParam((String) myEventMsg.getParam());
                    if (params.length >= 2) {
                        UserEntity caller = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[0]));
                        UserEntity called = GenInnerUsersModel.getInstance().getInfoByBindId(StringToInt(params[1]));
                        if (mMyUserEntity != null && 1 == mMyUserEntity.getAccType()) {
                            // On accType 1, a remote callee is sent a cancel.
                            if (called.getUserId() != mMyUserEntity.getUserId()) {
                                Log.e("aura", "INNER_CALL_HANDSET_PAD_HANGUP 发送了挂断指令");
                                InnerCallCustomProtocol.sendCancelAudioCallMessage(mMyUserEntity.getImConnect(), called.getImConnect(), caller.getRelationProId() + "");
                            }
                            // If the callee was not reachable, with logStatus 0 or 2, a missed
                            // call of type 3 is recorded. This happens only when the device-info
                            // service is available. For logStatus 0 an offline push of type "6"
                            // carrying the caller's name is also sent.
                            if(called.getLogStatus() == 0 || 2 == called.getLogStatus()){
                             DeviceInfoArouterService mDeviceInfoService=(DeviceInfoArouterService) ARouter.getInstance().
                                                   navigation(DeviceInfoArouterService.class);
                                if(called.getLogStatus() == 0){
                                    mUsersPresenter.sendOffinePush(called.getImConnect(), caller.getUsername()+"","6");
                                }

                              if(mDeviceInfoService!=null){
                                  mUsersPresenter.insertCalls(caller.getRelationProId(),called.getUserId()+"",caller.getUsername()
                                   ,mDeviceInfoService.getProMacAdress(),System.currentTimeMillis()+"",
                                   caller.getUserId()+"",3);
                              }

                            }
                        }

                    }


                    // The device returns to idle and any offline-callee wait is cleared after
                    // every hangup.
                    if (mMyUserEntity != null && 1 == mMyUserEntity.getAccType()) {
                        updateCalling(false, mMyUserEntity.getUserId() + "");
                    }


                    recovery();
                    break;
                }
            }
        }
    }


    /**
     * Decides how to present an incoming remote call. On accType 0 it wakes the screen, ignores
     * the call while a call screen is open, rejects it when busy, and ignores it during a cellular
     * call. It then raises the incoming screen for the caller, or for the resolved handset. Other
     * account types reject when busy, show the screen when no handset is resolved, and otherwise
     * forward the call to the handset.
     */
    private void handleRemoteIncoming(UserEntity caller, UserEntity called) {
        if (caller != null && mMyUserEntity != null) {
            if (mMyUserEntity.getAccType() == 0) {
                // 防止关屏无反应的问题
                setPowerPm(getActivity());
               boolean hasCallAct = hasCallAct();
                if(hasCallAct) {
                    Log.e("InnerUserFragment", "有通话界面");
                    return;
                }
                // callStatus 1 and 2 both count as busy. A repeat from isComIngUserId gets past
                // this check, so the same caller's screen can be raised again.
                if (1 == mMyUserEntity.getCallStatus() || 2 == mMyUserEntity.getCallStatus()) {
                    if (caller.getUserId() != isComIngUserId) {
                        Log.e("InnerUserFragment", "处于通话中");
                        InnerCallCustomProtocol.sendRejectAudioCallMessage(mMyUserEntity.getImConnect(), caller.getImConnect(), caller.getRelationProId() + "");
                        return;
                    }

                }

                if (SystemUtils.isTelephonyCalling(mContext)) {
                    // 蜂窝电话接入则不处理内呼来电
                    return;
                }

                if (called == null) {
                    // The incoming screen is only raised while the app is in the foreground and
                    // the top activity's name contains "com.privelor". Otherwise the caller is told
                    // this side is offline.
                    if (AppManager.isAppIsInBackground(ApplicationContext.getContext()) || AppManager.getTopActivity(ApplicationContext.getContext()) == null
                            || !AppStackUtils.getInstance().getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                        InnerCallCustomProtocol.sendSelfOfflineMessage(mMyUserEntity.getImConnect(),caller.getImConnect());
                        return;
                    }
                    // Pending notifications are cleared and "innerIncoming_when_innerOutCall" is
                    // posted before the incoming screen starts.
                    if(mNotificationManager!=null){
                        mNotificationManager.cancelAll();
                    }
                    Log.e(TAG,"来电了1");
                    EventBus.getDefault().post("innerIncoming_when_innerOutCall");
                    Intent intent = new Intent(getActivity(), InternalCallInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Caller_Uuid", caller.getUserId());
                    intent.putExtra("MyUser_Id", mMyUserEntity.getUserId());
                    // Uses request code 1 with FLAG_UPDATE_CURRENT, the same code showNotification
                    // uses for its incoming intent, so the existing PendingIntent's extras are
                    // replaced. send() launches the screen at once.
                    PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // The caller is stored and remembered before the launch.
                    // InternalCallInActivity.isRunning is set only on this accType 0 path.
                    saveCallerInfo(caller);
                    isComIngUserId = caller.getUserId();
                    InternalCallInActivity.isRunning = true;
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                } else {
                    // When a handset is resolved but the app is not in the foreground, the call is
                    // dropped without the offline reply sent in the other branch.
                    if (AppManager.isAppIsInBackground(ApplicationContext.getContext()) || AppManager.getTopActivity(ApplicationContext.getContext()) == null
                            || !AppStackUtils.getInstance().getTopActivity(ApplicationContext.getContext()).contains("com.privelor")) {
                        return;
                    }
                    if(mNotificationManager!=null){
                        mNotificationManager.cancelAll();
                    }
                    EventBus.getDefault().post("innerIncoming_when_innerOutCall");
                    Intent intent = new Intent(getActivity(), InternalCallInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The resolved handset is passed as Caller_Uuid, so the screen shows the
                    // handset and not the remote user.
                    intent.putExtra("Caller_Uuid", called.getUserId());
                    intent.putExtra("MyUser_Id", mMyUserEntity.getUserId());
                    PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    saveCallerInfo(called);
                    isComIngUserId = called.getUserId();
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Another account type that is already busy rejects the call, using the caller's
                // relation id.
                if (1 == mMyUserEntity.getCallStatus() || 2 == mMyUserEntity.getCallStatus()) {
                    UserEntity myPadlandline = GenInnerUsersModel.getInstance().getProInfo(null);
                    InnerCallCustomProtocol.sendRejectAudioCallMessage(mMyUserEntity.getImConnect(), caller.getImConnect(), caller.getRelationProId() + "");
                    return;
                }
                if (called == null) {
                    setPowerPm(getActivity());
                    if(mNotificationManager!=null){
                        mNotificationManager.cancelAll();
                    }
                    EventBus.getDefault().post("innerIncoming_when_innerOutCall");
                    Intent intent = new Intent(getActivity(), InternalCallInActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Caller_Uuid", caller.getUserId());
                    intent.putExtra("MyUser_Id", mMyUserEntity.getUserId());
                    PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    saveCallerInfo(caller);
                    isComIngUserId = caller.getUserId();
                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }else {
                    // The call is forwarded to the handset it is meant for; this device shows
                    // nothing.
                    InnerCallCustomProtocol.sendPadLandlineCallHandset(caller, called);

                }
            }
        }
    }


    /**
     * 保存呼叫方id
     * @param caller 呼叫方id
     */
    private void saveCallerInfo(UserEntity caller){
        // Writes the current fragment's name, both ids and the receive time in whole seconds; for
        // example, 12345678 ms is stored as 12345. commit() writes synchronously.
        editor.putString("CurrentAct",this.getClass().getSimpleName());
        editor.putInt("Caller_Uuid",caller.getUserId());
        editor.putInt("MyUser_Id",mMyUserEntity.getUserId());
        editor.putLong("InComingTime",System.currentTimeMillis()/1000);
        editor.commit();
    }

    private void handleHandsetIncoming(UserEntity caller, UserEntity called) {
        // Acts only on accType 1. The offline-callee wait is always cleared first, so a new
        // handset call replaces any earlier one.
        Log.i("hou", mMyUserEntity.getAccType() + "called " + (called != null ? called.getUserId() + "" : "null") + " me=" + mMyUserEntity.getUserId());
        recovery();
        AppendFile.outDataFile("handleHandsetIncoming mAccType=" + mMyUserEntity.getAccType() + " callStatus=" + mMyUserEntity.getCallStatus() + "\n");
        if (mMyUserEntity.getAccType() == 1) {
            if (caller == null || called == null) {
                return;
            }
            // The call is rejected back to the handset if either this device or the callee is
            // already busy, with callStatus 1 or 2.
            if (1 == mMyUserEntity.getCallStatus() || 2 == mMyUserEntity.getCallStatus()) {
                InnerCallCustomProtocol.sendPadLandlineRejectHandset(caller, called);
                return;
            }
            if (1 == called.getCallStatus() || 2 == called.getCallStatus()) {
                InnerCallCustomProtocol.sendPadLandlineRejectHandset(caller, called);
                return;
            }
            AppendFile.outDataFile("handleHandsetIncoming called_userId=" + called.getUserId() + " mMyUserEntity_userId" + mMyUserEntity.getUserId() + "\n");
            // When the handset called this device itself, the incoming screen is started directly,
            // without a PendingIntent.
            if (called.getUserId() == mMyUserEntity.getUserId()) {
                if(mNotificationManager!=null){
                    mNotificationManager.cancelAll();
                }
                AppendFile.outDataFile("handleHandsetIncoming 平板起来电界面\n");
                saveCallerInfo(caller);
                isComIngUserId = caller.getUserId();
                startActivity(new Intent(getContext(), InternalCallInActivity.class).
                        putExtra("Caller_Uuid", caller.getUserId()).
                        putExtra("MyUser_Id", mMyUserEntity.getUserId()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                Log.i("hou", "handleHandsetIncoming(startActivity)");
            } else {
                // Otherwise this device marks itself busy and relays the call. An offline callee,
                // with logStatus 0, gets a type "3" push, and the caller data is kept for the 48 s
                // retry; an online callee gets the audio request right away.
                updateCalling(true, mMyUserEntity.getUserId() + "");
                if (called.getLogStatus() == 0) {
                    Log.e("aura", "子机内呼手机，手机无网络，发送离线推送");
                    isJudge=true;
                    Time=System.currentTimeMillis();
                    calledImId=called.getImConnect();
                    callerRelationProId=caller.getRelationProId();
                    mUsersPresenter.sendOffinePush(calledImId, "", "3");
                }else {
                    // 发送语音申请消息给对方手机
                    InnerCallCustomProtocol.sendRequestAudioCallMessage(mMyUserEntity.getImConnect(), called.getImConnect(),caller.getRelationProId()+"");
                }
            }
        }
    }

    public void updateCalling(boolean callStatus, String userId) {
        Log.e(TAG, "updateCalling====" + callStatus);
        // Sends the userId and callStatus "1" or "0" through the Retrofit service. On success it
        // posts "update_famcall"; failures are left to BaseObserver.
        Map<String, Object> params = new HashMap<>();


        IInnerUsersServices api = RetrofitManager.getInstance().createService(IInnerUsersServices.class);

        params.put("userId", "" + userId);
        params.put("callStatus", callStatus ? "1" : "0");
        TransformerHelper.switchSchedulers(api.updateCallStatus(params)).subscribe(new BaseObserver<ResponseEntity>() {
            @Override
            public void onSuccess(ResponseEntity response) {
                EventBus.getDefault().post("update_famcall");
            }
        });
    }

    /**
     * Returns a blank entity that the refresh methods turn into header rows (accType -1) and
     * placeholder rows (accType -2).
     */
    public static UserEntity createNullUserEntity() {
        UserEntity nullEntity = new UserEntity();
        return nullEntity;
    }

    private void recovery() {
        // Clears the offline-callee wait. Because Time becomes 0, any later callee-online event
        // falls outside the 48 s window.
        isJudge=false;
        Time=0L;
        calledImId="";
        callerRelationProId=-1;
    }

    /**
     * 沉浸状态栏颜色
     * */
    public static void setWindowStatusBarColor(Activity activity, int colorResId) {
        // Changes the colour only on API 21 and later. Any exception is printed and then ignored.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(activity.getResources().getColor(colorResId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int StringToInt(String num){
        // Converts text to an int, or -1 when it cannot. For example, "12" gives 12, while "",
        // null and "abc" all give -1, which cannot be told apart from a literal "-1".
        if(!TextUtils.isEmpty(num)){
            try {
              return  Integer.valueOf(num);
            }catch (Exception e){
               e.printStackTrace();
               return -1;
            }
        }
        return -1;
    }

    /**
     * Time of the last swipe that actually reloaded; 0 means never.
     */
    private long mLastRefreshTime = 0;
    @Override
    public void onRefresh() {
        int interval = (int)(System.currentTimeMillis()-mLastRefreshTime);
        Log.i(TAG,"onRefresh() "+interval);
        // The first swipe always reloads. Later swipes reload only after REFRESH_TIME_NUM ms have
        // passed. A reload also re-queries the dock status when a pro entry exists.
        if( interval>=REFRESH_TIME_NUM || mLastRefreshTime==0 ){
            Log.e(TAG, "onRefresh()=====5");
            requestInfo();
            if (mUsersPresenter != null) {
                if (GenInnerUsersModel.getInstance().getProInfo(null) != null) {
                    mUsersPresenter.selectTableStatusByMac(GenInnerUsersModel.getInstance().getProInfo(null).getMacAddress());
                }
            }
            mLastRefreshTime = System.currentTimeMillis();
        }
        // The spinner is stopped on every swipe, including ones that are throttled.
        mSwipeRefresh.setRefreshing(false);
    }

    /**
     * 防止 关屏无反应 的问题
     */
    public static void setPowerPm(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if (powerManager == null) {
            return;
        }

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is
        // released immediately afterwards, so it is not held.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wakeLock.acquire();
        wakeLock.release();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Each time the fragment becomes visible, it hides the soft keyboard, reloads, and resyncs
        // the banner. The null check covers visibility changes reported before initView has found
        // the view.
        if (isVisible) { // The fragment is visible.
            Log.e(TAG, "onVisibleChanged()=====6");
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            requestInfo();
            if (ll_no_network_hint != null) {
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    ll_no_network_hint.setVisibility(View.GONE);
                } else {
                    ll_no_network_hint.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 设置标题栏返回按钮的显示、图标和点击监听
     */
    public InnerUsersFragment setTitleBackBtnImage(boolean titleBackVisible, int titleBackImageResoureId, TitleBackBtnOnClickListener clickListener) {
        // Stored only; initView applies these values, so this must be called before the view is
        // created.
        this.titleBackImageResoureId = titleBackImageResoureId;
        this.titleBackVisible=titleBackVisible;
        this.clickListener = clickListener;
        return this;
    }

    /**
     * 悬浮按钮操作监听
     */
    public interface TitleBackBtnOnClickListener {
        public void onClick();
    }

    @SuppressLint("NewApi")
    private void showNotification(String packagesId, String title, int caller_id, int me) {
        PendingIntent contentIntent=null;
        if (packagesId.equals("2")) {
            Intent intent = new Intent(getActivity(), InternalCallInActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Caller_Uuid",caller_id);
            intent.putExtra("MyUser_Id",me);
            PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentIntent=pendingIntent;
        }else {
            Intent intent = new Intent();
            contentIntent = PendingIntent.getActivity(getActivity(), 0,
                    intent, 0);
        }

        NotificationCompat.Builder builder;
        if (mMyUserEntity!=null&&mMyUserEntity.getAccType()==0) {
            builder = new NotificationCompat.Builder(getActivity(), "default")
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())      //设置时间发生时间
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher_simple );             //设置通知小ICON
        }else {
            builder = new NotificationCompat.Builder(getActivity(), "default")
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis())      //设置时间发生时间
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher_pad_simple );             //设置通知小ICON
        }
        if (packagesId.equals("2")) {
            builder.setContentTitle("Incoming internal call")
                    .setFullScreenIntent(contentIntent,true);

        } else {
            builder.setContentIntent(contentIntent);
        }
        // On API 26 and later, channel "0" is created with high importance before notifying. An
        // empty package id returns without posting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("0", "channel_name", NotificationManager.IMPORTANCE_HIGH);
            if(mNotificationManager!=null) {
                mNotificationManager.createNotificationChannel(channel);
                builder.setChannelId("0");
                builder.build();

                if (TextUtils.isEmpty(packagesId)) {
                    return;
                }
                mNotificationManager.notify(Integer.parseInt(packagesId), builder.build());
        }
        } else {
            if(mNotificationManager!=null) {
                if (TextUtils.isEmpty(packagesId)) {
                    return;
                }
                mNotificationManager.notify(Integer.parseInt(packagesId), builder.build());
            }
        }
    }

    /**
     * 判断有无通话页面
     */
    private boolean hasCallAct(){
        // Scans the app's activity stack for the simple name of any call screen. Any exception
        // during the scan is treated as "no call screen".
        boolean hasCallAct = false;
        try {
            Iterator iterator = AppStackUtils.getInstance().getStack().iterator();

            while(iterator.hasNext()) {
                Activity act = (Activity)iterator.next();
                String name = act.getClass().getSimpleName();
                if(name.contains("InternalCallInActivity") || name.contains("InternalOutgoingActivity") ||
                        name.contains("CallOutgoingActivity") || name.contains("CallIncomingActivity") ||
                        name.contains("TransferIncomingActivity")) {
                    hasCallAct = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return hasCallAct;
    }
}
