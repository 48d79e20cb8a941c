package com.privelor.go7.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.entity.RespMissCallList;
import com.bravolin.base.library.util.date.TimeFormatter;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.interfere.IInnerCallARouterService;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.callrecord.manager.CallRecordDaoManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps a cached copy of the stored call records so that matchingMissCall can skip missed calls
 * already saved locally.
 */
public class MissCallSyncImpl {
    /**
     * Replaced only when a query returns a non-empty list; an empty database leaves the previous
     * contents.
     */
    private List<CallRecordEntity> allListData = new ArrayList<>();

    public static MissCallSyncImpl instance;

    public static MissCallSyncImpl getInstance() {
        if (instance == null) {
            synchronized (MissCallSyncImpl.class) {
                if (instance == null) {
                    instance = new MissCallSyncImpl();
                }
            }
        }
        return instance;
    }

    @SuppressLint("CheckResult")
    public void getAllCallRecord(final Context activity) {
        // The query runs on the io scheduler and the cache is filled later on the main thread, so
        // a caller reading allListData right after this call may still see the old list.
        Observable.create(new ObservableOnSubscribe<List<CallRecordEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CallRecordEntity>> emitter) throws Exception {
                List<CallRecordEntity> callRecordEntityList = CallRecordDaoManager.getInstance().getCallRecordList();
                emitter.onNext(callRecordEntityList);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallRecordEntity>>() {
                    @Override
                    public void accept(List<CallRecordEntity> callRecordEntities) throws Exception {
                        if (null != callRecordEntities && callRecordEntities.size() > 0) {
                            allListData.clear();
                            ContactsArouterService contactsArouterService = ARouter.getInstance().navigation(ContactsArouterService.class);
                            IInnerCallARouterService iInnerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
                            for (CallRecordEntity callRecordEntity : callRecordEntities) {
                                // Only local types 4 and 5 get a user name; the id must be numeric
                                // or parseInt throws.
                                if (callRecordEntity.getCallType() != null && (4 == callRecordEntity.getCallType() || 5 == callRecordEntity.getCallType())) {
                                    if (iInnerCallARouterService != null && !TextUtils.isEmpty(callRecordEntity.getUserId()) && iInnerCallARouterService.findUser(Integer.parseInt(callRecordEntity.getUserId())) != null) {
                                        callRecordEntity.setPwdName(iInnerCallARouterService.findUser(Integer.parseInt(callRecordEntity.getUserId())).getUsername());
                                    } else {
                                        callRecordEntity.setPwdName("");
                                    }
                                }
                                // Names are set to empty when no contact matches, so stale names
                                // do not linger.
                                if (contactsArouterService != null) {
                                    if (!TextUtils.isEmpty(contactsArouterService.getContactNameForNumber(activity, callRecordEntity.getNumber()))) {
                                        callRecordEntity.setName(contactsArouterService.getContactNameForNumber(activity, callRecordEntity.getNumber()));
                                    } else {
                                        callRecordEntity.setName("");
                                    }
                                }
                                allListData.add(callRecordEntity);
                            }
                        }
                    }
                });
    }

    /**
     * Server types 1 and 2 are saved unless a local record matches; type 3 always goes to the
     * inner-call service without a duplicate check; other types are ignored.
     */
    public void matchingMissCall(Context activity, List<RespMissCallList.RespMissCall> respMissCallList) {
        for (RespMissCallList.RespMissCall respMissCall : respMissCallList) {
            boolean isExist = false;
            if (allListData == null || allListData.size() <= 0) {
                if (1 == respMissCall.getType() || 2 == respMissCall.getType()) {
                    addCallRecordToDataBase(respMissCall);
                } else if (3 == respMissCall.getType()){
                    addIInnerCallRecordToDataBase(respMissCall);
                }
            } else if (1 == respMissCall.getType() || 2 == respMissCall.getType()) {
                for (CallRecordEntity entity : allListData) {
                    // A match needs local type 3 or 5, the same digits once non-digits are
                    // stripped (for example "+1 (555) 010" and "1555010"), and callTime equal to
                    // startDate written as a decimal string. The cache is not updated inside this
                    // loop, so two identical entries in one response are both inserted.
                    if ((entity.getCallType() == 3 || entity.getCallType() == 5) &&
                            respMissCall.getCallNumber().replaceAll("[^0-9]", "").equals(entity.getNumber().replaceAll("[^0-9]", ""))
                            && respMissCall.getCallTime().equals(entity.getStartDate() + "")) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    addCallRecordToDataBase(respMissCall);
                }
            } else if (3 == respMissCall.getType()){
                addIInnerCallRecordToDataBase(respMissCall);
            }
        }
        // Reload the cache so that the next sync sees the records just inserted.
        getAllCallRecord(activity);
    }

    private void addCallRecordToDataBase(RespMissCallList.RespMissCall respMissCall) {
        if (null == respMissCall) {
            return;
        }
        IInnerCallARouterService iInnerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        CallRecordEntity entity = new CallRecordEntity();
        entity.setNumber(respMissCall.getCallNumber());
        entity.setPhone(respMissCall.getCallNumber());
        if (!TextUtils.isEmpty(respMissCall.getCallTime())) {
            // callTime is parsed as a decimal long; start and end are the same value, which
            // matches the zero duration set below.
            entity.setStartDate(Long.parseLong(respMissCall.getCallTime()));
            entity.setEndDate(Long.parseLong(respMissCall.getCallTime()));
            entity.setDate(TimeFormatter.dateToString(new Date(Long.parseLong(respMissCall.getCallTime())), TimeFormatter.getDateFormat()));
        }
        // Server type 1 becomes local type 3 and type 2 becomes type 5, the two types the
        // duplicate check above compares against.
        if (respMissCall.getType() == 1) {
            entity.setCallType(3);
        } else if (respMissCall.getType() == 2) {
            entity.setCallType(5);
            if (iInnerCallARouterService != null) {
                // imConnect must be numeric or valueOf throws; if no user is found, userId and
                // pwdName stay unset.
                UserEntity userEntity = iInnerCallARouterService.findUser(Integer.valueOf(respMissCall.getImConnect()));
                if (userEntity != null) {
                    entity.setUserId(String.valueOf(userEntity.getUserId()));
                    entity.setPwdName(userEntity.getUsername());
                }
            } else {
                entity.setUserId("");
                entity.setPwdName("");
            }
        }
        entity.setDuration(0L);
        // This replaces the date derived from callTime, so the stored date is the time of
        // insertion.
        entity.setDate(TimeFormatter.getCurrentTime(TimeFormatter.getDateFormat()));
        CallRecordDaoManager.getInstance().addCallRecord(entity);
    }

    private void addIInnerCallRecordToDataBase(RespMissCallList.RespMissCall respMissCall) {
        IInnerCallARouterService iInnerCallARouterService = ARouter.getInstance().navigation(IInnerCallARouterService.class);
        if (null != respMissCall && iInnerCallARouterService != null) {
            // callTime must be numeric here because it is not checked first; an empty imConnect is
            // passed as 0.
            iInnerCallARouterService.addInnerMissCallRecordToDataBase(Long.parseLong(respMissCall.getCallTime()),
                    (!TextUtils.isEmpty(respMissCall.getImConnect()) ? Integer.parseInt(respMissCall.getImConnect()) : 0), respMissCall.getUserId());
        }
    }
}
