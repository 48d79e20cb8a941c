/*
 * Loads the device contacts on an IO thread through ContactsDaoManager and shows them in a list
 * with swipe-to-delete rows, a letter side bar, a count line and an empty-state view. Text typed
 * in the search box filters the loaded list in memory into seachListData, which feeds a second
 * list shown in place of the main list, side bar and favorites row while the query is non-empty.
 * getContacts runs on resume, when the tab becomes visible, after a delete that removed rows and
 * on two event-bus strings. When a query is present, getContacts hands the fresh data to
 * searchContacts so the hits match the new load. Taps on rows, favorites and the title-bar add
 * button open other screens through ARouter route paths.
 */
package com.privelor.go7.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.go7.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.common.widget.SearchEditText;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.java.CheckUtils;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.adapter.ContactsAdapter;
import com.bravolin.contacts.adapter.SeachContactsAdapter;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Contacts tab. It shows the system contacts with a letter side bar and a live search over the
 * loaded list. It also lets the user add, view, delete and open favorites. listData holds the last
 * load, and seachListData holds the current search hits.
 */
public class ContactsFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView rv_contacts, rv_seachContacts;
    private LinearLayoutManager layoutManager, seachLayoutManager;
    private ContactsAdapter adapter;
    private SeachContactsAdapter seachAdapter;
    private SideBar sidebar;
    private TextView tv_sideBar, tv_num;
    private SearchEditText et_seach;
    private LinearLayout ll_favorites, ll_noContact_view, ll_contactNum, ll_noseachContact_view;
    private ImageView iv_favorites;
    private TitleBarView tv_titleBar;
    private List<ContactsEntity> listData = new ArrayList<>();
    private List<ContactsEntity> seachListData = new ArrayList<>();
    /**
     * Holds the dialog most recently built by deleteContacts, so that its Cancel listener can
     * dismiss it; each delete request replaces it.
     */
    private AlertDialog alertDialog;

    public ContactsFragment() {
    }

    /**
     * The arguments bundle is set but left empty, and nothing in this class reads it.
     */
    public static ContactsFragment newInstance() {
        Bundle args = new Bundle();
        ContactsFragment fragment = new ContactsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        // Reloading on every resume picks up contacts changed on other screens, and permissions
        // granted while the fragment was paused, once the user returns.
        super.onResume();
        getContacts();
    }

    @Override
    protected void onVisibleChanged(boolean isvisible) {
        super.onVisibleChanged(isvisible);
        // Becoming visible hides the soft keyboard and reloads. It also closes any row left swiped
        // open, so no delete button stays exposed from an earlier visit.
        if (isvisible) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getContacts();
            // adapter is null until initView has run, so the swipe reset is skipped before then.
            if (adapter != null) {
                adapter.closeAllSwipeLayout();
            }
        }
    }

    @Override
    public void initView(Bundle bundle, View view) {
        // All view lookups and both adapters must be set up before initListener runs at the end,
        // because it registers listeners on adapter, seachAdapter, sidebar and the title bar.
        rv_contacts = view.findViewById(R.id.rv_contacts);
        rv_seachContacts = view.findViewById(R.id.rv_seachContacts);
        sidebar = view.findViewById(R.id.sidebar);
        tv_sideBar = view.findViewById(R.id.tv_sideBar);
        et_seach = view.findViewById(R.id.et_seach);
        ll_favorites = view.findViewById(R.id.ll_favorites);
        iv_favorites = view.findViewById(R.id.iv_favorites);
        ll_noContact_view = view.findViewById(R.id.ll_noContact_view);
        ll_noseachContact_view = view.findViewById(R.id.ll_noseachContact_view);
        ll_contactNum = view.findViewById(R.id.ll_contactNum);
        tv_num = view.findViewById(R.id.tv_num);
        tv_titleBar = view.findViewById(R.id.titleBar_headFastLib);
        tv_titleBar.setBgColor(ApplicationContext.getColor(R.color.c1));
        tv_titleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c11));
        tv_titleBar.setTitleMainTextSize(18);
        tv_titleBar.setTitleMainText(ApplicationContext.getString(R.string.contact_title));
        // The right slot of the title bar shows the add icon, and initListener sets its click
        // handler.
        tv_titleBar.setRightVisible(true);
        tv_titleBar.setRightTextDrawable(R.drawable.add_icon_bg);
        tv_titleBar.setStatusBarLightMode(false);  //黑色图标:true  白色图标:false
        // The letter overlay starts hidden. It is shown only while the side bar is being touched.
        tv_sideBar.setVisibility(View.GONE);
        adapter = new ContactsAdapter(getActivity());
        seachAdapter = new SeachContactsAdapter(getActivity());
        seachLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_seachContacts.setLayoutManager(seachLayoutManager);
        rv_seachContacts.setAdapter(seachAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_contacts.setLayoutManager(layoutManager);
        rv_contacts.setAdapter(adapter);
        // The side bar is given the overlay view so that both it and the listener below can update
        // that view.
        sidebar.setTextView(tv_sideBar);
        initListener();
    }

    @Override
    protected void initListener() {
        ll_favorites.setOnClickListener(this);
        iv_favorites.setOnClickListener(this);
        // Opens the contact edit screen with fixed int extras. The route string must match the
        // path the target screen is registered under, or navigation finds no destination.
        tv_titleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入添加联系人界面-edit
                ARouter.getInstance().build("/Contacts/ContactsEditActivity").withInt("type", 1).withInt("appType", 2).withInt("isGoContactsDetail", 0).navigation();
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {//触摸
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // getScrollPosition returns -1 for a letter that has no contacts. Such a
                    // letter is ignored, so the list does not jump and the overlay keeps its
                    // previous letter.
                    if (adapter.getScrollPosition(s) == -1) {
                        return;
                    }
                    sidebar.setSelectPos(adapter.getScrollPosition(s));
                    // An offset of 0 places the first row of that letter's section at the top edge
                    // of the list.
                    layoutManager.scrollToPositionWithOffset(adapter.getScrollPosition(s), 0);
                    tv_sideBar.setVisibility(View.VISIBLE);
                    tv_sideBar.setText(s);
                    // Message 1 hides the letter overlay 500 ms after the last touch. Each touch
                    // replaces any pending hide.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }
        });

        // skip(1) drops the current text that textChanges emits on subscription, so a search runs
        // only after an edit. For example, the initial empty text "" is skipped rather than
        // resetting the views during setup.
        RxTextView.textChanges(et_seach)
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        searchContacts(charSequence.toString());
                    }
                });

        // pos is used as an index into listData, so the main adapter must show listData in the
        // same order; every adapter.set call in this class passes listData.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                //查看联系人详情
                if (listData != null && listData.size() > 0) {
                    goContactsDetail(listData.get(pos));
                }
            }
        });

        // Search rows index into seachListData, which is the same list handed to seachAdapter.set.
        seachAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, Object data, int pos) {
                //查看联系人详情
                if (seachListData != null && seachListData.size() > 0) {
                    goContactsDetail(seachListData.get(pos));
                }
            }
        });

        adapter.setOnDeleteClickListener(new ContactsAdapter.OnDeleteClickListener() {
            @Override
            public void delectClickListener(int pos) {
                if (listData != null && listData.size() > 0) {
                    // The dialog names the contact, falling back to its number when the name is
                    // empty; for example, an empty name with number 12345 gives the message Delete
                    // "12345"?. getId is passed on as the raw contact id to delete.
                    deleteContacts(TextUtils.isEmpty(listData.get(pos).getName())?listData.get(pos).getNumber():listData.get(pos).getName(), listData.get(pos).getId());
                }
            }
        });

        seachAdapter.setOnDeleteClickListener(new SeachContactsAdapter.OnDeleteClickListener() {
            @Override
            public void delectClickListener(int pos) {
                if (seachListData != null && seachListData.size() > 0) {
                    deleteContacts(TextUtils.isEmpty(seachListData.get(pos).getName())?seachListData.get(pos).getNumber():seachListData.get(pos).getName(), seachListData.get(pos).getId());
                }
            }
        });
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_contact;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str) {
        if (str.equals("20002") || str.equals("20003")) {
            getContacts();
        }
    }

    @Override
    public void onClick(View v) {
        // The favorites icon and the favorites row both lead to the same screen.
        switch (v.getId()) {
            case R.id.iv_favorites:
            case R.id.ll_favorites:
                //进入favorites-查看
                goFavorites();
                break;
        }
    }

    /**
     * Handles only message what 1, which the side-bar listener posts 500 ms after a touch to hide
     * the letter overlay again.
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
     * 搜索联系人
     */
    private void searchContacts(String value) {
        // A non-empty query switches to the search view and rebuilds seachListData from scratch on
        // every call, so hits from an earlier query never carry over.
        if (!TextUtils.isEmpty(value)) {
            rv_seachContacts.setVisibility(View.VISIBLE);
            rv_contacts.setVisibility(View.GONE);
            sidebar.setVisibility(View.GONE);
            ll_favorites.setVisibility(View.GONE);
            seachListData.clear();
            if (!CheckUtils.isEmpty(listData)) {
                for (ContactsEntity bean : listData) {
                    // Name and spelled name are matched as case-insensitive substrings. The phone
                    // is matched against the lowercased query, which leaves digits unchanged. For
                    // example, the query "Jo" becomes "jo" and matches the name "John", and the
                    // query "12" matches the phone "5512".
                    if (bean.getName().toLowerCase().contains(value.toLowerCase())
                            || bean.getSpellname().toLowerCase().contains(value.toLowerCase())
                            || bean.getPhone().contains(value.toLowerCase())) {
                        seachListData.add(bean);
                    }
                }
                if (!CheckUtils.isEmpty(seachListData)) {
                    ll_noseachContact_view.setVisibility(View.GONE);
                    rv_seachContacts.setVisibility(View.VISIBLE);
                    ll_contactNum.setVisibility(View.VISIBLE);
                    // The count line uses the singular string only for exactly one hit. For
                    // example, 3 hits format text_contacts with 3.
                    if (1 == seachListData.size()) {
                        tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contact), seachListData.size()));
                    } else {
                        tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contacts), seachListData.size()));
                    }
                    // The raw query is passed to the search adapter before the hits are set.
                    seachAdapter.setNumberStr(value);
                    seachAdapter.set(seachListData);
                } else {
                    ll_noseachContact_view.setVisibility(View.VISIBLE);
                    rv_seachContacts.setVisibility(View.GONE);
                    ll_contactNum.setVisibility(View.GONE);
                    tv_num.setText("");
                }
            }
        } else {
            // An empty query restores the main list, side bar, favorites row and the count of all
            // loaded contacts. It also empties seachListData and the search adapter, so stale hits
            // cannot flash when the next query starts.
            ll_noseachContact_view.setVisibility(View.GONE);
            rv_seachContacts.setVisibility(View.GONE);
            ll_favorites.setVisibility(View.VISIBLE);
            rv_contacts.setVisibility(View.VISIBLE);
            sidebar.setVisibility(View.VISIBLE);
            ll_contactNum.setVisibility(View.VISIBLE);
            if (1 == listData.size()) {
                tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contact), listData.size()));
            } else {
                tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contacts), listData.size()));
            }
            adapter.set(listData);
            seachListData.clear();
            seachAdapter.set(seachListData);
        }
    }

    /**
     * 进入Favorites界面
     */
    public void goFavorites() {
        // The Favorites screen is opened with the int extra type set to 2.
        ARouter.getInstance().build("/Contacts/FavoritesActivity").withInt("type", 2).navigation();
    }

    /**
     * 进入联系人详情
     */
    private void goContactsDetail(ContactsEntity bean) {
        //进入contact-view
        int n = bean.getContactId().intValue();
        // The contact id goes through intValue before being stored as the long extra ContactId, so
        // only ids within int range arrive unchanged; for example, id 42 arrives as 42L.
        ARouter.getInstance().build("/Contacts/ContactsDetailActivity").withLong("ContactId", n).withInt("type", 2).withInt("isNonEditable", 0).navigation();
    }

    /**
     * 获取联系人-系统联系人
     */
    @SuppressLint("CheckResult")
    private void getContacts() {
        // From API level M on, loading is skipped unless all four storage and contacts permissions
        // are granted. The list and views then keep whatever they showed before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The query runs on the IO scheduler and goes through the base class's bindToLifecycle
        // transformer. The result is applied on the main thread, where views may be touched.
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactsEntity>> emitter) throws Exception {
                // The source emits a single list per call and never calls onComplete or onError
                // itself; any exception thrown by the query reaches the error consumer below.
                emitter.onNext(ContactsDaoManager.getInstance().getSystemContactInfos(getActivity()));
            }
        }).subscribeOn(Schedulers.io()).compose(this.<List<ContactsEntity>>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ContactsEntity>>() {
            @Override
            public void accept(List<ContactsEntity> contactsEntities) throws Exception {
                // A null or empty result shows the empty-contacts view and clears listData.
                if (contactsEntities != null && contactsEntities.size() > 0) {
                    // listData is cleared and refilled with the new result, so it always reflects
                    // only the latest successful non-empty load.
                    listData.clear();
                    listData.addAll(contactsEntities);
                    if (listData != null && listData.size() > 0) {
                        // With an empty search box the full list is shown. Otherwise the fresh
                        // data is filtered with the current query, so the search results track the
                        // reload.
                        if (TextUtils.isEmpty(et_seach.getText().toString())) {
                            ll_favorites.setVisibility(View.VISIBLE);
                            ll_noContact_view.setVisibility(View.GONE);
                            rv_contacts.setVisibility(View.VISIBLE);
                            adapter.set(listData);
                            ll_contactNum.setVisibility(View.VISIBLE);
                            // Like the search count, the singular string is used only when exactly
                            // one contact is loaded.
                            if (1 == listData.size()) {
                                tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contact), listData.size()));
                            } else {
                                tv_num.setText(String.format(ApplicationContext.getString(R.string.text_contacts), listData.size()));
                            }
                            adapter.set(listData);
                            sidebar.setVisibility(View.VISIBLE);
                        } else {
                            searchContacts(et_seach.getText().toString());
                        }
                    } else {
                        ll_favorites.setVisibility(View.GONE);
                        ll_noContact_view.setVisibility(View.VISIBLE);
                        rv_contacts.setVisibility(View.GONE);
                        sidebar.setVisibility(View.GONE);
                        tv_sideBar.setVisibility(View.GONE);
                        ll_contactNum.setVisibility(View.GONE);
                        tv_num.setText("");
                    }
                } else {
                    listData.clear();
                    ll_favorites.setVisibility(View.GONE);
                    ll_noContact_view.setVisibility(View.VISIBLE);
                    sidebar.setVisibility(View.GONE);
                    tv_sideBar.setVisibility(View.GONE);
                    rv_contacts.setVisibility(View.GONE);
                    ll_contactNum.setVisibility(View.GONE);
                    tv_num.setText("");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed load leaves the list and views as they were.
            }
        });
    }

    /**
     * 删除联系人
     */
    private void deleteContacts(String name, final Long rawContactId) {

        // Deletion happens only from the positive button of this confirmation dialog; until then
        // nothing is removed.
        alertDialog = new AlertDialog(getActivity()).builder()
                .setMsg("Delete" + " \"" + name + "\"" + "?")
                .setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                .setMsgTextSize(16)
                .setPosButtonColor(ApplicationContext.getColor(R.color.c1)).setNegButtonColor(ApplicationContext.getColor(R.color.c1))
                .setPositiveButton("Delete", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // deleteContact's return value is treated as a count of removed rows. Only
                        // a count above 0 triggers a reload, so a delete that removed nothing
                        // leaves the list and views as they were.
                        if (ContactsDaoManager.getInstance().deleteContact(getActivity(), rawContactId) > 0) {
                            getContacts();
                        }
                    }
                });
        // The negative button is set after builder(), so its listener can reach the dialog through
        // the alertDialog field, which already holds it by then.
        alertDialog.setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling closes the swiped-open rows in both lists, because the delete request
                // may have come from either one.
                if (adapter != null) {
                    adapter.closeAllSwipeLayout();
                }
                if (seachAdapter != null) {
                    seachAdapter.closeAllSwipeLayout();
                }
                alertDialog.dissmiss();
            }
        });
        // Shown without waiting; the rest of the flow continues in the two button listeners.
        alertDialog.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
