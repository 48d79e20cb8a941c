/*
 * Presenter that turns view requests into backend calls and turns responses into state on the
 * GenInnerUsersModel singleton, then asks the view to refresh. The user and handset lookup is
 * handed to the shared thread pool as an HttpPostThread, so its result arrives as an EventBus
 * event rather than through this class. handleInnerUsers takes such a response, saves it in
 * preferences, clears and refills the model and filters the handset list. The push, status and
 * call report requests go through switchSchedulers and only log their outcome, except the status
 * query, which also writes the result to the model.
 */
package com.bravolin.internalcall.presenter;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bravolin.base.library.entity.ResponseEntity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.storage.PreferencesUtils;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.bean.RespDevices;
import com.bravolin.internalcall.bean.RespHandsetInfo;
import com.bravolin.internalcall.model.GenInnerUsersModel;
import com.bravolin.internalcall.model.RespSelectTableStatusByMac;
import com.bravolin.internalcall.view.IInnerUsersView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnerUsersPresenterImpl implements IInnerUsersPresenter {

    private static final String TAG = InnerUsersPresenterImpl.class.getSimpleName();
    private static final int REQUEST_TIME_NUM = 1000;
    /**
     * Told to refresh with onUpdateView(0) at the end of handleInnerUsers and handleHandserInfo.
     */
    private final IInnerUsersView mView;
    private IInnerUsersServices mServices;
    private long mLastRequestTime = 0;

    public InnerUsersPresenterImpl(@NonNull IInnerUsersView view) {
        mView = view;
        // The service proxy is created once per presenter and is also handed to every
        // HttpPostThread this presenter starts.
        mServices = RetrofitManager.getInstance().createService(IInnerUsersServices.class);
    }


    @Override
    public void handleInnerUsers(RespDevices respDevices) {
        // A null response skips all model work, but the view is still asked to refresh at the end.
        if (respDevices != null) {

            // The response is saved to preferences before the model is cleared and refilled below.
            PreferencesUtils.putObject(GenInnerUsersModel.INNER_USERS, respDevices);
            // Clearing first means that any part missing from this response leaves the model empty
            // instead of keeping the earlier values.
            GenInnerUsersModel.getInstance().clear();

            if (respDevices.getProInfo() != null) {
                Log.i(TAG, "  " + respDevices.getProInfo().getUsername());
                GenInnerUsersModel.getInstance().setProInfo(respDevices.getProInfo());
            }
            if (respDevices.getList() != null) {
                Log.i(TAG, "  " + respDevices.getList().size());
                GenInnerUsersModel.getInstance().addUserInfos(respDevices.getList());
            }

            if (respDevices.getNoRopeMachine() != null) {
                List<UserEntity> infoList = respDevices.getNoRopeMachine();
                Log.i(TAG, "  " + infoList.size());
                /*去除 password 中含有 "0" 的条目*/
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).getPassword() != null) {
                        if (infoList.get(i).getPassword().contains("0")) {
                            infoList.remove(i);
                            i--;
                        }
                    }
                }
                GenInnerUsersModel.getInstance().addHandsetInfos(infoList);
            }
        }
        mView.onUpdateView(0);
    }


    /**
     * Looks up handsets by MAC address and hands the response to handleHandserInfo on the thread
     * chosen by switchSchedulers; errors get only the BaseObserver handling.
     */
    private void requestProRelationNoRopeMachine(String mac) {
        Map<String, Object> mMaps = new HashMap<>();
        mMaps.put(IInnerUsersServices.PAD_MAC, mac);
        TransformerHelper.switchSchedulers(mServices.selectProRelationNoRopeMachine(mMaps))
                .subscribe(new BaseObserver<RespHandsetInfo>() {
                    @Override
                    public void onSuccess(RespHandsetInfo respHandsetInfo) {
                        handleHandserInfo(respHandsetInfo);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                    }
                });
    }


    /**
     * Unlike handleInnerUsers, this does not clear the model or filter passwords. It adds the list
     * only when one is present and asks the view to refresh in every case.
     */
    private void handleHandserInfo(RespHandsetInfo respHandsetInfo) {

        if (respHandsetInfo != null && respHandsetInfo.getList() != null) {
            GenInnerUsersModel.getInstance().addHandsetInfos(respHandsetInfo.getList());
        }
        mView.onUpdateView(0);
    }


    @Override
    public void requesUserAndHandset(int userId, int type) {
        requestBindUsersFromHttp(userId, type);
    }


    /**
     * Both numbers are sent as strings. The request runs on the shared pool instead of through
     * switchSchedulers, and HttpPostThread posts the result as a GenEvent instead of returning it
     * here.
     */
    private void requestBindUsersFromHttp(int userId, int type) {
        Map<String, Object> p = new HashMap<>();
        p.put(IInnerUsersServices.SRB_USERID, userId + "");
        p.put(IInnerUsersServices.SRB_ACC_TYPE, type + "");
        ThreadPoolUtils.execute(new HttpPostThread(p, mServices));
    }


    @Override
    public void sendOffinePush(String imConnectId, String callNumber, String index) {
        // The keys here are literals rather than service constants. Only the outcome is logged,
        // and onError is not overridden, so errors get just the default BaseObserver handling.
        Map<String, Object> params = new HashMap<>(2);
        params.put("imConnect", imConnectId);
        params.put("phone", callNumber);
        params.put("index", index);
        TransformerHelper.switchSchedulers(mServices.offlinePush(params))
                .subscribe(new BaseObserver<ResponseEntity>() {


                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        Log.e("aura", "sendTableState  离线推送 +++++++++成功++++++++++ imConnect=" + imConnectId);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("aura", "sendTableState  离线推送 +++++++++失败++++++++++ imConnect=" + imConnectId);
                    }
                });
    }

    @Override
    public void selectTableStatusByMac(String macAddress) {
        Map<String, Object> pamras = new HashMap<>();
        pamras.put(IInnerUsersServices.PAD_MAC, macAddress);
        TransformerHelper.switchSchedulers(mServices.selectTableStatusByMac(pamras))
                .subscribe(new BaseObserver<RespSelectTableStatusByMac>() {


                    @Override
                    public void onSuccess(RespSelectTableStatusByMac respSelectTableStatusByMac) {
                        // The status is stored only for a non-null successful response; on failure
                        // the model keeps whatever status it held before.
                        if (respSelectTableStatusByMac != null) {
                            Log.e("aura", "selectTableStatusByMac 请求平板状态 status=" + respSelectTableStatusByMac.getResult());
                            GenInnerUsersModel.getInstance().setProTableStatus(respSelectTableStatusByMac.getResult());
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("aura", "selectTableStatusByMac 请求平板状态====失败");
                    }
                });
    }

    @Override
    public void insertCalls(int proId, String userId, String callNumber, String macAddress, String callTime, String imConnect, int type) {
        // proId and type are put in as Integer and the other fields as String; form encoding sends
        // all of them as text.
        Map<String, Object> params = new HashMap<>(7);
        params.put("proId", proId);
        params.put("userId", userId);
        params.put("callNumber", callNumber);
        params.put("macAddress", macAddress);
        params.put("callTime", callTime);
        params.put("imConnect", imConnect);
        params.put("type", type);

        TransformerHelper.switchSchedulers(mServices.insertCalls(params))
                .subscribe(new BaseObserver<ResponseEntity>() {

                    @Override
                    public void onSuccess(ResponseEntity responseEntity) {
                        Log.e("aura", "insertCalls  上报缓存未接电话 +++++++++成功++++++++++ type=" + type);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        Log.e("aura", "insertCalls  上报缓存未接电话 +++++++++失败++++++++++ type=" + type);
                    }
                });
    }

}
