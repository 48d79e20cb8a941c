/*
 * Runs an assisted verification screen in which the user picks an associated friend, asks them to
 * confirm, and then goes on according to the action extra. The screen switches between three
 * bodies: rlBody1 holds the invite button, rlBody2 lists associated friends, and rlBody3 appears
 * after success. showAssList records that the list is on screen, so the title-bar back control,
 * the hardware back key and item clicks can all return to rlBody1. Data arrives through EventBus:
 * a FriendModel fills the list, "EVENT_ACTION_ASSISTANCE" starts a 180-second countdown that polls
 * the result every five seconds, and "EVENT_ASSISTANCE_SUCCESS" stops it and shows rlBody3.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.adapter.FriendsAdapter;
import com.privelor.sign.entity.Friend;
import com.privelor.sign.entity.FriendModel;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.AssociatePresenter;
import com.privelor.sign.service.MobileSignService;
import com.privelor.sign.util.DeviceUtils;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 好友验证(关联好友验证)
 */
@Route(path = "/Sign/com.privelor.sign.activity.AssVerificationActivity")
public class AssVerificationActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View>,
        FriendsAdapter.onAsslistItemClickListener {
    private ListView lvAssociated;
    private TextView tvInvite;
    private RelativeLayout rlBody1;
    private RelativeLayout rlBody2;
    private RelativeLayout rlBody3;
    private TextView tvDone;
    private TextView tvRegister;
    private TextView tvRefreshTipTitle;
    private TextView tvRefreshTipContent;
    private TextView tvRefresh;
    private FriendsAdapter friendsAdapter;
    /**
     * Backing list shared with friendsAdapter. handleEventMessage clears and refills it in place
     * and then notifies the adapter. selectPosition and the countdown index into it.
     */
    private List<Friend> friends = new ArrayList<>();
    private AssociatePresenter associatePresenter;
    private MobileSignService service;
    /**
     * The running countdown. It is disposed before a new one starts, when success arrives and in
     * onDestroy, so at most one ticks at a time.
     */
    private Disposable mDisposable;
    private String TAG = getClass().getSimpleName();
    /**
     * Index into friends of the last clicked list item. It stays -1 until onAsslistItemClick sets
     * it, and the refresh button and countdown read the friend at this index.
     */
    private int selectPosition = -1;
    /**
     * True only while rlBody2 (the associated list) is visible. Back handling uses it to decide
     * between returning to rlBody1 and leaving the screen.
     */
    private boolean showAssList;


    /**
     * 无关联好友时的提示
     */
    private LinearLayout llNoass;

    /**
     * Defaults of -1 mean no user and no action. initData overwrites all three from intent extras
     * using the same defaults, and userId == -1 makes the invite show the empty state without a
     * network call.
     */
    @Autowired
    int userId = -1;
    @Autowired
    int action = -1;
    @Autowired
    String account;

    @Override
    public int getContentLayout() {
        return R.layout.activity_ass_verification;
    }


    /**
     * The adapter is built on the friends list before the views are looked up. Clicks on title-bar
     * text view 3 follow the same rule as the back key in onKeyDown: close the list if it is
     * showing, otherwise finish.
     */
    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        //设置adapter
        friendsAdapter = new FriendsAdapter(this, friends);
        lvAssociated = findViewById(R.id.lv_assver_associatedlist);
        tvInvite = findViewById(R.id.tv_assver_invite);
        rlBody1 = findViewById(R.id.rl_assver_body);
        rlBody2 = findViewById(R.id.rl_assver_body1);
        rlBody3 = findViewById(R.id.rl_assver_body2);
        tvDone = findViewById(R.id.tv_assver_Done);
        tvRegister = findViewById(R.id.iv_assver_register);
        llNoass = findViewById(R.id.ll_assver_noass);
        tvRefreshTipContent = findViewById(R.id.tv_assver_refreshTipContent);
        tvRefreshTipTitle = findViewById(R.id.tv_assver_refreshTipTitle);
        tvRefresh = findViewById(R.id.tv_assver_refresh);
        lvAssociated.setAdapter(friendsAdapter);
        mTitleBar.getTextView(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showAssList) {
                    mTitleBar.setTitleMainText("Assistance Verification");
                    mTitleBar.getTextView(5).setVisibility(View.VISIBLE);
                    rlBody2.setVisibility(View.GONE);
                    rlBody1.setVisibility(View.VISIBLE);
                    showAssList = false;
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Reads the extras, creates the Retrofit service that loginToHome needs, and creates the
     * presenter that onClick and onAsslistItemClick call.
     */
    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        userId = intent.getIntExtra("userId", -1);
        action = intent.getIntExtra("action", -1);
        account = intent.getStringExtra("account");
        service = RetrofitManager.getInstance().createService(MobileSignService.class);
        initAssociatedData();
    }

    private void initAssociatedData() {
        associatePresenter = new AssociatePresenter(this);
    }

    @Override
    protected void initListener() {
        // Routes the four buttons to onClick, which tells them apart by view identity, and makes
        // this activity the adapter's item-click listener.
        super.initListener();
        //添加监听
        RxClickUtils.setOnClickListeners(this, tvInvite, tvRefresh, tvDone, tvRegister);
        friendsAdapter.setOnAsslistItemClickListener(this);
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setLeftVisible(true)
                .setTitleMainText("Assistance Verification");
        titleBarView.setRightText("");
        titleBarView.setRightTextDrawable(null);
        titleBarView.setTitleMainTextColor(ApplicationContext.getColor(R.color.c5));
    }

    @Override
    public void onClick(View v) {
        if (v == tvInvite) {
            //点击邀请，查看属否有关联好友
            rlBody1.setVisibility(View.GONE);
            rlBody2.setVisibility(View.VISIBLE);
            // With a real userId the presenter is asked for the friend list. The list is not shown
            // here: it appears later when the FriendModel event reaches handleEventMessage, which
            // also sets showAssList. Without a userId the empty state is shown at once.
            if (userId != -1) {
                //用户Id不为-1时，获取关联好友列表
                Log.e(TAG, "userId:" + userId);
                associatePresenter.getFriendList(String.valueOf(userId));
            } else {
                //用户Id为-1时，显示无关联好友
                lvAssociated.setVisibility(View.GONE);
                llNoass.setVisibility(View.VISIBLE);
                mTitleBar.setLeftVisible(true)
                        .setTitleMainText("The associated list");
                showAssList = true;
            }

        } else if (v == tvRefresh) {
            //点击刷新，查询验证结果
            tvRefresh.setEnabled(false);
            associatePresenter.assVerificate(0, tvRefresh, String.valueOf(friends.get(selectPosition).getFriendsId()),
                    String.valueOf(userId));

        } else if (v == tvDone) {
            //点击完成，按action跳转
            switch (action) {
                case 1:
                    loginToHome();
                    break;
                case 0:
                    Intent intent = new Intent(this, ForgetPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("account", account);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        } else if (v == tvRegister) {
            // A fixed string event is posted before RegisterActivity is opened.
            EventBus.getDefault().post("20020");
            startActivity(this, RegisterActivity.class);
        }
    }


    /**
     * The back key closes the list if it is showing. While rlBody3 (the success body) is visible,
     * back is consumed and ignored. Otherwise the activity finishes. Other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //监听返回键
            case KeyEvent.KEYCODE_BACK:
                if (showAssList) {
                    mTitleBar.setTitleMainText("Assistance Verification");
                    mTitleBar.getTextView(5).setVisibility(View.VISIBLE);
                    rlBody2.setVisibility(View.GONE);
                    rlBody1.setVisibility(View.VISIBLE);
                    showAssList = false;
                } else {
                    //当Body3显示时，返回无效
                    if (rlBody3.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    finish();
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tap first closes the list and restores the title, then stores the position so later
     * refresh and countdown calls reuse the same friend. The request carries the friend's id,
     * phone, name and photo plus a fixed "1", and is sent only when userId is known. The countdown
     * is not started here; it starts when EVENT_ACTION_ASSISTANCE arrives.
     */
    @Override
    public void onAsslistItemClick(int position) {
        if (showAssList) {
            mTitleBar.setTitleMainText("Assistance Verification");
            mTitleBar.getTextView(5).setVisibility(View.VISIBLE);
            rlBody2.setVisibility(View.GONE);
            rlBody1.setVisibility(View.VISIBLE);
            showAssList = false;
        }
        selectPosition = position;
        //点击item，向关联好友发送验证
        if (userId != -1) {
            associatePresenter.applyFriendOrSendRequest(String.valueOf(friends.get(position).getFriendsId()),
                    String.valueOf(userId), friends.get(position).getFriendPhone(), friends.get(position).getFriendName(), friends.get(position).getFriendPhoto(),
                    "1");
        }

    }


    /**
     * Any earlier countdown is disposed first. interval(0, 1000) emits 0, 1, 2, … once a second,
     * starting at once, and the values are handled on the main thread. sub = 180 - along, so along
     * 0 shows 180s and along 180 gives sub 0, which disposes the timer and restores the invite
     * button and tip texts. Every sub above zero that is a multiple of five (180, 175, … 5)
     * triggers a mode-1 poll, 36 in all. Each tick rewrites the tips and keeps invite disabled.
     */
    private void actionCountdown(int select) {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long along) throws Exception {
                        Log.e(TAG, "Countdown:" + along);
                        long sub = 180 - along;
                        tvInvite.setText("Invited (countdown " + sub + "s)");
                        tvRefreshTipTitle.setText("Waiting verification");
                        tvRefreshTipContent.setText("You have invited the associated friend\n" + friends.get
                                (select).getFriendPhone() + " to assist");
                        tvRefresh.setVisibility(View.VISIBLE);
                        tvInvite.setEnabled(false);
                        if (sub == 0) {
                            mDisposable.dispose();
                            tvInvite.setText("Invite verification");
                            tvInvite.setEnabled(true);
                            tvRefresh.setVisibility(View.GONE);
                            tvRefreshTipTitle.setText(ApplicationContext.getString(R.string.assver_refreshTipTitle));
                            tvRefreshTipContent.setText(ApplicationContext.getString(R.string.assver_refreshTipContent));

                        } else if (sub > 0 && sub % 5 == 0) {
                            associatePresenter.assVerificate(1, tvRefresh, String.valueOf(friends.get
                                    (selectPosition).getFriendsId()), String.valueOf(userId));
                        }
                    }
                });
    }


    /**
     * Stops the countdown so later ticks no longer reach this activity's views after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }


    /**
     * A sticky subscription on the main thread, so an event posted before registration is still
     * delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(Object o) {
        if (o instanceof FriendModel) {
            //接收关联好友列表
            List<Friend> fList = ((FriendModel) (o)).getList();
            Log.e("AssVerificationActivity", "FriendSize:" + fList.size());
            // Only entries with msgResult 1 and msgType 0 are kept, and each is marked msgType -2.
            // Each kept entry is rewritten so that friendsId and the friend* fields describe the
            // other party, whichever side the current user is on. For example, with the record
            // userId 7, friendsId 12 and the current userId 12, friendsId becomes 7 and phone,
            // name and photo are copied into the friend fields. userId is then set to that id as
            // well. A null photo is replaced by a fixed placeholder.
            if (fList.size() > 0) {
                //构造FriendsIId、FriendPhoneNumber、FriendName
                friends.clear();
                for (Friend friend : fList) {
                    if (friend.getMsgResult() == 1 && friend.getMsgType() == 0) {
                        //只保留已同意的关联好友
                        friend.setMsgType(-2);
                        if (friend.getUserId() == userId) {
                            friend.setFriendsId(friend.getFriendsId());
                            if (friend.getFriendPhoto() == null) {
                                friend.setFriendPhoto("123");
                            }
                            friend.setFriendPhoto(friend.getFriendPhoto());
                            friend.setFriendPhone(friend.getFriendPhone());
                            friend.setFriendName(friend.getFriendName());
                        } else if (friend.getFriendsId() == userId) {
                            friend.setFriendsId(friend.getUserId());
                            if (friend.getPhoto() == null) {
                                friend.setPhoto("123");
                            }
                            friend.setFriendPhoto(friend.getPhoto());
                            friend.setFriendPhone(friend.getPhone());
                            friend.setFriendName(friend.getName());
                        }
                        friend.setUserId(friend.getFriendsId());
                        Log.e("AssVerificationActivity", "FriendAbout: userId:" + friend.getUserId() + "__msgId:"
                                + friend.getMsgId() + "__msgType:" + friend.getMsgType() + "__msgResult:" +
                                friend.getMsgResult() + "___isRead:" + friend.getIsRead() + "____friendPhone:" +
                                friend.getFriendPhone() + "___friendName:" + friend.getFriendName() + "___friendsId" +
                                ":" + friend.getFriendsId());
                        friends.add(friend);
                    }
                }
                // If nothing passes the filter, the empty view is shown. In every FriendModel case
                // the title switches to the list and showAssList becomes true.
                if (friends.size() > 0) {
                    friendsAdapter.notifyDataSetChanged();
                    lvAssociated.setVisibility(View.VISIBLE);
                    llNoass.setVisibility(View.GONE);
                } else {
                    lvAssociated.setVisibility(View.GONE);
                    llNoass.setVisibility(View.VISIBLE);
                }
            } else {
                lvAssociated.setVisibility(View.GONE);
                llNoass.setVisibility(View.VISIBLE);
            }
            mTitleBar.setLeftVisible(true)
                    .setTitleMainText("The associated list");
            showAssList = true;
        } else if (o instanceof String) {
            //接收倒计时或验证成功事件
            String s = (String) o;
            switch (s) {
                case "EVENT_ACTION_ASSISTANCE":
                    actionCountdown(selectPosition);
                    break;
                // Stops any running countdown and moves to rlBody3, hiding title-bar text view 3.
                // Together with onKeyDown, this leaves Done as the way forward.
                case "EVENT_ASSISTANCE_SUCCESS":
                    if (mDisposable != null && !mDisposable.isDisposed()) {
                        mDisposable.dispose();
                    }

                    rlBody1.setVisibility(View.GONE);
                    rlBody2.setVisibility(View.GONE);
                    rlBody3.setVisibility(View.VISIBLE);
                    mTitleBar.getTextView(3).setVisibility(View.GONE);
                    showAssList = false;
                default:
                    break;
            }
        }
    }


    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Sends a four-entry map: a fixed register code, the current user's id from UserManager, the
     * device model and a device UUID. The validation call runs through TransformerHelper's
     * scheduler switch. On success a fixed string event is posted and the screen finishes. On
     * failure the base handling runs and then the message is shown as a toast.
     */
    private void loginToHome() {
        Map<String, Object> map = new HashMap<>(4);
        map.put("registerCode", "123456");
        map.put("userId", UserManager.getUser().getUserId());
        map.put("phoneModel", Build.MODEL);
        map.put("snNum", DeviceUtils.getUUID());
        TransformerHelper.switchSchedulers(service.valiCode(map))
                .subscribe(
                        new LoadingObserver<ResponseEntity>(this, true) {
                            @Override
                            public void onSuccess(ResponseEntity responseEntity) {
                                EventBus.getDefault().post("20014");
                                finish();
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
                                ToastUtils.showFailed(msg);
                            }
                        });
    }
}
