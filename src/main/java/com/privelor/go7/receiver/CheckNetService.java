/*
 * Handles commands delivered as string extras on start intents. One command checks for the local
 * network by multicasting a query and waiting for an exact expected reply. Others navigate to the
 * sign or home screens through ARouter, restart HomeActivity when none is on the activity stack,
 * and schedule a delayed reset of the uploaded call status. The network check loops on an RxJava
 * io thread and writes its result to the "USERINFO" preferences on the main thread. The sockets
 * and buffers are fields reused across checks; onDestroy closes the sockets and cancels any
 * pending reset.
 */
package com.privelor.go7.receiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.privelor.go7.manager.CommunicationManager;
import com.privelor.go7.presenter.UploadStatusPresenter;
import com.privelor.go7.ui.activity.CallIncomingActivity;
import com.privelor.go7.ui.activity.HomeActivity;
import com.privelor.go7.ui.activity.TransferIncomingActivity;
import com.bravolin.base.library.manager.LoggerManager;
import com.bravolin.base.library.util.AppStackUtils;
import com.bravolin.businesslib.interfere.SignArouterService;
import com.bravolin.businesslib.model.UserEntity;
import com.bravolin.internalcall.view.InternalCallInActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

/**
 * 检查是否连上了局域网
 */

public class CheckNetService extends Service {

    /**
     * Created lazily on the first send and kept open for later checks until onDestroy.
     */
    private MulticastSocket sendSocket = null;
    private InetAddress serverAddress = null;
    private DatagramPacket sendPacket = null;
    private DatagramSocket receiveSocket = null;
    private DatagramPacket receivePacket = null;
    /**
     * Backs receivePacket. A reply longer than 1024 bytes is truncated to the buffer size.
     */
    private byte receiveData[] = new byte[1024];
    /**
     * Replaced with the bytes of the query extra on the main thread before each check starts. The
     * io thread reads it to build every send packet.
     */
    private byte queryData[] = new byte[1024];
    /**
     * The query goes to this port on the multicast address. Replies are expected on RECEIVE_PORT.
     */
    private static final int SENDER_PORT = 6789;
    private static final int RECEIVE_PORT = 6001;
    /**
     * Receive timeout in milliseconds. With MAX_TRIES it bounds a silent network to about 10 × 50
     * = 500 ms of waiting. Only timeouts count as tries, so a stream of non-matching replies keeps
     * the loop running without using up tries.
     */
    private static final int TIMEOUT = 50;
    private static final int MAX_TRIES = 10;
    /**
     * Reset at the start of each check's loop and set when a matching reply arrives.
     */
    private boolean receivedResponse = false;
    /**
     * Created when the service object is built on the main thread, so runnableResetCallStatu runs
     * on the main thread.
     */
    private Handler mHandler = new Handler();
    private UploadStatusPresenter uploadStatusPresenter;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extras are independent, so one intent can trigger several of the actions below, in
        // this order.
        if (intent != null) {
            String response = intent.getStringExtra("check_local_area_reply");
            String query = intent.getStringExtra("local_area_net_query");
            String arouterToSign = intent.getStringExtra("EVENT_AROUTER_TO_SIGN");
            String arouterToHome = intent.getStringExtra("EVENT_AROUTER_TO_HOME");
            String actionHomeAct = intent.getStringExtra("actionHomeAct");
            String checkBusyState = intent.getStringExtra("checkBusyState");
            String flag = intent.getStringExtra("hide_notification");
            if (!TextUtils.isEmpty(flag)) {
            }
            // Both the expected reply and the query must be non-empty. The query is converted with
            // the platform default charset.
            if (!TextUtils.isEmpty(response) && !TextUtils.isEmpty(query)) {
                queryData = query.getBytes();
                checkInternal(response);
            }
            // The extra's value must equal the literal string. stopSelf does not return early, so
            // the remaining branches of this call still run.
            if (arouterToSign != null && arouterToSign.equals("arouterToSign")) {
                ARouter.getInstance().build("/Sign/com.privelor.sign.activity.SignActivity").navigation(this);
                stopSelf();

            }
            if (arouterToHome != null && arouterToHome.equals("arouterToHome")) {
                ARouter.getInstance().build("/famcall2/com.bravolin.famcall2.ui.activity.HomeActivity").navigation(this);
                stopSelf();
            }
            if (actionHomeAct != null && actionHomeAct.equals("actionHomeAct")) {
                // Counts stack entries whose simple class name contains "HomeActivity", so any
                // class with that substring in its name counts.
                int count = 0;
                for (Activity activity : AppStackUtils.getInstance().getStack()) {
                    String name = activity.getClass().getSimpleName();
                    if (name.contains("HomeActivity")) {
                        count++;
                    }
                }
                // Only when no such activity exists, it clears the isRunning flags of the three
                // incoming-call screens. It then starts HomeActivity in a new task with CLEAR_TOP.
                if (count == 0) {
                    InternalCallInActivity.isRunning = false;
                    TransferIncomingActivity.isRunning = false;
                    CallIncomingActivity.isRunning = false;
                    Intent intentAc = new Intent(this, HomeActivity.class);
                    intentAc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentAc);
                    Log.e(HomeActivity.class.getSimpleName(), "启动HomeActivity");

                }
            }
            // Removing any pending run before posting debounces the request. Several requests
            // within one second lead to a single check one second after the last one.
            if (checkBusyState != null && checkBusyState.equals("checkBusyState")) {
                mHandler.removeCallbacks(runnableResetCallStatu);
                mHandler.postDelayed(runnableResetCallStatu, 1000);

            }

        }
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so its commands run again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Uploads call status "0" only when two things hold: no call screen (matched by class-name
     * substring) is on the stack, and the signed-in user's call status is non-zero. An exception
     * from the lookup or the upload ends the run with no effect.
     */
    private Runnable runnableResetCallStatu = new Runnable() {
        @Override
        public void run() {
            try {
                boolean activity_busy_exist = false;
                for (Activity activity : AppStackUtils.getInstance().getStack()) {
                    String name = activity.getClass().getSimpleName();
                    if (name.contains("InternalCallInActivity") || name.contains("InternalOutgoingActivity")
                            || name.contains("CallOutgoingActivity") || name.contains("CallIncomingActivity")
                            || name.contains("TransferIncomingActivity")) {
                        activity_busy_exist = true;
                        break;
                    }
                }
                SignArouterService service = ARouter.getInstance().navigation(SignArouterService.class);
                UserEntity userEntity = service.getUserEntity();
                if (!activity_busy_exist && userEntity.getCallStatus() != 0) {
                    UploadStatusPresenter uploadStatusPresenter = new UploadStatusPresenter();
                    uploadStatusPresenter.uploadCallStatus("0");
                }
            } catch (Exception e) {

            }


        }
    };

    /**
     * The method lock covers only building the subscription, because subscribe runs later on an io
     * thread. The class-level lock inside serialises whole check loops, so concurrent checks never
     * share the sockets, receivePacket and receivedResponse at the same time.
     */
    @SuppressLint("CheckResult")
    private synchronized void checkInternal(String response) {
        Observable.create(
                new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                        synchronized (CheckNetService.class) {
                        // Cleared so each check builds a fresh packet.
                        receivePacket = null;

                        CommunicationManager.requestScreen();
                        int numTries = 0;
                        receivedResponse = false;
                        // Each pass sends the query once, then waits up to TIMEOUT ms for one
                        // packet. For example, a matching reply on the third pass ends the loop
                        // with true, and ten timeouts in a row end it with false.
                        do {
                            try {
                                if (sendSocket == null) {
                                    sendSocket = new MulticastSocket();
                                }
                                if (serverAddress == null) {
                                    serverAddress = InetAddress.getByName("224.0.0.1");
                                }
                                sendPacket = new DatagramPacket(queryData, queryData.length, serverAddress, SENDER_PORT);
                                sendSocket.send(sendPacket);
                            } catch (SocketException seEx) {
                                seEx.printStackTrace();
                            } catch (IOException ioEx) {
                                ioEx.printStackTrace();
                            }
                            try {
                                if (receiveSocket == null) {
                                    // Created unbound so that address reuse can be enabled before
                                    // binding; the option has no effect if set after bind. Other
                                    // sockets that also enable reuse can then share RECEIVE_PORT.
                                    receiveSocket = new DatagramSocket(null);
                                    receiveSocket.setReuseAddress(true);
                                    if (!receiveSocket.isBound()) {
                                        receiveSocket.bind(new InetSocketAddress(RECEIVE_PORT));
                                    }
                                    receiveSocket.setSoTimeout(TIMEOUT);
                                }
                                if (receivePacket == null) {
                                    receivePacket = new DatagramPacket(receiveData, receiveData.length);
                                }

                                if (receiveSocket != null && !receiveSocket.isClosed()) {
                                    receiveSocket.receive(receivePacket);
                                }

                                // Stays empty if nothing was received. It never matches, because
                                // response was checked non-empty.
                                String str = "";
                                if (receivePacket != null && receivePacket.getData() != null) {
                                    // Decodes only the received bytes, using the platform default
                                    // charset. The match below is exact string equality.
                                    str = new String(receivePacket.getData(), 0, receivePacket.getLength());
                                }
                                if (TextUtils.equals(str, response)) {
                                    receivedResponse = true;
                                }
                            } catch (InterruptedIOException e1) {
                                numTries += 1;
                            }
                        } while ((!receivedResponse) && (numTries < MAX_TRIES));
                        // Emits the outcome once per check.
                        e.onNext(receivedResponse);
                        }
                    }
                }
        ).subscribeOn(Schedulers.io())//子线程中处理上面的逻辑
                .observeOn(AndroidSchedulers.mainThread())//订阅事件在主线程
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean ex) throws Exception {
                        // A matched reply stores UserLoginState 3, and a failed check stores 1.
                        // commit writes to disk synchronously on the main thread.
                        if (ex) {
                            LoggerManager.v("内网在线");
                            SharedPreferences share;
                            SharedPreferences.Editor editor;
                            share = getSharedPreferences("USERINFO", MODE_PRIVATE);
                            editor = share.edit();
                            editor.putInt("UserLoginState", 3);
                            editor.commit();
                        } else {
                            LoggerManager.v("不是同部平板或者同一局域网下");
                            SharedPreferences share;
                            SharedPreferences.Editor editor;
                            share = getSharedPreferences("USERINFO", MODE_PRIVATE);
                            editor = share.edit();
                            editor.putInt("UserLoginState", 1);
                            editor.commit();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors end here, and the stored UserLoginState keeps its previous value.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoggerManager.v("销毁服务");
        // Nulling the sockets lets a later check on this object recreate them lazily instead of
        // using a closed socket.
        if (sendSocket != null) {
            sendSocket.close();
            sendSocket = null;
        }
        if (receiveSocket != null) {
            receiveSocket.close();
            receiveSocket = null;
        }

        if (mHandler != null && runnableResetCallStatu != null) {
            mHandler.removeCallbacks(runnableResetCallStatu);
        }
    }
}
