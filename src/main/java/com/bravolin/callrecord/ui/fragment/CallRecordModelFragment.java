/*
 * Shows stored call records in two tabs, all calls (type 0) and missed calls (type 3), and each
 * tab has its own RecyclerView, adapter and backing list. initView wires both lists and loads the
 * all tab. A tab click sets the shared type field and reloads through getAllCallRecord, which
 * queries CallRecordDaoManager on an IO thread, fills in contact names on the main thread and
 * switches between the list and its empty view. Row taps open a detail screen or place a call
 * through routed services, and every delete asks for confirmation before it touches the store. A
 * "20006" event reloads whichever tab type currently names.
 */
package com.bravolin.callrecord.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.businesslib.interfere.CalloutARouterService;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.R;
import com.bravolin.callrecord.adapter.CallRecordAdapter;
import com.bravolin.callrecord.manager.CallRecordDaoManager;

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

public class CallRecordModelFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_all, tv_missed;
    private ImageView iv_del;
    private LinearLayout ll_no_missed_call_view, ll_no_call_log_view, ll_all, ll_missed;
    private RecyclerView recent_listView, recent_missListView;
    private LinearLayoutManager layoutManager, missLayoutManager;
    private AlertDialog alertDialog;
    /**
     * listData backs the all tab and listData2 the missed tab. Click handlers index them by
     * adapter position, so each list must hold rows in the order its adapter shows them.
     */
    private List<CallRecordEntity> listData = new ArrayList<>();
    private List<CallRecordEntity> listData2 = new ArrayList<>();
    private CallRecordAdapter adapter, missAdapter;
    /**
     * Routed call service, looked up once in initView. It may be null, so every call click checks
     * it before use.
     */
    private CalloutARouterService callout;
    //通话记录类型：0全部，3未接
    private int type = 0;

    /**
     * Attaches an empty arguments bundle; the fragment reads no arguments.
     */
    public static CallRecordModelFragment newInstance() {
        Bundle bundle = new Bundle();
        CallRecordModelFragment fragment = new CallRecordModelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_model_callrecord;
    }

    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * "20006" is posted by every write of the call record store: the shown tab is loaded again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Reloads with the field type rather than a fixed value, so the refresh targets the tab
        // currently selected.
        if ("20006".equals(event)) {
            getAllCallRecord(type);
        }
    }

    @Override
    public void initView(Bundle bundle, View parentView) {
        // The lookup result may be null; both call-click handlers test it before calling.
        callout = ARouter.getInstance().navigation(CalloutARouterService.class);
        tv_all = parentView.findViewById(R.id.tv_all);
        tv_missed = parentView.findViewById(R.id.tv_missed);
        iv_del = parentView.findViewById(R.id.iv_del);
        ll_no_call_log_view = parentView.findViewById(R.id.ll_no_call_log_view);
        ll_no_missed_call_view = parentView.findViewById(R.id.ll_no_missed_call_view);
        ll_all = parentView.findViewById(R.id.ll_all);
        ll_missed = parentView.findViewById(R.id.ll_missed);
        recent_listView = parentView.findViewById(R.id.recent_listView);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recent_listView.setLayoutManager(layoutManager);
        adapter = new CallRecordAdapter(getActivity());
        recent_listView.setAdapter(adapter);


        recent_missListView = parentView.findViewById(R.id.recent_missListView);
        missLayoutManager = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);
        recent_missListView.setLayoutManager(missLayoutManager);
        missAdapter = new CallRecordAdapter(getActivity());
        recent_missListView.setAdapter(missAdapter);
        // The first load uses 0, which matches the default value of type.
        getAllCallRecord(0);
        // Listeners are attached only after both adapters exist, because initListener dereferences
        // adapter and missAdapter.
        initListener();
    }

    @Override
    protected void initListener() {
        ll_all.setOnClickListener(this);
        ll_missed.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        adapter.setCallClick(new CallRecordAdapter.OnCallClick() {
            @Override
            public void callClick(int position) {
                // Calls the tapped row's number with 0 as the last argument; the guard skips the
                // call when the list is empty or no call service was found.
                if (null != listData && listData.size() > 0 && null != callout) {
                    callout.callout(ApplicationContext.getContext(), listData.get(position).getNumber(), 0);
                }
            }
        });
        // Same as the all-list handler, but it reads listData2, because these positions come from
        // missAdapter.
        missAdapter.setCallClick(new CallRecordAdapter.OnCallClick() {
            @Override
            public void callClick(int position) {
                if (null != listData2 && listData2.size() > 0 && null != callout) {
                    callout.callout(ApplicationContext.getContext(), listData2.get(position).getNumber(), 0);
                }
            }
        });
        // A row tap opens the detail screen with that row's call type, number and date.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Object object, int position) {
                if (null != listData && listData.size() > 0) {
                    goCallRecordDetail(listData.get(position).getCallType(), listData.get(position).getNumber(), listData.get(position).getDate());
                }
            }
        });

        missAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, Object object, int position) {
                if (null != listData2 && listData2.size() > 0) {
                    goCallRecordDetail(listData2.get(position).getCallType(), listData2.get(position).getNumber(), listData2.get(position).getDate());
                }
            }
        });

        // The row delete icon passes call type, number and date, which deleteRecordForTypeNumDate
        // uses as the store key after confirmation.
        adapter.setDeleteItemClick(new CallRecordAdapter.OnDeleteItemClick() {
            @Override
            public void delItemClick(int position) {
                if (null != listData && listData.size() > 0) {
                    deleteRecordForTypeNumDate(listData.get(position).getCallType(),
                            listData.get(position).getNumber(), listData.get(position).getDate());
                }
            }
        });

        missAdapter.setDeleteItemClick(new CallRecordAdapter.OnDeleteItemClick() {
            @Override
            public void delItemClick(int position) {
                if (null != listData2 && listData2.size() > 0) {
                    deleteRecordForTypeNumDate(listData2.get(position).getCallType(),
                            listData2.get(position).getNumber(), listData2.get(position).getDate());
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A tab switch sets type first, then restyles both tab headers, swaps list visibility and
        // reloads. The result callback reads type later to decide which views it may change.
        int id = v.getId();
        if (id == R.id.ll_all) {
            type = 0;
            ll_all.setBackgroundResource(R.drawable.all_p);
            tv_all.setTextColor(getResources().getColor(R.color.color_32A7FE));
            ll_missed.setBackgroundResource(R.drawable.missed_n);
            tv_missed.setTextColor(getResources().getColor(R.color.c11));
            recent_listView.setVisibility(View.VISIBLE);
            recent_missListView.setVisibility(View.GONE);
            getAllCallRecord(type);
        } else if (id == R.id.ll_missed) {
            type = 3;
            ll_all.setBackgroundResource(R.drawable.all_n);
            tv_all.setTextColor(getResources().getColor(R.color.c11));
            ll_missed.setBackgroundResource(R.drawable.missed_p);
            tv_missed.setTextColor(getResources().getColor(R.color.color_32A7FE));
            recent_listView.setVisibility(View.GONE);
            recent_missListView.setVisibility(View.VISIBLE);
            getAllCallRecord(type);
        } else if (id == R.id.iv_del) {
            // Deletes every record of the current tab's type, after confirmation.
            deleteAll(type);
        }
    }

    private void goCallRecordDetail(int callType, String number, String date) {

        // Opens the detail route with AppType fixed at 1, plus the row's call type, number and
        // date as extras.
        ARouter.getInstance().build("/CallRecord/CallRecordDetailActivity")
                .withInt("AppType", 1)
                .withInt("type", callType)
                .withString("number", number)
                .withString("date", date)
                .navigation();
    }

    /**
     * 获取所有通话记录 或者 未接通话记录
     *
     * @param types 0全部，3未接
     */
    @SuppressLint("CheckResult")
    private void getAllCallRecord(int types) {
        // The store query runs on the IO scheduler and emits one list without completing. Results
        // are handled on the main thread, and the chain is composed with the base fragment's
        // bindToLifecycle transformer.
        Observable.create(new ObservableOnSubscribe<List<CallRecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CallRecordEntity>> emitter) throws Exception {
                emitter.onNext(CallRecordDaoManager.getInstance().getCallRecordForType(types));
            }
        }).subscribeOn(Schedulers.io()).compose(this.<List<CallRecordEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallRecordEntity>>() {
                    @Override
                    public void accept(List<CallRecordEntity> callRecordEntities) throws Exception {
                        // Example: types 3 with two missed records refills listData2 and shows the
                        // missed list. Types 0 with an empty result shows the all tab's empty view
                        // only if type is still not 3.
                        if (null != callRecordEntities && callRecordEntities.size() > 0) {
                            if (3 == types) {
                                listData2.clear();
                                // Contact names come from the routed contacts service, and a
                                // number with no matching contact gets an empty name. If the
                                // service is missing, each entity keeps whatever name the store
                                // returned.
                                ContactsArouterService contactsArouters = ARouter.getInstance().navigation(ContactsArouterService.class);
                                if (null != contactsArouters) {
                                    for (CallRecordEntity entity : callRecordEntities) {
                                        // getContactNameForNumber runs twice per entity, once to
                                        // test for a name and once to assign it.
                                        if (!TextUtils.isEmpty(contactsArouters.getContactNameForNumber(getActivity(), entity.getNumber()))) {
                                            entity.setName(contactsArouters.getContactNameForNumber(getActivity(), entity.getNumber()));
                                        } else {
                                            entity.setName("");
                                        }
                                        listData2.add(entity);
                                    }
                                } else {
                                    listData2.addAll(callRecordEntities);
                                }
                                if (null != listData2 && listData2.size() > 0) {
                                    ll_no_missed_call_view.setVisibility(View.GONE);
                                    recent_missListView.setVisibility(View.VISIBLE);
                                    missAdapter.set(listData2);
                                } else {
                                    ll_no_missed_call_view.setVisibility(View.VISIBLE);
                                    recent_missListView.setVisibility(View.GONE);
                                }
                            } else {
                                listData.clear();
                                ContactsArouterService contactsArouters = ARouter.getInstance().navigation(ContactsArouterService.class);
                                if (null != contactsArouters) {
                                    for (CallRecordEntity entity : callRecordEntities) {
                                        if (!TextUtils.isEmpty(contactsArouters.getContactNameForNumber(getActivity(), entity.getNumber()))) {
                                            entity.setName(contactsArouters.getContactNameForNumber(getActivity(), entity.getNumber()));
                                        } else {
                                            entity.setName("");
                                        }
                                        listData.add(entity);
                                    }
                                } else {
                                    listData.addAll(callRecordEntities);
                                }
                                if (null != listData && listData.size() > 0) {
                                    // An all-tab result can arrive after the user has switched to
                                    // the missed tab. Views change only while type is not 3, but
                                    // the adapter is still updated, so the all tab is current when
                                    // shown again.
                                    if (3 != type) {
                                        ll_no_call_log_view.setVisibility(View.GONE);
                                        recent_listView.setVisibility(View.VISIBLE);
                                    }
                                    adapter.set(listData);
                                } else if (3 != type) {
                                    ll_no_call_log_view.setVisibility(View.VISIBLE);
                                    recent_listView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Empty result: the missed case shows its empty view and hides the all
                            // list and its empty view. The all case does the mirror only while
                            // type is not 3. Only visibility changes here; the lists and adapters
                            // keep their previous contents.
                            if (3 == types) {
                                ll_no_missed_call_view.setVisibility(View.VISIBLE);
                                recent_missListView.setVisibility(View.GONE);

                                ll_no_call_log_view.setVisibility(View.GONE);
                                recent_listView.setVisibility(View.GONE);
                            } else if (3 != type) {
                                ll_no_call_log_view.setVisibility(View.VISIBLE);
                                recent_listView.setVisibility(View.GONE);

                                ll_no_missed_call_view.setVisibility(View.GONE);
                                recent_missListView.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * 删除单条通话记录
     *
     * @param types
     */
    private void deleteRecordForTypeNumDate(int types, final String phone, final String Date) {
        // The dialog is kept in alertDialog so the cancel listener can dismiss it. Each new dialog
        // replaces the reference.
        alertDialog = new AlertDialog(getActivity()).builder().setMsg(getResources().getString(R.string.callrecord_delete_all_call_log_hint)).setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                .setMsgTextBold(true)
                .setMsgTextSize(16)
                .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes by the row's number, date and call type, then reloads the tab
                        // named by type, which can differ from types.
                        CallRecordDaoManager.getInstance().deleteByNumDateType(phone, Date, types);
                        getAllCallRecord(type);
                    }
                }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dissmiss();
                    }
                });
        alertDialog.show();
    }

    private void deleteAll(int types) {
        // The missed tab removes only type 3 records and clears listData2. The all tab calls
        // detelAllCallRecord and clears listData, and listData2 is refreshed when the missed tab
        // next loads.
        if (3 == types) {
            alertDialog = new AlertDialog(getActivity()).builder().setMsg(getResources().getString(R.string.callrecord_delete_all_call_log_hint)).setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                    .setMsgTextBold(true)
                    .setMsgTextSize(16)
                    .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallRecordDaoManager.getInstance().detelAllCallRecordForType(3);
                            // The list is emptied locally instead of reloaded from the store, and
                            // the adapter is given that empty list.
                            listData2.clear();
                            missAdapter.set(listData2);
                        }
                    }).setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dissmiss();
                        }
                    });
            alertDialog.show();
        } else {
            alertDialog = new AlertDialog(getActivity()).builder().setMsg(getResources().getString(R.string.callrecord_delete_all_call_log_hint)).setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                    .setMsgTextBold(true)
                    .setMsgTextSize(16)
                    .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallRecordDaoManager.getInstance().detelAllCallRecord();
                            listData.clear();
                            adapter.set(listData);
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

}
