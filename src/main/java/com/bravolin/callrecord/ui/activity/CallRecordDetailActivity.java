/*
 * Shows one call-record entry: its number, date, contact name and photo, and a list of matching
 * records, with buttons to call, block and delete. ARouter fills the intent fields in
 * getContentLayout. initView then binds views, wires listeners and runs initData, which loads
 * records on an IO thread and fills the header from the contacts and user services. Block actions
 * post a GenEvent carrying the number on EventBus, and string events received in onEventMainThread
 * update isBlack and the button label. A confirmed delete removes records and finishes, and onStop
 * shows the success toast through the deleteRecord flag.
 */
package com.bravolin.callrecord.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.common.widget.CircleImageView;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.interfere.BlackWhileARouterService;
import com.bravolin.businesslib.interfere.CalloutARouterService;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.callrecord.R;
import com.bravolin.callrecord.adapter.RecentDetailsAdapter;
import com.bravolin.callrecord.manager.CallRecordDaoManager;
import com.bravolin.callrecord.utils.AWorkaround;
import com.bravolin.callrecord.utils.DateUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/CallRecord/CallRecordDetailActivity")
public class CallRecordDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private String TAG = "CallRecordDetailActivity";

    private Toolbar tv_title;
    private CircleImageView iv_headView;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_date;
    private ImageView iv_phone;
    private TextView tv_pwdName;
    private Button btn_black;
    private Button btn_delect;
    private NestedScrollView sc_contact;
    private CollapsingToolbarLayout recentdetails_toolbarView;
    private RecyclerView rl_recentView;
    private LinearLayoutManager layoutManager;
    private CoordinatorLayout cl_content;
    private RecentDetailsAdapter adapter;
    private BlackWhileARouterService blackWhileARouterService;
    /**
     * True when isBlackWhileForNum reports the number listed. getBlackWhileTypeForNum then tells
     * type 1 from type 2. Events "20057" and "20058" set it directly.
     */
    private boolean isBlack = false;
    /**
     * Chooses which ContactsEditActivity route the toolbar menu opens; set together with ContactId
     * by initData or setData.
     */
    private boolean isContact = false;
    /**
     * Records shown by the adapter; cleared and refilled on every load, so a reload never appends
     * to old rows.
     */
    private List<CallRecordEntity> listData = new ArrayList<>();
    private AlertDialog alertDialog;
    /**
     * Stays -1 when the number matches no saved contact; it is sent to the edit screen only while
     * isContact is true.
     */
    private Long ContactId = -1L;
    private ContactsArouterService arouterService;
    private final String[] CALL_PERMISSIONS = {Manifest.permission.CALL_PHONE};
    private RxPermissions rxPermissions;

    /**
     * Filled by ARouter from extras of the same name. number, date and type are the keys for both
     * loading and deleting records.
     */
    @Autowired
    String date;
    @Autowired
    String number;
    /**
     * Only the value 1 shows the block button; any other value hides it.
     */
    @Autowired
    int AppType = 0;
    /**
     * The values 4 and 5 turn on the forwarded-by label and, when userId is present, per-user
     * filtering and deletion.
     */
    @Autowired
    int type = 1;
    @Autowired
    String userId;
    @Autowired
    String userName;

    private IInnerCallARouterService innerCallARouterService;
    /**
     * Set just before finish after a delete, so onStop shows the success toast once and then
     * clears it.
     */
    private boolean deleteRecord = false;

    /**
     * initData reads the injected number, date and type, so injection has to have run before
     * initView.
     */
    @Override
    public int getContentLayout() {
        // fills the @Autowired fields from the intent extras
        ARouter.getInstance().inject(this);
        return R.layout.activity_callrecord_detail;
    }

    @SuppressLint("NewApi")
    @Override
    public void initView(Bundle instanceState, View contentView) {
        rxPermissions = new RxPermissions(this);
        cl_content = findViewById(R.id.cl_content);
        AWorkaround.assistActivity(cl_content);
        tv_title = findViewById(R.id.tv_title);
        iv_headView = findViewById(R.id.iv_headView);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_date = findViewById(R.id.tv_date);
        iv_phone = findViewById(R.id.iv_phone);
        tv_pwdName = findViewById(R.id.tv_pwdName);
        btn_black = findViewById(R.id.btn_black);
        btn_delect = findViewById(R.id.btn_delect);
        sc_contact = findViewById(R.id.sc_contact);
        recentdetails_toolbarView = findViewById(R.id.recentdetails_toolbarView);
        rl_recentView = findViewById(R.id.rl_recentView);
        // The list sits inside the NestedScrollView sc_contact. Nested scrolling is turned off so
        // the outer view does the scrolling.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rl_recentView.setLayoutManager(layoutManager);
        rl_recentView.setHasFixedSize(true);
        rl_recentView.setNestedScrollingEnabled(false);
        adapter = new RecentDetailsAdapter(this);
        rl_recentView.setAdapter(adapter);
        // Listeners are attached before initData, which may inflate the toolbar menu whose clicks
        // they handle.
        initListener();
        initData();
    }

    @Override
    protected void initListener() {
        btn_black.setOnClickListener(this);
        btn_delect.setOnClickListener(this);
        iv_phone.setOnClickListener(this);
        tv_title.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Whichever menu initData or setData inflated, a click opens the edit screen. It sends
        // type 2 with ContactId for a saved contact, or type 1 with the number prefilled to add
        // one.
        tv_title.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (isContact) {
                    ARouter.getInstance().build("/Contacts/ContactsEditActivity").withLong("ContactId", ContactId)
                            .withInt("type", 2).withInt("appType", AppType).navigation();
                } else {
                    ARouter.getInstance().build("/Contacts/ContactsEditActivity").withInt("type", 1)
                            .withInt("appType", AppType).withString("phones", number).navigation();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_black) {
            clickBlack();
        } else if (id == R.id.btn_delect) {
            delCallRecord();
        } else if (id == R.id.iv_phone) {
            // The call is placed only when the callout service exists and CALL_PHONE is granted; a
            // denial or a missing service does nothing.
            CalloutARouterService calloutARouterService = ARouter.getInstance().navigation(CalloutARouterService.class);
            if (calloutARouterService != null) {
                rxPermissions.request(CALL_PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            calloutARouterService.callout(CallRecordDetailActivity.this, number, 0);
                        }
                    }
                });
            }
        }
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Starts the asynchronous record query first; its result reaches the list and the date on
        // the main thread after the header below is filled.
        getCallRecordForNumDateType(number, date, type);
        tv_phone.setText(number);
        arouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
        /** 添加forwardedBy信息 */
        innerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        // Types 4 and 5 show the forwarded-by label. Its text is the found user's username, else
        // that user's id, else the userName extra, else the label is hidden. Example: userId "7"
        // finds a user with an empty username, so the text ends with that user's id.
        if (4 == type || 5 == type) {
            tv_pwdName.setVisibility(View.VISIBLE);
            // Without a userId or the user service, setData fills the header and hides the label
            // just made visible.
            if (TextUtils.isEmpty(userId) || null == innerCallARouterService) {
                setData();
            } else {
                // userId must be a decimal integer string here, or parseInt throws.
                UserEntity pwdUser = innerCallARouterService.findUser(Integer.parseInt(userId));
                if (pwdUser != null) {
                    if (!TextUtils.isEmpty(pwdUser.getUsername())) {
                        tv_pwdName.setText("Call is forwarded by " + pwdUser.getUsername());
                    } else {
                        tv_pwdName.setText("Call is forwarded by " + pwdUser.getUserId());
                    }
                } else if (!TextUtils.isEmpty(userName)) {
                    tv_pwdName.setText("Call is forwarded by " + userName);
                } else {
                    tv_pwdName.setVisibility(View.GONE);
                    tv_pwdName.setText("");
                }
                // Same contact lookup as setData, but the forwarded-by label is left as set above,
                // and a contact without a name gets an empty title.
                if (null != arouterService) {
                    tv_title.getMenu().clear();
                    ContactsEntity entity = arouterService.getContactForNumber(this, number);
                    if (entity != null && entity.getContactId() != null) {
                        ContactId = entity.getContactId().longValue();
                        isContact = true;
                        getMenuInflater().inflate(R.menu.detail_edit_menu, tv_title.getMenu());
                        if (null != entity && !TextUtils.isEmpty(entity.getName())) {
                            recentdetails_toolbarView.setTitle(entity.getName());
                        } else {
                            recentdetails_toolbarView.setTitle("");
                        }
                        recentdetails_toolbarView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    } else {
                        ContactId = -1l;
                        isContact = false;
                        getMenuInflater().inflate(R.menu.detail_add_menu, tv_title.getMenu());
                        recentdetails_toolbarView.setTitle("");
                    }
                    Bitmap bitmap = arouterService.getImagesByPhone(this, number);
                    if (bitmap != null) {
                        iv_headView.setImageBitmap(bitmap);
                    } else {
                        iv_headView.setImageResource(R.drawable.contact_d_icon);
                    }
                }
            }
        } else {
            setData();
        }
        // Label rule: a type 1 listing reads "remove from blacklist", a type 2 listing or no
        // listing reads "add to blacklist". If the service is missing, the button stays visible
        // with its layout label.
        if (1 == AppType) {
            btn_black.setVisibility(View.VISIBLE);

            blackWhileARouterService = ARouter.getInstance().navigation(BlackWhileARouterService.class);
            if (null != blackWhileARouterService) {
                isBlack = blackWhileARouterService.isBlackWhileForNum(number);
                if (isBlack) {
                    if (1 == blackWhileARouterService.getBlackWhileTypeForNum(number)) {//已添加到黑名单
                        btn_black.setText(getResources().getString(R.string.callrecord_remove_from_blacklist));
                    } else if (2 == blackWhileARouterService.getBlackWhileTypeForNum(number)) {//在白名单中
                        btn_black.setText(getResources().getString(R.string.callrecord_add_to_blacklist));
                    }
                } else {
                    btn_black.setText(getResources().getString(R.string.callrecord_add_to_blacklist));
                }
            }
        } else {
            btn_black.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    private void setData() {
        if (null != arouterService) {
            tv_pwdName.setVisibility(View.GONE);
            tv_title.getMenu().clear();
            ContactsEntity entity = arouterService.getContactForNumber(this, number);
            // A contact counts as saved only with a non-null id. Otherwise ContactId is reset to
            // -1 and the add menu is used.
            if (entity != null && entity.getContactId() != null) {
                ContactId = entity.getContactId().longValue();
                isContact = true;
                getMenuInflater().inflate(R.menu.detail_edit_menu, tv_title.getMenu());
                recentdetails_toolbarView.setTitle(entity.getName());
                recentdetails_toolbarView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                ContactId = -1l;
                isContact = false;
                getMenuInflater().inflate(R.menu.detail_add_menu, tv_title.getMenu());
                recentdetails_toolbarView.setTitle("");
            }
            Bitmap bitmap = arouterService.getImagesByPhone(this, number);
            if (bitmap != null) {
                iv_headView.setImageBitmap(bitmap);
            } else {
                iv_headView.setImageResource(R.drawable.contact_d_icon);
            }
        }
    }

    /**
     * Three cases follow. A type 1 listing confirms and posts GenEvent 20059 with the number. A
     * type 2 listing only shows a whitelist toast on confirm. An unlisted number posts GenEvent
     * 200560. If isBlack is true but the type is neither 1 nor 2, no dialog appears.
     */
    private void clickBlack() {
        if (isBlack) {
            if (1 == blackWhileARouterService.getBlackWhileTypeForNum(number)) {//已添加到黑名单
                alertDialog = new AlertDialog(this).builder()
                        .setMsg(getResources().getString(R.string.callrecord_remove_blacklist_hint))
                        .setMsgTextSize(16).setMsgTextBold(true)
                        .setMsgTextGravity(1)
                        .setPositiveButton(getResources().getString(R.string.callrecord_comfirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The outcome is not applied here; it returns later as a string
                                // event to onEventMainThread.
                                GenEvent genEvent = new GenEvent(Integer.parseInt("20059"));
                                genEvent.setParam(number);
                                EventBus.getDefault().post(genEvent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dissmiss();
                            }
                        });
                alertDialog.show();
            } else if (2 == blackWhileARouterService.getBlackWhileTypeForNum(number)) {//在白名单中
                alertDialog = new AlertDialog(this).builder()
                        .setTitle(getResources().getString(R.string.callrecord_call_from_this_will_blocked))
                        .setTitleTextBold(true).setTitleTextGravity(3).setTitleTextSize(16)
                        .setMsg(getResources().getString(R.string.callrecord_detail_add_black_hint)).setMsgTextPadding(0, 10, 0, 0)
                        .setMsgTextGravity(16).setMsgTextSize(14).setMsgTextColor(getResources().getColor(R.color.color_4D4D4D))
                        .setPositiveButton(getResources().getString(R.string.callrecord_comfirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ToastUtils.show(getResources().getString(R.string.callrecord_detail_this_number_is_on_whitelist), ToastUtils.getBuilder().setGravity(17));
                            }
                        }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dissmiss();
                            }
                        });
                alertDialog.show();
            }
        } else {
            alertDialog = new AlertDialog(this).builder()
                    .setTitle(getResources().getString(R.string.callrecord_call_from_this_will_blocked))
                    .setTitleTextBold(true).setTitleTextGravity(3).setTitleTextSize(16)
                    .setMsg(getResources().getString(R.string.callrecord_detail_add_black_hint)).setMsgTextPadding(0, 10, 0, 0)
                    .setMsgTextGravity(16).setMsgTextSize(14).setMsgTextColor(getResources().getColor(R.color.color_4D4D4D))
                    .setPositiveButton(getResources().getString(R.string.callrecord_comfirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On success, event "20057" later sets isBlack and switches the label;
                            // "200561" shows the failure toast.
                            GenEvent genEvent = new GenEvent(Integer.parseInt("200560"));
                            genEvent.setParam(number);
                            EventBus.getDefault().post(genEvent);
                        }
                    }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dissmiss();
                        }
                    });
            alertDialog.show();
        }
    }

    @SuppressLint("CheckResult")
    private void getCallRecordForNumDateType(final String number, final String date, final int type) {
        Log.i(TAG, "getCallRecordForNumDateType");
        Observable.create(new ObservableOnSubscribe<List<CallRecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CallRecordEntity>> emitter) throws Exception {
                List<CallRecordEntity> callRecordEntityList = CallRecordDaoManager.getInstance().getCallRecordForNumDateType(number, date, type);
                emitter.onNext(callRecordEntityList);
            }
        }).subscribeOn(Schedulers.io()).compose(this.<List<CallRecordEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallRecordEntity>>() {
                    @Override
                    public void accept(List<CallRecordEntity> data) throws Exception {
                        if (data != null && data.size() > 0) {
                            // Records are shown unfiltered unless type is 4 or 5 with a userId.
                            // This is the same condition delCallRecord uses to choose its delete
                            // call.
                            if (!(4 == type || 5 == type) || TextUtils.isEmpty(userId)) {
                                listData.clear();
                                listData.addAll(data);
                                if (listData != null && listData.size() > 0) {
                                    // The header date comes from the first record the DAO
                                    // returned.
                                    tv_date.setText(DateUtils.toMessageTime2(listData.get(0).getStartDate()));
                                    rl_recentView.setVisibility(View.VISIBLE);
                                    adapter.set(listData);
                                    sc_contact.fling(0);
                                    sc_contact.smoothScrollTo(0, 0);//使它的上方滑到最顶部
                                } else {
                                    rl_recentView.setVisibility(View.GONE);
                                }
                            } else {
                                listData.clear();
                                // Keeps a record if its userId equals the userId extra, or if the
                                // userName extra is set and equals the record's pwdName. Example:
                                // userId "7", userName "A"; records with (userId 7), (userId 8,
                                // pwdName "A") and (userId 8, pwdName "B") keep the first two.
                                for (CallRecordEntity entity : data) {
                                    if ((!TextUtils.isEmpty(entity.getUserId()) && entity.getUserId().equals(userId)) ||
                                            (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(entity.getPwdName()) && entity.getPwdName().equals(userName))) {
                                        listData.add(entity);
                                    }
                                }
                                if (listData != null && listData.size() > 0) {
                                    tv_date.setText(DateUtils.toMessageTime2(listData.get(0).getStartDate()));
                                    rl_recentView.setVisibility(View.VISIBLE);
                                    adapter.set(listData);
                                    sc_contact.fling(0);
                                    sc_contact.smoothScrollTo(0, 0);//使它的上方滑到最顶部
                                } else {
                                    // Reached when filtering removes every record; the list is
                                    // hidden but tv_date keeps its previous text.
                                    rl_recentView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    private void delCallRecord() {
        // Cancel only dismisses the dialog. Confirm deletes synchronously and closes the screen.
        alertDialog = new AlertDialog(this).builder()
                .setMsg(getResources().getString(R.string.callrecord_delete_all_call_log_hint)).setMsgTextGravity(1).setMsgTextBold(true).setMsgTextSize(16)
                .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 4 and 5 delete only the records tied to userId; other types, and
                        // 4/5 opened without a userId (the list then shows them all), delete by
                        // number, date and type. The delete runs on the main thread before finish.
                        if ((4 == type || 5 == type) && !TextUtils.isEmpty(userId)) {
                            CallRecordDaoManager.getInstance().deleteByNumDateTypeId(number, date, type, userId);
                        } else {
                            CallRecordDaoManager.getInstance().deleteByNumDateType(number, date, type);
                        }
                        // Read by onStop, which runs while the finishing activity stops, so the
                        // toast appears as the screen closes.
                        deleteRecord = true;
                        finish();
                    }
                }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dissmiss();
                    }
                });
        alertDialog.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (deleteRecord) {
            ToastUtils.showSuccess(getResources().getString(R.string.callrecord_delete_successfuly));
            deleteRecord = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if (event.equals("20003")) {
            initData();
        } else if (event.equals("20028")) {
            finish();
        } else if (event.equals("20058")) {
            isBlack = false;
            btn_black.setText(getResources().getString(R.string.callrecord_add_to_blacklist));
        } else if (event.equals("200562")) {
            ToastUtils.showFailed(getResources().getString(R.string.callrecord_remove_failed));
        } else if (event.equals("20057")) {
            isBlack = true;
            btn_black.setText(getResources().getString(R.string.callrecord_remove_from_blacklist));
        } else if (event.equals("200561")) {
            ToastUtils.showFailed(getResources().getString(R.string.callrecord_add_failed));
        }
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // Hides the base title bar; this screen uses its own toolbar, tv_title, for navigation and
        // menu.
        titleBar.setStatusBarLightMode(false).setVisibility(View.GONE);
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }
}
