/*
 * Shows the saved favourite contacts in a vertical list, with a placeholder view when there are
 * none. Contacts are loaded only after the storage and contact permissions are granted, both when
 * the screen opens and again when listed EventBus codes arrive. The loaded rows are kept in
 * listData, which the adapter's click, delete and call listeners index by position. Tapping a row
 * opens the contact detail screen, the call button dials through a routed callout service once
 * CALL_PHONE is granted, and the title bar's right button opens AddFavoritesActivity. The routed
 * type value is forwarded unchanged to both the detail and add screens.
 */
package com.bravolin.contacts.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.aries.ui.view.title.TitleBarView;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.businesslib.interfere.CalloutARouterService;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.R;
import com.bravolin.contacts.adapter.FavoritesAdapter;
import com.bravolin.contacts.manager.ContactsDaoManager;
import com.tbruyelle.rxpermissions2.RxPermissions;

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

@Route(path = "/Contacts/FavoritesActivity")
public class FavoritesActivity extends BaseTitleActivity {
    /**
     * Injected from the "type" extra and passed on as the "type" extra to the detail and add
     * screens.
     */
    @Autowired
    int type = 0;
    RecyclerView rl_favorites;
    LinearLayout ll_noData;

    private RxPermissions rxPermissions;
    private LinearLayoutManager layoutManager;
    private FavoritesAdapter adapter;
    private AlertDialog alertDialog;
    private TitleBarView titleBarView;
    /**
     * Mirrors the adapter's rows, so the listeners' position argument indexes it directly.
     */
    private List<ContactsEntity> listData = new ArrayList<>();
    /**
     * Requested before loading favourites and again before opening the add screen.
     */
    private final String[] INIT_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_CONTACTS",
            "android.permission.READ_CONTACTS"};
    private final String[] CALL_PERMISSIONS = {"android.permission.CALL_PHONE"};

    @Override
    public int getContentLayout() {
        // Injection fills type from the launching intent before the layout is returned.
        ARouter.getInstance().inject(this);
        return R.layout.activity_favorites;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        rxPermissions = new RxPermissions(this);
        rl_favorites = findViewById(R.id.rl_favorites);
        ll_noData = findViewById(R.id.ll_noData);
        adapter = new FavoritesAdapter(this);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rl_favorites.setLayoutManager(layoutManager);
        rl_favorites.setAdapter(adapter);

        // Loading starts only through the permission callback, so with any permission refused the
        // list stays empty.
        getPermissions();
        initListener();
    }

    @SuppressLint("CheckResult")
    private void getPermissions() {
        Log.i("MainActivity", "getPermissions()");
        // RxPermissions emits a single true only when every requested permission is granted.
        rxPermissions.request(INIT_PERMISSIONS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    getKeepedContacts();
                }
            }
        });
    }


    @Override
    protected void initListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position) {
                // The emptiness check keeps get(position) from running before any favourites have
                // loaded.
                if (listData != null && listData.size() > 0) {
                    ARouter.getInstance().build("/Contacts/ContactsDetailActivity")
                            .withLong("ContactId", listData.get(position).getContactId().intValue()).withInt("type", type)
                            .withInt("isNonEditable", 0)
                            .navigation();
                }
            }
        });
        adapter.setDeleteListener(new FavoritesAdapter.OnDeleteListener() {
            @Override
            public void deleteOnClick(int position) {
                if (listData != null && listData.size() > 0) {
                    // Removal is keyed by the entity's own id, not its contact id, and this
                    // handler does not reload the list itself.
                    ContactsDaoManager.getInstance().removeKeepedContacts(FavoritesActivity.this,
                            listData.get(position).getId());
                }
            }
        });

        adapter.setOnCallListener(new FavoritesAdapter.OnCallListener() {
            @Override
            public void callClick(String number,int position) {
                // The number is checked before asking for CALL_PHONE, so a contact without one
                // never triggers a permission prompt.
                if(listData!=null&&listData.size()>0&&!TextUtils.isEmpty(listData.get(position).getNumber())) {
                    rxPermissions.request(CALL_PERMISSIONS).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                // The row is read again when permission is granted, using the
                                // position captured at tap time.
                                onClickCallPhone(listData.get(position).getNumber());
                            }
                        }
                    });
                }
            }
        });
        /*点击右侧添加常用联系人*/
        titleBarView.setOnRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rxPermissions.request(INIT_PERMISSIONS).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            startActivity(new Intent(FavoritesActivity.this,
                                            AddFavoritesActivity.class)
                                    .putExtra("type", type));
                        }
                    }
                });
            }
        });
    }

    //拨打电话
    public void onClickCallPhone(String num) {
        // The dialer is reached through an ARouter service interface, and the call is skipped when
        // no service is returned.
        CalloutARouterService service = (CalloutARouterService) ARouter.getInstance().navigation(CalloutARouterService.class);
        if (null != service) {
            service.callout(this, num, 0);
        }
    }


    @Override
    public void setTitleBar(TitleBarView titleBar) {
        // Kept in a field so initListener can attach the add-favourite click handler to the right
        // button.
        titleBarView = titleBar;
        titleBar.setBgColor(getResources().getColor(R.color.color_F2F2F2));
        titleBar.setTitleMainTextSize(18f);
        titleBar.setTitleMainTextColor(getResources().getColor(R.color.color_4D4D4D));
        titleBar.setLeftTextDrawable(R.drawable.titleback_button_bg);
        titleBar.setTitleMainText(getResources().getString(R.string.contact_favorites));
        titleBar.setRightTextDrawable(R.drawable.favorites_add_icon_bg);
        titleBar.setStatusBarLightMode(true);
        titleBarView.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getKeepedContacts() {
        // The query runs on an IO thread and the result is handled on the main thread;
        // bindToLifecycle drops the result once the activity's lifecycle ends.
        Observable.create(new ObservableOnSubscribe<List<ContactsEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ContactsEntity>> e) throws Exception {
                // Emits exactly one list and never completes, so the subscriber runs once per
                // call.
                e.onNext(ContactsDaoManager.getInstance().getKeepedContacts(FavoritesActivity.this));
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<List<ContactsEntity>>() {
                    @Override
                    public void accept(List<ContactsEntity> contactsEntities) throws Exception {
                        // A null or empty result shows the placeholder and leaves listData and the
                        // adapter as they were, so a previously shown list is not cleared in
                        // memory.
                        if (contactsEntities != null && contactsEntities.size() > 0) {
                            // Clearing before adding replaces the rows instead of appending
                            // duplicates on each reload.
                            listData.clear();
                            listData.addAll(contactsEntities);
                            if (listData != null && listData.size() > 0) {
                                ll_noData.setVisibility(View.GONE);
                                rl_favorites.setVisibility(View.VISIBLE);
                                adapter.set(listData);
                            } else {
                                ll_noData.setVisibility(View.VISIBLE);
                                rl_favorites.setVisibility(View.GONE);
                            }
                        } else {
                            ll_noData.setVisibility(View.VISIBLE);
                            rl_favorites.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed query is treated like an empty result.
                        ll_noData.setVisibility(View.VISIBLE);
                        rl_favorites.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public boolean isEventBusEnable() {
        // Returns true so the base activity treats this screen as an EventBus subscriber, which
        // onEventMainThread needs.
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String eventBus) {
        // These three codes reload the favourites through the permission check; 20028 closes the
        // screen, and any other string is ignored.
        if (eventBus.equals("20004") || eventBus.equals("200572") || eventBus.equals("20003")) {
            getPermissions();
        } else if(eventBus.equals("20028")) {
            finish();
        }
    }

    /**
     * Only defers to the superclass, so nothing reloads on stop or resume, and the list refreshes
     * only through the event codes above.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
