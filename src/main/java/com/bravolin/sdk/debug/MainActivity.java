/*
 * Debug screen that drives the SDK by hand. onClick dispatches on the clicked view's id, reads a
 * uid and password from two text fields, and calls the matching AIMManager or ARTAudioManager
 * operation. Results arrive asynchronously as EventBus events on the main thread.
 * handerEventMessage turns each event code into a toast and, for call events, into the status
 * line. The SDK is initialised and the activity registered with EventBus in onCreate and again in
 * onRestart, and both are released in onStop, so each start pairs with one stop.
 */
package com.bravolin.sdk.debug;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravolin.sdk.AIMManager;
import com.bravolin.sdk.ARTAudioManager;
import com.bravolin.sdk.R;
import com.bravolin.sdk.av.RealTimeEvent;
import com.bravolin.sdk.bean.AIMCustomProtocol;
import com.bravolin.sdk.event.AIMEventHelper;
import com.bravolin.sdk.event.AIMEventMessage;
import com.bravolin.sdk.rainbowchat.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity
{
    private TextView mtvInfo;
    private EditText metUid;
    private EditText metPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AIMManager.getInstance().initSDK(getApplication(), 0);
        setContentView(R.layout.activity_main);
        // The subscriber is sticky, so any sticky events already posted are delivered right after
        // this registration.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // onStop released the SDK and unregistered the activity, and onCreate is not called again
        // on restart, so both must be redone here.
        AIMManager.getInstance().initSDK(getApplication(), 0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AIMManager.getInstance().releaseSDK();
        // Unregistering pairs with the register call in onCreate or onRestart. EventBus throws if
        // an already-registered subscriber registers a second time.
        EventBus.getDefault().unregister(this);
    }

    private void initView()
    {
        mtvInfo = findViewById(R.id.tv_info);
        metUid = findViewById(R.id.et_uid);
        metPwd = findViewById(R.id.et_pwd);
    }

    private String getInputUid()
    {
        // The preset uid is used only if the field was never bound. An empty field yields an empty
        // string, not this default.
        String uid = "400164";
        if (metUid != null)
        {
            uid = metUid.getText().toString();
        }
        return uid;
    }

    private String getInputPassword()
    {
        // Same rule as the uid: the preset applies only when the password field is unbound.
        String pwd = "123456";
        if (metPwd != null)
        {
            pwd = metPwd.getText().toString();
        }
        return pwd;
    }

    public void onClick(View v)
    {
        int viewId = v.getId();
        // Long.valueOf throws NumberFormatException on non-numeric or empty uid input. The catch
        // below turns that into an error toast instead of a crash.
        try
        {
        if (viewId == R.id.but_register)
        {
            AIMManager.getInstance().registerUser(getInputUid(), getInputPassword());
        }
        else if (viewId == R.id.but_login_http)
        {
            AIMManager.getInstance().loginHttp(getInputUid(), getInputPassword());
        }
        else if (viewId == R.id.but_login)
        {
            AIMManager.getInstance().connectIMServer(getInputUid(), getInputPassword());
        }
        else if (viewId == R.id.but_logout)
        {
            AIMManager.getInstance().disconnectIMServer(getInputUid());
        }
        else if (viewId == R.id.but_sendtext)
        {
            AIMManager.getInstance().sendAIMText(getInputUid(), "测试信息");
        }
        else if (viewId == R.id.but_initsdk)
        {
            AIMManager.getInstance().initMobileIMSDK();
        }
        else if (viewId == R.id.but_sendprotocol)
        {
            // Sends command type 1001 with a fixed parameter to the entered uid. On the receiving
            // side, case 1001 under event 10009 turns it into a toast.
            AIMManager.getInstance().sendAIMCustomProtocolMessage(new AIMCustomProtocol(1001).setRemoteUid(getInputUid())
                                                                                              .setParam("12300000000"));
        }
        else if (viewId == R.id.but_requestaudio)
        {
            // The same field supplies both the numeric target id and its string form.
            ARTAudioManager.getInstance().requestRealTimeAudioAction(Long.valueOf(getInputUid()), getInputUid());
        }
        else if (viewId == R.id.but_acceptaudio)
        {
            // The entered uid is passed as both id arguments for accept, hang-up, cancel and
            // reject. After an incoming request, the RT_EVENT_REQ_ACTION branch has already put
            // the caller's id in that field.
            ARTAudioManager.getInstance().acceptRealTimeAudioAction(Long.valueOf(getInputUid()), Long.valueOf(getInputUid()));
        }
        else if (viewId == R.id.but_hangupaudio)
        {
            ARTAudioManager.getInstance().hangupRealTimeAudioAction(Long.valueOf(getInputUid()), Long.valueOf(getInputUid()));
        }
        else if (viewId == R.id.but_cancel_req)
        {
            ARTAudioManager.getInstance().cancelRealTimeAudioAction(Long.valueOf(getInputUid()), Long.valueOf(getInputUid()));
        }
        else if (viewId == R.id.but_rejectaudio)
        {
            ARTAudioManager.getInstance().rejectRealTimeAudioAction(Long.valueOf(getInputUid()), Long.valueOf(getInputUid()));
        }
        }
        catch (NumberFormatException e)
        {
            ToastUtils.showToast(this, "UID必须是数字", ToastUtils.ToastType.ERROR);
        }
    }

    /**
     * Main-thread delivery lets the handler update views directly. Events that are not
     * AIMEventMessage instances are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handerEventMessage(Object event)
    {
        if (event instanceof AIMEventMessage)
        {
            AIMEventMessage eventMessage = (AIMEventMessage) event;
            // Event codes are plain numbers, and each case reads its result through the matching
            // AIMEventHelper parser. Codes without a case, such as 10007, do nothing.
            switch (eventMessage.getEvent())
            {
                // 注册结果
                case 10001:
                    // A result of 0 means registered and 1 means the account already exists. Any
                    // other value is reported as a data or network failure.
                    int result = AIMEventHelper.parseRegisterResult(eventMessage);
                    if (result == 0)
                    {
                        // The uid shown comes from AIMManager's local user info, not from the
                        // input field.
                        ToastUtils.showToastLong(this, "注册成功；UID：" + AIMManager.getInstance().getLocalUserInfo().getUser_uid(),
                                                 ToastUtils.ToastType.INFO);
                    }
                    else if (1 == result)
                    {
                        ToastUtils.showToastLong(this, "注册失败；账户已经存在", ToastUtils.ToastType.ERROR);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "注册失败；请检查数据和网络", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // HTTP登陆结果
                case 10002:
                    if (AIMEventHelper.checkLoginResult(eventMessage))
                    {
                        // On success the toast shows the uid and token stored in local user info.
                        ToastUtils.showToastLong(this, "登陆HTTP服务器成功；UID：" + AIMManager.getInstance().getLocalUserInfo()
                                                                                                  .getUser_uid() + " PW:" + AIMManager.getInstance()
                                                                                                                                      .getLocalUserInfo()
                                                                                                                                      .getToken(),
                                                 ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "登陆失败;请检查用户和密码", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // 连接IM服务器结果
                case 10003:
                    boolean isSuccess = AIMEventHelper.checkConnectIMResult(eventMessage);
                    if (isSuccess)
                    {
                        ToastUtils.showToast(this, "连接IM服务器成功", ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "连接IM服务器失败;请检查", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // IM连接断开
                case 10004:
                    // A disconnect always produces this warning; there is no result to check.
                    ToastUtils.showToast(this, "IM服务器连接断开，检查网络 ", ToastUtils.ToastType.WARN);
                    break;
                // 退出IM服务器结果
                case 10005:
                    if (AIMEventHelper.checkLogoutEvent(eventMessage))
                    {
                        ToastUtils.showToast(this, "退出IM服务器成功", ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "退出IM服务器失败;请检查", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // 文本消息发送结果
                case 10006:
                    if (AIMEventHelper.checkAIMTextEvent(eventMessage))
                    {
                        ToastUtils.showToast(this, "消息发送成功", ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "消息发送失败", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // 自定义协议发送结果
                case 10008:
                    if (AIMEventHelper.checkAIMProtocolResult(eventMessage))
                    {
                        ToastUtils.showToast(this, "命令发送成功", ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "命令发送失败", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // 收到自定义协议
                case 10009:
                    // The parser may return null, in which case nothing is shown. Only command
                    // types 1001 and 1005 produce a toast; other types are ignored.
                    AIMCustomProtocol protocol = AIMEventHelper.parseReportCustomProtocol(eventMessage);
                    if (protocol != null)
                    {
                        switch (protocol.getType())
                        {
                            case 1001:
                                ToastUtils.showToast(this,
                                                     protocol.getRemoteUid() + " 将外线号码 " + protocol.getParam() + " 转接给你 " +
                                                     protocol.getMyUid(), ToastUtils.ToastType.INFO);
                                break;
                            case 1005:
                                ToastUtils.showToast(this, "号码 " + protocol.getParam() + " 来电了", ToastUtils.ToastType.INFO);
                                break;
                        }
                    }
                    break;
                // 连接AV服务器结果
                case 10010:
                    if (AIMEventHelper.checkConnectAVResult(eventMessage))
                    {
                        ToastUtils.showToast(this, "连接AV服务器成功", ToastUtils.ToastType.INFO);
                    }
                    else
                    {
                        ToastUtils.showToast(this, "连接AV服务器失败;请检查", ToastUtils.ToastType.ERROR);
                    }
                    break;
                // 实时语音事件
                case 10011:
                    // The sender id is read once, before the switch, and used by every branch.
                    String remoteAccount = AIMEventHelper.parseRTAudioEventFromUid(eventMessage);
                    // Event values other than the five RealTimeEvent codes leave the screen
                    // unchanged.
                    switch (AIMEventHelper.parseRTAudioEventValue(eventMessage))
                    {
                        // An incoming request copies the caller's id into the uid field, so the
                        // accept, reject and hang-up buttons target that caller. It also marks the
                        // status text red.
                        case RealTimeEvent.RT_EVENT_REQ_ACTION:
                            String nation = "用户" + remoteAccount + "请求语音通话";
                            ToastUtils.showToast(this, nation, ToastUtils.ToastType.INFO);
                            metUid.setText(remoteAccount);
                            mtvInfo.setText(nation);
                            mtvInfo.setTextColor(Color.RED);
                            break;
                        case RealTimeEvent.RT_EVENT_CANCEL_REQ:
                            ToastUtils.showToast(this, "用户" + remoteAccount + " 取消了跟你的通话申请", ToastUtils.ToastType.INFO);
                            // Cancel, reject and hang-up all reset the status to the default black
                            // prompt text.
                            mtvInfo.setText("信息提示");
                            mtvInfo.setTextColor(Color.BLACK);
                            break;
                        case RealTimeEvent.RT_EVENT_ACCEPT_ACTION:
                            ToastUtils.showToast(this, "用户" + remoteAccount + " 同意了你申请的语音通话", ToastUtils.ToastType.INFO);
                            // Once accepted, the status line shows the active call in green until
                            // a cancel, reject or hang-up event resets it.
                            mtvInfo.setText("正在与 " + remoteAccount + "通话中");
                            mtvInfo.setTextColor(Color.GREEN);
                            break;
                        case RealTimeEvent.RT_EVENT_REJECT_ACTION:
                            ToastUtils.showToast(this, "用户" + remoteAccount + " 拒绝了你的通话申请", ToastUtils.ToastType.INFO);
                            mtvInfo.setText("信息提示");
                            mtvInfo.setTextColor(Color.BLACK);
                            break;
                        case RealTimeEvent.RT_EVENT_COLSE_ACTION:
                            ToastUtils.showToast(this, "用户" + remoteAccount + " 挂断了跟你的语音通话", ToastUtils.ToastType.INFO);
                            mtvInfo.setText("信息提示");
                            mtvInfo.setTextColor(Color.BLACK);
                            break;
                    }
                    break;
            }
        }
    }
}
