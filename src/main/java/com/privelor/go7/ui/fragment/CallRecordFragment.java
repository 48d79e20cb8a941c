/*
 * Shows stored call records in two RecyclerViews, one filled for type 0 and one for type 3, and
 * switches between them with the ll_all and ll_missed tabs. The field type holds the current tab
 * and is passed to most reloads. getAllCallRecord reads records from CallRecordDaoManager on an IO
 * thread. On the main thread it fills names through ARouter-provided contact and inner-call
 * services, copies the records into listData or listData2, and toggles the list, the empty view
 * and the delete icon. Row taps open a detail screen by route, call buttons dial through
 * CalloutARouterService, and delete actions remove records and then reload.
 */
package com.privelor.go7.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.bravolin.base.library.base.BaseFragment;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.businesslib.interfere.CalloutARouterService;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


public class CallRecordFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout ll_missed, ll_all;
    private TextView tv_missed, tv_all;
    private RecyclerView recent_listView,recent_missListView;
    private CallRecordAdapter adapter, missAdapter;
    /**
     * Backs the type 0 list; the click handlers index it by adapter position, so its order must
     * match what the adapter shows.
     */
    private List<CallRecordEntity> listData = new ArrayList<>();
    /**
     * Backs the type 3 list shown by missAdapter, indexed by position in the same way.
     */
    private List<CallRecordEntity> listData2 = new ArrayList<>();
    private LinearLayout ll_no_call_log_view,ll_no_missed_call_view;
    private AlertDialog alertDialog;
    private ImageView iv_del;
    private LinearLayoutManager layoutManager, missLayoutManager;
    private TitleBarView tb_callrecord_title_bar;
    /**
     * Current tab: 0 after ll_all is tapped, 3 after ll_missed is tapped. It drives reloads,
     * deleteAll and the visibility guards in getAllCallRecord.
     */
    private int type = 0;
    /**
     * Resolved once in initView; the call handlers skip dialing when it is null.
     */
    private CalloutARouterService callout;
    public static CallRecordFragment newInstance(){
        Bundle bundle = new Bundle();
        CallRecordFragment fragment = new CallRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * Gives each list its own vertical layout manager and adapter, and hides the title bar. The
     * first load passes 0, which matches the initial value of type, so the type 0 list is filled
     * first.
     */
    @Override
    public void initView(Bundle savedInstanceState, View currentView) {
        tb_callrecord_title_bar = currentView.findViewById(R.id.tb_callrecord_title_bar);
        tb_callrecord_title_bar.setStatusBarLightMode(false).setVisibility(View.GONE);
        callout =  ARouter.getInstance().navigation(CalloutARouterService.class);
        tv_all = currentView.findViewById(R.id.tv_all);
        tv_missed = currentView.findViewById(R.id.tv_missed);
        iv_del = currentView.findViewById(R.id.iv_del);
        ll_no_call_log_view = currentView.findViewById(R.id.ll_no_call_log_view);
        ll_no_missed_call_view = currentView.findViewById(R.id.ll_no_missed_call_view);
        ll_all = currentView.findViewById(R.id.ll_all);
        ll_missed = currentView.findViewById(R.id.ll_missed);
        recent_listView = currentView.findViewById(R.id.recent_listView);
        layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recent_listView.setLayoutManager(layoutManager);
        adapter = new CallRecordAdapter(getActivity());
        recent_listView.setAdapter(adapter);

        recent_missListView = currentView.findViewById(R.id.recent_missListView);
        missLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        recent_missListView.setLayoutManager(missLayoutManager);
        missAdapter = new CallRecordAdapter(getActivity());
        recent_missListView.setAdapter(missAdapter);

        getAllCallRecord(0);
    }

    @Override
    protected void initListener() {
        ll_all.setOnClickListener(this);
        ll_missed.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        // pos indexes listData directly, so the list must mirror the adapter's rows. The size
        // check only stops dialing when the list is empty; dialing uses the application context
        // and a last argument of 0.
        adapter.setCallClick(new CallRecordAdapter.OnCallClick() {
            @Override
            public void callClick(int pos) {
                if(listData!=null&&listData.size()>0&&null!=callout){
                    callout.callout(ApplicationContext.getContext(), listData.get(pos).getNumber(), 0);
                }
            }
        });

        // Same as the handler above, for the type 3 list backed by listData2.
        missAdapter.setCallClick(new CallRecordAdapter.OnCallClick() {
            @Override
            public void callClick(int pos) {
                if(listData2!=null&&listData2.size()>0&&null!=callout){
                    callout.callout(ApplicationContext.getContext(), listData2.get(pos).getNumber(), 0);
                }
            }
        });

        // Records with call type 4 or 5 also send their userId and pwdName to the detail screen.
        // Every other call type sends empty strings for both, so the detail screen gets the same
        // five extras in every case.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if(listData!=null&&listData.size()>0) {
                    if (4 == listData.get(position).getCallType() || 5 == listData.get(position).getCallType()) {
                        goCallRecordDetail(listData.get(position).getCallType(), listData.get(position).getNumber(),
                                listData.get(position).getDate(), listData.get(position).getUserId(), listData.get(position).getPwdName());
                    } else {
                        goCallRecordDetail(listData.get(position).getCallType(), listData.get(position).getNumber(),
                                listData.get(position).getDate(), "", "");
                    }
                }
            }
        });

        // Mirrors the type 0 item handler, reading from listData2.
        missAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                if(listData2!=null&&listData2.size()>0) {
                    if (4 == listData2.get(position).getCallType() || 5 == listData2.get(position).getCallType()) {
                        goCallRecordDetail(listData2.get(position).getCallType(), listData2.get(position).getNumber(),
                                listData2.get(position).getDate(), listData2.get(position).getUserId(), listData2.get(position).getPwdName());

                    } else {
                        goCallRecordDetail(listData2.get(position).getCallType(), listData2.get(position).getNumber(),
                                listData2.get(position).getDate(), "", "");
                    }
                }
            }
        });

        // Deletes by number, date and call type. For call types 4 and 5 the userId is also passed,
        // so a non-empty id makes deleteRecordForTypeNumDate choose the id-matching delete.
        adapter.setDeleteItemClick(new CallRecordAdapter.OnDeleteItemClick() {
            @Override
            public void delItemClick(int pos) {
                if(listData!=null&&listData.size()>0) {
                    if(4 == listData.get(pos).getCallType()||5==listData.get(pos).getCallType()){
                        deleteRecordForTypeNumDate(listData.get(pos).getCallType(), listData.get(pos).getNumber(), listData.get(pos).getDate(), listData.get(pos).getUserId());
                    }else {
                        deleteRecordForTypeNumDate(listData.get(pos).getCallType(), listData.get(pos).getNumber(), listData.get(pos).getDate(), "");
                    }
                }
            }
        });

        // Mirrors the delete handler above for the type 3 list.
        missAdapter.setDeleteItemClick(new CallRecordAdapter.OnDeleteItemClick() {
            @Override
            public void delItemClick(int pos) {
                if(listData2!=null&&listData2.size()>0){
                    if(4 == listData2.get(pos).getCallType()||5==listData2.get(pos).getCallType()){
                        deleteRecordForTypeNumDate(listData2.get(pos).getCallType(), listData2.get(pos).getNumber(), listData2.get(pos).getDate(), listData2.get(pos).getUserId());
                    }else {
                        deleteRecordForTypeNumDate(listData2.get(pos).getCallType(), listData2.get(pos).getNumber(), listData2.get(pos).getDate(), "");
                    }
                }
            }
        });
    }



    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each tab branch sets type before reloading, so later reloads and deleteAll target the
        // chosen tab. It also swaps both tabs' backgrounds and text colours and shows only that
        // tab's RecyclerView.
        if (id == R.id.ll_all) {
            type = 0;
            getAllCallRecord(type);
            ll_all.setBackgroundResource(R.drawable.all_p);
            tv_all.setTextColor(ApplicationContext.getColor(R.color.color_32A7FE));
            ll_missed.setBackgroundResource(R.drawable.missed_n);
            tv_missed.setTextColor(ApplicationContext.getColor(R.color.c11));
            recent_listView.setVisibility(View.VISIBLE);
            recent_missListView.setVisibility(View.GONE);
        } else if (id == R.id.ll_missed) {
            type = 3;
            getAllCallRecord(type);
            ll_all.setBackgroundResource(R.drawable.all_n);
            tv_all.setTextColor(ApplicationContext.getColor(R.color.c11));
            ll_missed.setBackgroundResource(R.drawable.missed_p);
            tv_missed.setTextColor(ApplicationContext.getColor(R.color.color_32A7FE));
            recent_listView.setVisibility(View.GONE);
            recent_missListView.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_del) {
            // Deletes by the current tab, and only after the user confirms the dialog built in
            // deleteAll.
            deleteAll(type);
        }
    }

    /**
     * The parameter type shadows the field and carries the record's call type, not the current
     * tab. AppType is sent as 2 on every navigation from this fragment.
     */
    private void goCallRecordDetail(int type, String number, String date, String userId, String userName) {
        ARouter.getInstance()
                .build("/CallRecord/CallRecordDetailActivity")
                .withInt("AppType", 2)
                .withInt("type", type)
                .withString("number", number)
                .withString("date", date)
                .withString("userId", userId)
                .withString("userName", userName)
                .navigation();
    }


    /**
     * Loads records for types off the main thread, then rebuilds one of the two lists on the main
     * thread. The emitter sends a single list and never calls onComplete. The chain is composed
     * with bindToLifecycle before results switch to the main thread, where the views are changed.
     */
    @SuppressLint("CheckResult")
    private void getAllCallRecord(final int types) {
        Observable.create(new ObservableOnSubscribe<List<CallRecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CallRecordEntity>> emitter) throws Exception {
                // Runs on a Schedulers.io thread, because subscribeOn applies to this subscribe
                // call.
                List<CallRecordEntity> arrayList = CallRecordDaoManager.getInstance().getCallRecordForType(types);
                emitter.onNext(arrayList);
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(this.<List<CallRecordEntity>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallRecordEntity>>() {
                    @Override
                    public void accept(List<CallRecordEntity> arrayList) throws Exception {
                        // A non-empty result is split by the types parameter: 3 rebuilds listData2
                        // and missAdapter, and any other value rebuilds listData and adapter. A
                        // null or empty result goes to the final else branch.
                        if (null != arrayList && arrayList.size() > 0) {
                            if (3 == types) {
                                listData2.clear();
                                // Both services are resolved once per result rather than once per
                                // record. Either may be null; the loop then skips that step.
                                ContactsArouterService mContactsArouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
                                IInnerCallARouterService innerCallArouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
                                for (CallRecordEntity entity : arrayList) {
                                    if(4 == entity.getCallType() || 5 == entity.getCallType()){
                                        // userId must parse as an int for findUser. Example: a
                                        // type 4 record with userId "12" gets pwdName set to the
                                        // username of findUser(12). If there is no service, id or
                                        // user, an empty or null pwdName is normalised to "", and
                                        // a non-empty one is kept.
                                        if (null != innerCallArouterService && !TextUtils.isEmpty(entity.getUserId()) && null != innerCallArouterService.findUser(Integer.parseInt(entity.getUserId()))) {
                                            entity.setPwdName(innerCallArouterService.findUser(Integer.parseInt(entity.getUserId())).getUsername());
                                        } else {
                                            if (TextUtils.isEmpty(entity.getPwdName())) {
                                                entity.setPwdName("");
                                            }
                                        }
                                    }
                                    // The stored name is replaced by the contact name found for
                                    // the number, or cleared to "" when there is none. It is left
                                    // untouched only when the contacts service is absent.
                                    if (null != mContactsArouterService) {
                                        if (!TextUtils.isEmpty(mContactsArouterService.getContactNameForNumber(getActivity(), entity.getNumber()))) {
                                            entity.setName(mContactsArouterService.getContactNameForNumber(getActivity(), entity.getNumber()));
                                        } else {
                                            entity.setName("");
                                        }
                                    }
                                    // Every record from the result is added, enriched or not, so
                                    // the list size equals the result size.
                                    listData2.add(entity);
                                }
                                if (null != listData2 && listData2.size() > 0) {
                                    ll_no_missed_call_view.setVisibility(View.GONE);
                                    iv_del.setVisibility(View.VISIBLE);
                                    recent_missListView.setVisibility(View.VISIBLE);
                                    // Hands the rebuilt list to missAdapter; the delete icon is
                                    // shown because this tab now has rows.
                                    missAdapter.set(listData2);
                                } else {
                                    iv_del.setVisibility(View.GONE);
                                    ll_no_missed_call_view.setVisibility(View.VISIBLE);
                                    recent_missListView.setVisibility(View.GONE);
                                }
                            } else {
                                // Same enrichment as the type 3 branch, writing into listData for
                                // the type 0 list.
                                listData.clear();
                                ContactsArouterService mContactsArouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
                                IInnerCallARouterService innerCallArouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
                                for (CallRecordEntity entity : arrayList) {
                                    if(4 == entity.getCallType() || 5 == entity.getCallType()){
                                        if (null != innerCallArouterService && !TextUtils.isEmpty(entity.getUserId()) && null != innerCallArouterService.findUser(Integer.parseInt(entity.getUserId()))) {
                                            entity.setPwdName(innerCallArouterService.findUser(Integer.parseInt(entity.getUserId())).getUsername());
                                        } else {
                                            if (TextUtils.isEmpty(entity.getPwdName())) {
                                                entity.setPwdName("");
                                            }
                                        }
                                    }
                                    if (null != mContactsArouterService) {
                                        if (!TextUtils.isEmpty(mContactsArouterService.getContactNameForNumber(getActivity(), entity.getNumber()))) {
                                            entity.setName(mContactsArouterService.getContactNameForNumber(getActivity(), entity.getNumber()));
                                        } else {
                                            entity.setName("");
                                        }
                                    }
                                    listData.add(entity);
                                }
                                if (null != listData && listData.size() > 0) {
                                    // Checks the field type, not types: an all-records load that
                                    // finishes after the user switched to the ll_missed tab still
                                    // updates adapter. It does not reveal the type 0 list, hide
                                    // its empty view or show the delete icon over the other tab.
                                    if (3 != type) {
                                        ll_no_call_log_view.setVisibility(View.GONE);
                                        iv_del.setVisibility(View.VISIBLE);
                                        recent_listView.setVisibility(View.VISIBLE);
                                    }
                                    adapter.set(listData);
                                } else {
                                    iv_del.setVisibility(View.GONE);
                                    ll_no_call_log_view.setVisibility(View.VISIBLE);
                                    recent_listView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // Empty or null result: clear the matching list and adapter so no
                            // stale rows stay. For type 3, both RecyclerViews and the type 0 empty
                            // view are hidden, leaving only the type 3 empty view visible.
                            if (3 == types) {
                                listData2.clear();
                                missAdapter.set(listData2);
                                iv_del.setVisibility(View.GONE);
                                ll_no_missed_call_view.setVisibility(View.VISIBLE);
                                recent_missListView.setVisibility(View.GONE);
                                ll_no_call_log_view.setVisibility(View.GONE);
                                recent_listView.setVisibility(View.GONE);
                            } else {
                                listData.clear();
                                adapter.set(listData);
                                // Same field guard as above. When the ll_missed tab is current, an
                                // empty type 0 result changes only the data, not visibility.
                                if (3 != type) {
                                    iv_del.setVisibility(View.GONE);
                                    ll_no_call_log_view.setVisibility(View.VISIBLE);
                                    recent_listView.setVisibility(View.GONE);

                                    ll_no_missed_call_view.setVisibility(View.GONE);
                                    recent_missListView.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Deletes on the calling thread, then reloads the current tab. Example: a type 4 record with
     * userId "12" goes to deleteByNumDateTypeId, and one with an empty userId goes to
     * deleteByNumDateType.
     */
    private void deleteRecordForTypeNumDate(int callType, String number, String date, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            CallRecordDaoManager.getInstance().deleteByNumDateTypeId(number, date, callType, userId);
        } else {
            CallRecordDaoManager.getInstance().deleteByNumDateType(number, date, callType);
        }
        // Uses the field type, so the visible tab refreshes even when the deleted record came from
        // the other list.
        getAllCallRecord(type);
    }

    /**
     * Both branches build the same confirmation dialog and differ only in what confirming deletes.
     * Type 3 removes records of types 3 and 5 and empties listData2. Any other type removes every
     * record and empties listData.
     */
    private void deleteAll(int callType) {
        if (3 == callType) {
            alertDialog = new AlertDialog(getActivity())
                    .builder()
                    .setMsg("Delete all call logs?")
                    .setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                    .setMsgTextBold(true)
                    .setMsgTextSize(16)
                    .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two separate deletes: the type 3 tab's clear also removes records of
                            // type 5.
                            CallRecordDaoManager.getInstance().detelAllCallRecordForType(3);
                            CallRecordDaoManager.getInstance().detelAllCallRecordForType(5);

                            // Empties the in-memory list and adapter directly instead of
                            // reloading, so the visibility of the empty view and delete icon is
                            // left as it was.
                            listData2.clear();
                            missAdapter.set(listData2);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dissmiss();
                        }
                    });
            alertDialog.show();
        } else {
            alertDialog = new AlertDialog(getActivity())
                    .builder()
                    .setMsg("Delete all call logs?")
                    .setMsgTextGravity(Gravity.CENTER_HORIZONTAL)
                    .setMsgTextBold(true)
                    .setMsgTextSize(16)
                    .setPositiveButton(getResources().getString(R.string.callrecord_delete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes all stored records regardless of type; only listData is
                            // cleared in memory.
                            CallRecordDaoManager.getInstance().detelAllCallRecord();

                            listData.clear();
                            adapter.set(listData);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.callrecord_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dissmiss();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Handles String events on the main thread. Only "20006" and "20003" trigger a reload of the
     * current tab; any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String msg) {
        if (msg.equals("20006") || msg.equals("20003")) {
            getAllCallRecord(type);
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // Each time the fragment becomes visible, it sets the soft-input mode to hidden and
        // reloads the current tab. It then closes any open swipe rows in both lists and posts
        // "HIND_MESG" on EventBus.
        if(isVisible){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getAllCallRecord(type);

            // Null checks cover a visibility change arriving before initView has created the
            // adapters.
            if(null!=adapter){
                adapter.closeAllSwipeLayout();
            }
            if(null!=missAdapter){
                missAdapter.closeAllSwipeLayout();
            }
            EventBus.getDefault().post("HIND_MESG");
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_callrecord;
    }

    /**
     * Returning true enables the base fragment's EventBus handling, which onEventMainThread
     * depends on to receive its String events.
     */
    @Override
    public boolean isEventBusEnable() {
        return true;
    }

}
