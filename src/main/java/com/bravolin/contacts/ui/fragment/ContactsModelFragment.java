/*
 * Shows the device's contacts in a list with a letter side bar and a live search list, and offers
 * ways to add, view, favorite and delete contacts. initView finds the views and builds the
 * adapters. It then starts an asynchronous load whose result refills listData on the main thread,
 * and installs the listeners. Typing filters listData into seachListData and switches between the
 * two lists. Item and delete clicks index into whichever list backs the clicked adapter. A
 * confirmed delete, or an event-bus message "20002" or "20003", reloads everything through
 * getContacts. Screens are opened by ARouter path.
 */
package com.bravolin.contacts.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.common.widget.SearchEditText;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.base.library.base.BaseFragment;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsModelFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView rv_contacts;//联系人列表
    private RecyclerView rv_seachContacts;//搜索联系人列表
    private SideBar sidebar;//字母排序列表
    private TextView tv_sideBar;
    private SearchEditText et_seach;//搜索框
    private LinearLayout ll_favorites;
    private ImageView iv_favorites;
    private LinearLayout ll_noContact_view;//没有联系人显示
    private LinearLayout ll_noseachContact_view;//搜索没有联系人显示
    private TitleBarView tv_titleBar;
    private ContactsAdapter adapter;
    private SeachContactsAdapter seachAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager seachLayoutManager;
    /**
     * The full contact list shown by adapter and scanned by both the side bar and search. Each
     * load clears and refills it in place, so it stays the same list object.
     */
    private List<ContactsEntity> listData = new ArrayList<>();
    /**
     * The current search matches, which back seachAdapter. Search item and delete clicks use their
     * position as an index into this list, so its order must match what seachAdapter shows.
     */
    private List<ContactsEntity> seachListData = new ArrayList<>();
    /**
     * Holds the entities built by addContacts before they are inserted in bulk.
     */
    private List<ContactsEntity> list = new ArrayList<>();
    /**
     * Kept as a field so the cancel button's listener can reach the dialog after the builder chain
     * returns it.
     */
    private AlertDialog alertDialog;

    /**
     * Supplies an empty arguments bundle, and the code shown reads no arguments back.
     */
    public static ContactsModelFragment newInstance() {
        final Bundle args = new Bundle();
        final ContactsModelFragment fragment = new ContactsModelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean isEventBusEnable() {
        // Returning true opts this fragment in to the base fragment's event bus support, which
        // onEventMainThread depends on.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_model_contact;
    }

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        rv_contacts = v.findViewById(R.id.rv_contacts);
        rv_seachContacts = v.findViewById(R.id.rv_seachContacts);
        sidebar = v.findViewById(R.id.sidebar);
        tv_sideBar = v.findViewById(R.id.tv_sideBar);
        et_seach = v.findViewById(R.id.et_seach);
        ll_favorites = v.findViewById(R.id.ll_favorites);
        iv_favorites = v.findViewById(R.id.iv_favorites);
        ll_noContact_view = v.findViewById(R.id.ll_noContact_view);
        ll_noseachContact_view = v.findViewById(R.id.ll_noseachContact_view);
        tv_titleBar = v.findViewById(R.id.titleBar_headFastLib);
        tv_titleBar.setBgColor(getResources().getColor(R.color.color_32A7FE));
        tv_titleBar.setTitleMainTextColor(getResources().getColor(R.color.c11));
        tv_titleBar.setTitleMainTextSize(18);
        tv_titleBar.setTitleMainText(getResources().getString(R.string.contact_title));
        tv_titleBar.setRightVisible(true);
        tv_titleBar.setRightTextDrawable(R.drawable.add_icon_bg);
        tv_titleBar.setStatusBarLightMode(false);
        // The floating letter overlay starts hidden and only appears briefly after a side-bar
        // letter is touched.
        tv_sideBar.setVisibility(View.GONE);
        // Both adapters must exist before initListener runs, because it attaches the click and
        // delete listeners to them.
        adapter = new ContactsAdapter(getActivity());
        seachAdapter = new SeachContactsAdapter(getActivity());
        seachLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_seachContacts.setLayoutManager(seachLayoutManager);
        rv_seachContacts.setAdapter(seachAdapter);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rv_contacts.setLayoutManager(layoutManager);
        rv_contacts.setAdapter(adapter);
        // The load is asynchronous, so listData stays empty until the background query returns and
        // accept refills it on the main thread.
        getContacts();
        sidebar.setTextView(tv_sideBar);
        initListener();
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * fragment. Message 1 hides the letter overlay, and other message codes are ignored.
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

    @Override
    protected void initListener() {
        ll_favorites.setOnClickListener(this);
        iv_favorites.setOnClickListener(this);
        tv_titleBar.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击添加联系人
                ARouter.getInstance().build("/Contacts/ContactsEditActivity")
                        .withInt("type", 1)
                        .withInt("appType", 1)
                        .withInt("isGoContactsDetail", 0)
                        .navigation();
            }
        });
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (listData != null && listData.size() > 0) {
                    // A linear scan stops at the first contact whose first letter equals the
                    // touched one. For example, with letters A, A, B and B touched, i is 2, so row
                    // 2 scrolls to the top with zero offset. A letter that no contact has changes
                    // nothing.
                    for (int i = 0; i < listData.size(); i++) {
                        if (s.equals(
                                listData.get(i).getFirstLetter())) {
                            sidebar.setSelectPos(i);
                            layoutManager.scrollToPositionWithOffset(i, 0);
                            tv_sideBar.setVisibility(View.VISIBLE);
                            tv_sideBar.setText(s);
                            // The letter overlay is hidden again 500 ms later by the handler's
                            // message 1, which replaces any pending hide.
                            handler.removeMessages(1);
                            handler.sendEmptyMessageDelayed(1, 500);
                            break;
                        }
                    }
                }
            }
        });
        et_seach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text switches to search mode: the full list, side bar and favorites
                // entry are hidden, and seachListData is rebuilt from scratch on every keystroke.
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    rv_seachContacts.setVisibility(View.VISIBLE);
                    rv_contacts.setVisibility(View.GONE);
                    sidebar.setVisibility(View.GONE);
                    ll_favorites.setVisibility(View.GONE);
                    seachListData.clear();
                    // Filtering runs only when listData has contacts. With an empty list, the
                    // search views are left as they were.
                    if (listData != null && listData.size() > 0) {
                        for (ContactsEntity entity : listData) {
                            // A contact matches when the query appears in getName or getSpellname,
                            // ignoring case, or in getPhone exactly as typed. For example, the
                            // query "li" matches the name "Li Na" because both sides are
                            // upper-cased to "LI".
                            if (entity.getName().toUpperCase().contains(charSequence.toString().toUpperCase())
                                    || entity.getSpellname().toUpperCase().contains(charSequence.toString().toUpperCase())
                                    || entity.getPhone().contains(charSequence)) {
                                seachListData.add(entity);
                            }
                        }
                        if (seachListData != null && seachListData.size() > 0) {
                            ll_noseachContact_view.setVisibility(View.GONE);
                            rv_seachContacts.setVisibility(View.VISIBLE);
                            // The adapter gets the query text along with the matches.
                            seachAdapter.setNumberStr(charSequence.toString());
                            seachAdapter.set(seachListData);
                        } else {
                            ll_noseachContact_view.setVisibility(View.VISIBLE);
                            rv_seachContacts.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Clearing the text restores the full list and empties the search adapter, so
                    // old matches are not shown when the next search starts.
                    ll_noseachContact_view.setVisibility(View.GONE);
                    rv_seachContacts.setVisibility(View.GONE);
                    ll_favorites.setVisibility(View.VISIBLE);
                    rv_contacts.setVisibility(View.VISIBLE);
                    sidebar.setVisibility(View.VISIBLE);
                    seachListData.clear();
                    seachAdapter.set(seachListData);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //点击联系人事件
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int pos) {
                // pos is used directly as an index into listData, which lines up because adapter
                // was given that same list.
                if (listData != null && listData.size() > 0) {
                    goContactsDetail(listData.get(pos));
                }
            }
        });
        seachAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int pos) {
                // As above, but for the search list: pos indexes seachListData, the list last
                // handed to seachAdapter.
                if (seachListData != null && seachListData.size() > 0) {
                    goContactsDetail(seachListData.get(pos));
                }
            }
        });
        //点击删除
        adapter.setOnDeleteClickListener(new ContactsAdapter.OnDeleteClickListener() {
            @Override
            public void delectClickListener(int position) {
                if (listData != null && listData.size() > 0) {
                    // Only the id is passed on. The confirmation dialog and the actual removal
                    // happen in deleteContacts.
                    deleteContacts(listData.get(position).getId());
                }
            }
        });
        seachAdapter.setOnDeleteClickListener(new SeachContactsAdapter.OnDeleteClickListener() {
            @Override
            public void delectClickListener(int position) {
                if (seachListData != null && seachListData.size() > 0) {
                    deleteContacts(seachListData.get(position).getId());
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The favorites row and its icon both open the same favorites screen.
        if (id == R.id.iv_favorites || id == R.id.ll_favorites) {
            goFavorites();
        }
    }

    private void addContacts() {
        // Builds 400 entities whose name, phone and number strings end with the loop index. For
        // example, index 7 gives the phone "546547".
        for (int i = 0; i < 400; i++) {
            ContactsEntity entity = new ContactsEntity();
            entity.setName("fgd" + i);
            entity.setPhone("54654" + i);
            entity.setNumber("54654" + i);
            list.add(entity);
        }
        if (list != null && list.size() > 0) {
            // The bulk insert runs on an io thread, and its Integer result is only logged once it
            // is back on the main thread.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    emitter.onNext(ContactsDaoManager.getInstance().insertContacts(getActivity(), list));
                }
            }).subscribeOn(Schedulers.io())//子线程处理事件
                    .compose(this.<Integer>bindToLifecycle())//绑定生命周期
                    .observeOn(AndroidSchedulers.mainThread())//回调到主线程
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer o) throws Exception {
                            Log.e("aura", "long=" + o);
                        }
                    });
        }
    }

    /**
     * 查看我的收藏
     */
    public void goFavorites() {
        ARouter.getInstance().build("/Contacts/FavoritesActivity").withInt("type", 1).navigation();
    }

    /**
     * 查看联系人详情
     *
     * @param entity
     */
    private void goContactsDetail(ContactsEntity entity) {
        // Opens the detail route with the entity's contact id plus fixed type and isNonEditable
        // extras.
        ARouter.getInstance().build("/Contacts/ContactsDetailActivity")
                .withLong("ContactId", entity.getContactId().intValue())
                .withInt("type", 1)
                .withInt("isNonEditable", 0)
                .navigation();
    }

    /**
     * 获得所有联系人信息
     */
    @SuppressLint("CheckResult")
    private void getContacts() {
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactsEntity>> emitter) throws Exception {
                // Emits a single list and never calls onComplete, because the subscriber only acts
                // on that one onNext.
                emitter.onNext(ContactsDaoManager.getInstance().getSystemContactInfos(getActivity()));
            }
        }).subscribeOn(Schedulers.io())//子线程处理事件
                .compose(this.<List<ContactsEntity>>bindToLifecycle())//绑定生命周期
                .observeOn(AndroidSchedulers.mainThread())//回调到主线程
                .subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> values) throws Exception {
                        // A null or empty result empties listData and shows the empty view.
                        if (values != null && values.size() > 0) {
                            // listData is refilled in place rather than replaced, since the
                            // adapter's item and delete listeners read listData by position.
                            listData.clear();
                            listData.addAll(values);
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
                            listData.clear();
                            adapter.set(listData);
                            ll_noContact_view.setVisibility(View.VISIBLE);
                            rv_contacts.setVisibility(View.GONE);
                            sidebar.setVisibility(View.GONE);
                            tv_sideBar.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query shows the empty view and hides the list but leaves the
                        // side bar's visibility unchanged.
                        ll_noContact_view.setVisibility(View.VISIBLE);
                        rv_contacts.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 删除联系人
     *
     * @param rawContactId 所删联系人
     */
    private void deleteContacts(Long rawContactId) {
        // Builds and shows a confirmation dialog, and nothing is removed until the positive button
        // is pressed.
        alertDialog = new AlertDialog(getActivity()).builder().setTitle("删除联系人提示").setMsg("确定删除此联系人")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A count above zero means the delete succeeded. Otherwise, both lists are
                        // left untouched.
                        if (ContactsDaoManager.getInstance().deleteContact(getActivity(), rawContactId) > 0) {
                            // Walks backwards so that removing an entry does not shift the indices
                            // still to be visited. Every entry with a matching id is removed, not
                            // just the first.
                            for (int i = seachListData.size() - 1; i >= 0; i--) {
                                if (rawContactId.equals(seachListData.get(i).getId())) {
                                    seachListData.remove(i);
                                }
                            }
                            seachAdapter.set(seachListData);
                            // The full list is reloaded from the contacts source instead of being
                            // edited locally, so listData reflects the deletion once the
                            // asynchronous load returns.
                            getContacts();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dissmiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * 更新通讯录
     *
     * @param str
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str) {
        // Only the strings "20002" and "20003" trigger a reload, and any other string posted on
        // the bus is ignored. ThreadMode.MAIN delivers the call on the main thread, so getContacts
        // can be called directly.
        if (str.equals("20002")||str.equals("20003")) {
            getContacts();
        }
    }
}
