/*
 * Lets the user pick one contact to add as a kept contact. getContacts reads every contact on an
 * io thread, then on the main thread copies the result into listData, which feeds an alphabetical
 * list with a letter side bar. Typing in the search box filters listData into seachListData, which
 * is shown in a second list, and swaps which list is visible. Tapping an entry in either list
 * calls addKeepedContacts, which stores the contact id, posts an event, sets isShowSuccessful and
 * finishes, so that onStop shows the success toast once.
 */
package com.bravolin.contacts.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.SearchEditText;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.R;
import com.bravolin.contacts.adapter.ContactsAdapter;
import com.bravolin.contacts.adapter.SeachContactsAdapter;
import com.bravolin.contacts.manager.ContactsDaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 添加常用联系人
 */
public class AddFavoritesActivity extends BaseTitleActivity {
    private RecyclerView rv_contacts, rv_seachContacts;
    private LinearLayoutManager layoutManager, seachLayoutManager;
    private SideBar sidebar;
    private ContactsAdapter adapter;
    private LinearLayout ll_noContact_view, ll_noseachContact_view;
    private TextView tv_sideBar;
    private SearchEditText et_seach;
    /**
     * Source for both the full list and the search filter; click positions from the full list
     * index straight into it, so its order must match what the adapter shows.
     */
    private List<ContactsEntity> listData = new ArrayList<>();
    /**
     * Rebuilt on every non-empty text change; click positions from the search adapter index into
     * it.
     */
    private List<ContactsEntity> seachListData = new ArrayList<>();
    private SeachContactsAdapter seachAdapter;
    private TitleBarView titleBarView;
    /**
     * Defaults to 1 when the intent has no "type" extra; 1 gives an 18 size title and any other
     * value gives 16.
     */
    private int type = 1;
    /**
     * Message what 1 hides the letter bubble. The side bar listener reposts it on every letter
     * touch, so the bubble disappears 500 ms after the last touch.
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
     * Set when a contact is added, so that onStop, which follows finish, shows the toast once and
     * then clears the flag.
     */
    private boolean isShowSuccessful = false;

    @Override
    public int getContentLayout() {
        return R.layout.activity_add_favorites;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        type = getIntent().getIntExtra("type", 1);
        rv_contacts = findViewById(R.id.rv_contacts);
        rv_seachContacts = findViewById(R.id.rv_seachContacts);
        sidebar = findViewById(R.id.sidebar);
        tv_sideBar = findViewById(R.id.tv_sideBar);
        et_seach = findViewById(R.id.et_seach);
        ll_noContact_view = (contentView.findViewById(R.id.ll_noContact_view));
        ll_noseachContact_view = (contentView.findViewById(R.id.ll_noseachContact_view));
        tv_sideBar.setVisibility(View.GONE);

        // Both adapters get type 1 whatever the intent's type is.
        adapter = new ContactsAdapter(this);
        adapter.setType(1);
        seachAdapter = new SeachContactsAdapter(this);
        seachAdapter.setType(1);

        seachLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_seachContacts.setLayoutManager(seachLayoutManager);
        rv_seachContacts.setAdapter(seachAdapter);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_contacts.setLayoutManager(layoutManager);
        rv_contacts.setAdapter(adapter);

        sidebar.setTextView(tv_sideBar);
        if (1 == type) {
            titleBarView.setTitleMainTextSize(18);
        } else {
            titleBarView.setTitleMainTextSize(16);
        }
        // getContacts runs before initListener, but its result is delivered later on the main
        // thread, so the listeners are already in place when listData is filled.
        getContacts();
        initListener();
    }

    @Override
    protected void initListener() {
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 means no row exists for the letter, and the touch is then
                // ignored; otherwise the list jumps to that row and the bubble shows the letter.
                if (adapter != null && -1 != adapter.getScrollPosition(s)) {
                    sidebar.setSelectPos(adapter.getScrollPosition(s));
                    // Offset 0 puts the first row for the letter at the top of the list.
                    layoutManager.scrollToPositionWithOffset(adapter.getScrollPosition(s), 0);
                    tv_sideBar.setVisibility(View.VISIBLE);
                    tv_sideBar.setText(s);
                    // Removing the pending message before reposting restarts the 500 ms delay, so
                    // dragging across letters keeps the bubble visible.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });
        et_seach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text switches to the search list and hides the side bar; empty text
                // restores the full list and clears the search results.
                if (!TextUtils.isEmpty(s.toString())) {
                    rv_seachContacts.setVisibility(View.VISIBLE);
                    rv_contacts.setVisibility(View.GONE);
                    sidebar.setVisibility(View.GONE);
                    seachListData.clear();
                    // When listData is empty, the search list is made visible but neither its
                    // contents nor the no-result view change.
                    if (listData != null && listData.size() > 0) {
                        for (ContactsEntity contactsEntity : listData) {
                            // Name and spelled name match case-insensitively as substrings, while
                            // phone matches case-sensitively; for example "138" matches the phone
                            // "13800000000", and "zh" matches a spelled name "ZHANG".
                            if (contactsEntity.getName().toUpperCase().contains(s.toString().toUpperCase())
                                    || contactsEntity.getSpellname().toUpperCase().contains(s.toString().toUpperCase())
                                    || contactsEntity.getPhone().contains(s)) {
                                seachListData.add(contactsEntity);
                            }
                        }
                        if (seachListData != null && seachListData.size() > 0) {
                            ll_noseachContact_view.setVisibility(View.GONE);
                            rv_seachContacts.setVisibility(View.VISIBLE);
                            seachAdapter.setNumberStr(s.toString());
                            seachAdapter.set(seachListData);
                        } else {
                            ll_noseachContact_view.setVisibility(View.VISIBLE);
                            rv_seachContacts.setVisibility(View.GONE);
                        }
                    }
                } else {
                    ll_noseachContact_view.setVisibility(View.GONE);
                    rv_seachContacts.setVisibility(View.GONE);
                    rv_contacts.setVisibility(View.VISIBLE);
                    sidebar.setVisibility(View.VISIBLE);
                    seachListData.clear();
                    seachAdapter.set(seachListData);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // The position indexes listData directly, which relies on the adapter showing
                // listData in the same order.
                if (listData != null && listData.size() > 0) {
                    addKeepedContacts(listData.get(position));
                }
            }
        });
        seachAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                if (seachListData != null && seachListData.size() > 0) {
                    addKeepedContacts(seachListData.get(position));
                }
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView t) {
        titleBarView = t;
        t.setBgColor(getResources().getColor(R.color.color_32A7FE));
        t.setTitleMainTextColor(getResources().getColor(R.color.c11));
        t.setLeftTextDrawable(R.drawable.renturn_icon_bg);
        t.setTitleMainText(getResources().getString(R.string.contact_add_favorites));
        t.setStatusBarLightMode(false);
    }

    private void addKeepedContacts(ContactsEntity contactsEntity) {
        if (contactsEntity != null) {
            // Only the contact's id is stored; the string event "20004" is then posted on the
            // default EventBus.
            ContactsDaoManager.getInstance().addKeepedContacts(AddFavoritesActivity.this, contactsEntity.getId());
            EventBus.getDefault().post("20004");
            isShowSuccessful = true;
            // finish leads to onStop, where isShowSuccessful makes the success toast appear.
            finish();
        }
    }

    @SuppressLint("CheckResult")
    private void getContacts() {
        // Emits a single list and never completes; bindToLifecycle disposes the subscription at
        // the matching lifecycle event, so a late result does not touch views after the screen
        // ends.
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {

            @Override
            public void subscribe(ObservableEmitter<List<ContactsEntity>> e) throws Exception {
                // subscribeOn makes this query run on an io thread; if it throws, the error
                // consumer handles it on the main thread.
                e.onNext(ContactsDaoManager.getInstance().getSystemContactInfos(AddFavoritesActivity.this));
            }
        }).subscribeOn(Schedulers.io()).compose(AddFavoritesActivity.this.<List<ContactsEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> contactsEntityList) throws Exception {
                        // A null or empty result shows the empty view and hides the list, but
                        // leaves the side bar's visibility as it was.
                        if (contactsEntityList != null && contactsEntityList.size() > 0) {
                            listData.clear();
                            listData.addAll(contactsEntityList);
                            if (listData != null && listData.size() > 0) {
                                ll_noContact_view.setVisibility(View.GONE);
                                rv_contacts.setVisibility(View.VISIBLE);
                                adapter.set(listData);
                                sidebar.setVisibility(View.VISIBLE);
                            } else {
                                ll_noContact_view.setVisibility(View.VISIBLE);
                                rv_contacts.setVisibility(View.GONE);
                                sidebar.setVisibility(View.GONE);
                                tv_sideBar.setVisibility(View.GONE);
                            }
                        } else {
                            ll_noContact_view.setVisibility(View.VISIBLE);
                            rv_contacts.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any load error shows the same empty-contacts view as an empty result.
                        ll_noContact_view.setVisibility(View.VISIBLE);
                        rv_contacts.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The toast appears only when the screen stops after an add, not on ordinary stops such as
        // going to the background.
        if (isShowSuccessful) {
            ToastUtils.showSuccess(getResources().getString(R.string.contact_add_successfuly));
            isShowSuccessful = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
