/*
 * Shows the device's contacts in a list with an alphabet side bar for jumping and a search box for
 * filtering, and opens a contact detail screen on tap. initView builds two lists, each with its
 * own adapter, and starts a contact load through ContactsArouterService on an IO thread.
 * initListener then requests the contact permissions, and a READ_CONTACTS grant reloads the list.
 * contactList feeds the side bar jump, the search filter and taps on the main list, while
 * serachContactList backs the search list and its taps. Typing replaces the main list and side bar
 * with the search results, and clearing the text brings them back.
 */
package com.privelor.go7.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.privelor.go7.ui.adapter.DialpadContactsAdapter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.SearchEditText;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.model.ContactsEntity;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 跳转到通讯录界面
 */
@Route(path = "/famcall_pro2/com.bravolin.famcall2.ui.activity.DialpadContactsActivity")
public class DialpadContactsActivity extends BaseTitleActivity {
    private TitleBarView tv_titleView;
    /**
     * ll_favorites is only ever set to GONE, by both branches of the search listener.
     */
    private LinearLayout ll_favorites,ll_noContact_view,ll_noseachContact_view;
    private SearchEditText et_seach;
    private RecyclerView rl_contactList,rl_searchContactList;
    private SideBar sidebar;
    private TextView tv_sideBar;
    private DialpadContactsAdapter contactsAdapter,searchContactsAdapter;
    private LinearLayoutManager layoutManager,seachLayoutManager;
    private ContactsArouterService contactsArouter;
    /**
     * Full list from the last non-empty load. Taps on the main list index into it by adapter
     * position, so it must hold the same entries, in the same order, that contactsAdapter was
     * given.
     */
    private List<ContactsEntity> contactList = new ArrayList<>();
    /**
     * Current search hits, rebuilt on each non-empty text change. searchContactsAdapter is set
     * from this same list, so a tapped position maps straight onto it.
     */
    private List<ContactsEntity> serachContactList = new ArrayList<>();

    /**
     * Message 1 hides the floating letter view. The side bar listener cancels any pending message
     * and posts a new one with a 500 ms delay, so the letter stays up while the finger keeps
     * moving and hides half a second after the last change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                tv_sideBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Requested one at a time. A denial of either one closes the screen, and only the
     * READ_CONTACTS grant triggers a reload.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};


    @Override
    public void initView(Bundle bundle, View contentView) {
        ll_favorites = findViewById(R.id.ll_favorites);
        et_seach = findViewById(R.id.et_seach);
        rl_contactList = findViewById(R.id.rl_contactList);
        rl_searchContactList = findViewById(R.id.rl_searchContactList);
        sidebar = findViewById(R.id.sidebar);
        tv_sideBar = findViewById(R.id.tv_sideBar);

        ll_noContact_view = contentView.findViewById(R.id.ll_noContact_view);
        ll_noseachContact_view = contentView.findViewById(R.id.ll_noseachContact_view);

        // Gives the side bar tv_sideBar as the view it uses to display the current letter.
        sidebar.setTextView(tv_sideBar);

        // tv_titleView is assigned in setTitleBar, so this line depends on setTitleBar having run
        // before initView.
        tv_titleView.setTitleMainText("Contacts");

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        seachLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        contactsAdapter = new DialpadContactsAdapter(this);
        searchContactsAdapter = new DialpadContactsAdapter(this);
        rl_contactList.setLayoutManager(layoutManager);
        rl_contactList.setAdapter(contactsAdapter);

        rl_searchContactList.setLayoutManager(seachLayoutManager);
        rl_searchContactList.setAdapter(searchContactsAdapter);
        // First load attempt, made before initListener requests permissions. If it fails or
        // returns nothing, the empty view is shown until a later load succeeds.
        getContacts();
    }



    @Override
    protected void initListener() {
        requestPermissions();

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String s) {
                // Linear scan for the first contact whose first letter equals the touched one,
                // which is then scrolled to the top with offset 0. With [Amy, Bob, Mia, Max],
                // touching "M" stops at index 2. A letter that no contact has does nothing.
                if(contactList!=null && contactList.size()>0)
                for (int i = 0; i < contactList.size(); i++) {
                    if (s.equals(contactList.get(i).getFirstLetter())) {
                        sidebar.setSelectPos(i);
                        layoutManager.scrollToPositionWithOffset(i, 0);
                        tv_sideBar.setVisibility(View.VISIBLE);
                        tv_sideBar.setText(s);
                        // Removing the pending message before posting again restarts the 500 ms
                        // timer instead of stacking hide messages.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 500);
                        break;
                    }
                }
            }
        });

        // RxTextView emits the current text as soon as it is subscribed, and skip(1) drops that
        // first emission so the screen starts in the full-list state.
        RxTextView.textChanges(et_seach)
                .skip(1)
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(CharSequence charSequence) throws Exception {
                            if (!TextUtils.isEmpty(charSequence.toString())) {
                                //联动内容
                                rl_searchContactList.setVisibility(View.VISIBLE);
                                rl_contactList.setVisibility(View.GONE);
                                sidebar.setVisibility(View.GONE);
                                ll_favorites.setVisibility(View.GONE);

                                serachContactList.clear();

                                if (contactList != null && contactList.size() > 0) {
                                    for (ContactsEntity data : contactList) {
                                        // Name and spelling are compared case-insensitively, and
                                        // the phone as a plain substring. For example, "an" finds
                                        // "Ann" because "ANN" contains "AN", and "138" finds any
                                        // phone containing those digits.
                                        if (data.getName().toUpperCase().contains(charSequence.toString().toUpperCase())
                                                || data.getSpellname().toUpperCase().contains(charSequence.toString().toUpperCase())
                                                || data.getPhone().contains(charSequence)) {
                                            serachContactList.add(data);
                                        }
                                    }

                                    if (serachContactList != null && serachContactList.size() > 0) {
                                        ll_noseachContact_view.setVisibility(View.GONE);
                                        rl_searchContactList.setVisibility(View.VISIBLE);
                                        searchContactsAdapter.setNumberStr(charSequence.toString());
                                        searchContactsAdapter.set(serachContactList);
                                    } else {
                                        ll_noseachContact_view.setVisibility(View.VISIBLE);
                                        rl_searchContactList.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Empty text restores the full list and side bar. The search
                                // adapter is also emptied so stale hits are not kept.
                                ll_noseachContact_view.setVisibility(View.GONE);
                                rl_searchContactList.setVisibility(View.GONE);
                                ll_favorites.setVisibility(View.GONE);
                                rl_contactList.setVisibility(View.VISIBLE);
                                sidebar.setVisibility(View.VISIBLE);

                                serachContactList.clear();
                                searchContactsAdapter.set(serachContactList);
                            }

                        }
                    });

        contactsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object item, int position) {
                if (contactList != null && contactList.size() > 0) {
                    // The position comes from contactsAdapter, which was set from contactList, so
                    // it indexes this list directly.
                    goContactsDetail(contactList.get(position));
                }
            }
        });

        searchContactsAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object item, int position) {
                if(serachContactList!=null && serachContactList.size()>0){
                    goContactsDetail(serachContactList.get(position));
                }
            }
        });
    }

    /**
     * requestEach emits one Permission per requested name, so the consumer below runs once for
     * each of the two permissions.
     */
    private void requestPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Any single denial shows a toast and closes the screen, even if the other
                        // permission was granted.
                        if (!permission.granted) {
                            ToastUtils.showFailed(R.string.calling_no_permission);
                            DialpadContactsActivity.this.finish();
                        } else if (Manifest.permission.READ_CONTACTS.equals(permission.name)) {
                            // Reloads because the initView attempt may have run before access was
                            // granted.
                            getContacts();
                        }
                    }
                });
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_dialpad_contact;
    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        this.tv_titleView = titleBarView;
        this.tv_titleView.setBgColor(ApplicationContext.getColor(R.color.color_F2F2F2));
        this.tv_titleView.setLeftTextDrawable(R.drawable.titleback_button_bg);
        tv_titleView.setTitleMainTextSize(18); //设置标题大小
        tv_titleView.setTitleMainTextColor(ApplicationContext.getColor(R.color.color_4D4D4D)); //设置标题颜色

        tv_titleView.setStatusBarLightMode(true);

        tv_titleView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideSoftKeyboard(DialpadContactsActivity.this);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only hides the keyboard. The key is still passed to super, so the default back handling
        // still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSoftKeyboard(DialpadContactsActivity.this);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏虚拟键盘
     *
     * @param activity 当前界面
     */
    public static void hideSoftKeyboard(Activity activity) {

        // 隐藏键盘
        View view = activity.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, in which case there is no window
        // token to hide the keyboard from.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void goContactsDetail(ContactsEntity contactsEntity) {
        // Opens the detail route with the contact's id as ContactId, plus type 2 and isNonEditable
        // 1.
        ARouter.getInstance().build("/Contacts/ContactsDetailActivity").withLong("ContactId", contactsEntity.getContactId()).withInt("type",2).withInt("isNonEditable", 1).navigation();
    }

    // 获取通讯录列表
    @SuppressLint("CheckResult")
    private void getContacts(){
        // The service is looked up on each load. If ARouter returns null, the empty view is shown
        // and nothing is loaded.
        contactsArouter = (ContactsArouterService) ARouter.getInstance().navigation(ContactsArouterService.class);

        if(contactsArouter != null){
            Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
                @Override
                public void subscribe(ObservableEmitter<List<ContactsEntity>> observableEmitter) throws Exception {
                    // Emits a single list and never calls onComplete or onError itself. An
                    // exception thrown by getAllContacts reaches the error consumer instead.
                    observableEmitter.onNext(contactsArouter.getAllContacts(DialpadContactsActivity.this));
                }
            })//获取通讯录列表
                    .subscribeOn(Schedulers.io())
                    .compose(this.<List<ContactsEntity>>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(new Consumer<List<ContactsEntity>>() {
                        @Override
                        public void accept(List<ContactsEntity> contactsEntities) throws Exception {
                            // A null or empty result shows the empty view and hides the list but
                            // leaves the side bar's visibility unchanged.
                            if (contactsEntities != null && contactsEntities.size() > 0) {
                                contactList.clear();
                                contactList.addAll(contactsEntities);

                                if (contactList != null && contactList.size() > 0) {
                                    ll_noContact_view.setVisibility(View.GONE);
                                    rl_contactList.setVisibility(View.VISIBLE);
                                    contactsAdapter.set(contactList);
                                    sidebar.setVisibility(View.VISIBLE);
                                } else {
                                    ll_noContact_view.setVisibility(View.VISIBLE);
                                    rl_contactList.setVisibility(View.GONE);
                                    sidebar.setVisibility(View.GONE);
                                    tv_sideBar.setVisibility(View.GONE);
                                }
                            } else {
                                ll_noContact_view.setVisibility(View.VISIBLE);
                                rl_contactList.setVisibility(View.GONE);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Any error during loading shows the empty view in place of the list.
                            ll_noContact_view.setVisibility(View.VISIBLE);
                            rl_contactList.setVisibility(View.GONE);
                        }
                    });
        }else{
            ll_noContact_view.setVisibility(View.VISIBLE);
            rl_contactList.setVisibility(View.GONE);
        }
    }
}
