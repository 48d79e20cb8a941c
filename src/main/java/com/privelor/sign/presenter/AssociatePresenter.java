/*
 * Sends friend and message requests to MobileSignService, each built from positional String
 * arguments. Replies become EventBus posts or centred toasts, never return values. Each method
 * indexes into its paras array, so callers must pass enough entries in the expected order or the
 * method throws before any request is sent. Most ResponseBody replies are parsed as JSON and count
 * as successful when their "message" contains "Success"; FriendModel replies arrive already
 * converted. Every request goes through TransformerHelper.switchSchedulers, and its result is
 * handled only in the observer callbacks.
 */
package com.privelor.sign.presenter;

import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.privelor.sign.entity.Friend;
import com.privelor.sign.entity.FriendModel;
import com.privelor.sign.service.MobileSignService;
import com.bravolin.base.common.observer.LoadingObserver;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.retrofit.RetrofitManager;
import com.bravolin.base.library.retrofit.TransformerHelper;
import com.bravolin.base.library.rxjava.BaseObserver;
import com.bravolin.base.library.util.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AssociatePresenter {
    /**
     * Used only by deleteFriend and treatMsg, which pass it to a LoadingObserver that shows
     * "Please wait...".
     */
    private BaseActivity activity;
    /**
     * Set by getFriendMsgList and read when its response arrives, so when calls overlap the
     * callback sees the tag of the most recent call.
     */
    private String TAG;
    private MobileSignService service;

    public AssociatePresenter(BaseActivity activity) {
        this.activity = activity;
        // One service proxy per presenter, shared by every request below.
        service = RetrofitManager.getInstance().createService(MobileSignService.class);
    }

    /**
     * 添加朋友或者发送callrequest
     *
     * @param paras
     */
    public void applyFriendOrSendRequest(String... paras) {
        // Expects six paras in order: userId, friendsId, phone, name, photo and msgType;
        // bindingTime is added here from the current time in milliseconds.
        Map<String, Object> pMap = new HashMap<>(7);
        pMap.put("userId", paras[0]);
        pMap.put("friendsId", paras[1]);
        pMap.put("phone", paras[2]);
        pMap.put("name", paras[3]);
        pMap.put("photo", paras[4]);
        pMap.put("msgType", paras[5]);
        pMap.put("bindingTime", String.valueOf(System.currentTimeMillis()));
        Log.e("AssAccountActivity", "applyFriendParas:" + paras[0] + "____" + paras[1] + "____" + paras[2] + "____" + paras[3] + "____" + paras[4] + "____" + paras[5] + "___" + pMap.get("bindingTime"));
        TransformerHelper.switchSchedulers(service.addFriendRequest(pMap)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    String json = result.string();
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    // Success is a substring test, so any message containing "Success" counts.
                    if (message.contains("Success")) {
                        Log.e("AssAccountActivity", "applyFriend success");
                        // msgType "1" starts the assistance flow through EventBus, and "0" only
                        // shows a toast; any other value does nothing more on success.
                        if (paras[5].equals("1")) {
                            EventBus.getDefault().post("EVENT_ACTION_ASSISTANCE");
                        } else if (paras[5].equals("0")) {
                            ToastUtils.show("Successful application", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        }
                    } else {
                        ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                    Log.e("updateSecuityQuestions", json);
                } catch (IOException e) {
                    // A failed body read or JSON parse shows a generic failure toast, not the
                    // server message.
                    ToastUtils.show("Application failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                } catch (JSONException e) {
                    ToastUtils.show("Application failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                Log.e("applyFriend2", "applyFriend fail" + code + "____" + message);
                // Shows whatever message the observer passes, with no fallback text.
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    /**
     * 获取消息列表
     *
     * @param paras
     */
    public void getFriendMsgList(String... paras) {
        // Expects four paras: a caller tag, userId, type and index; the log prints only the first
        // three.
        Log.e("getFriendMsgList", "paras:" + paras[0] + "___" + paras[1] + "____" + paras[2]);
        // The tag decides in onSuccess whether the whole list is posted or only an unread signal.
        TAG = paras[0];
        Map<String, Object> pMap = new HashMap<>(2);
        pMap.put("userId", paras[1]);
        pMap.put("type", paras[2]);
        pMap.put("index", paras[3]);
        TransformerHelper.switchSchedulers(service.getFriendMsgList(pMap)).subscribe(new BaseObserver<FriendModel>(true) {
            @Override
            public void onSuccess(FriendModel friendsModel) {
                // For any tag other than "AssAccountActivity", at most one EVENT_NEWMSG_UNREAD is
                // posted, at the first friend with isRead 0; e.g. read flags 1, 0, 0 give one
                // post, and the loop stops there.
                if (!AssociatePresenter.this.TAG.equals("AssAccountActivity")) {
                    if (friendsModel.getList() != null && friendsModel.getList().size() > 0) {
                        for (Friend friend : friendsModel.getList()) {
                            if (friend.getIsRead() == 0) {
                                Log.e("getFriendMsgList", "msgIsRead:" + friend.getIsRead());
                                EventBus.getDefault().post("EVENT_NEWMSG_UNREAD");
                                break;
                            }
                        }
                    }
                } else {
                    // For "AssAccountActivity" the whole model is posted, but only when its list
                    // is non-empty, so subscribers get nothing for an empty result.
                    if (friendsModel.getList() != null && friendsModel.getList().size() > 0) {
                        EventBus.getDefault().post(friendsModel);
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    /**
     * 获取添加的朋友的列表
     *
     * @param paras
     */
    public void getFriendList(String... paras) {
        // Expects one para, userId.
        Map<String, Object> pMap = new HashMap<>(1);
        pMap.put("userId", paras[0]);
        TransformerHelper.switchSchedulers(service.getFriendList(pMap)).subscribe(new BaseObserver<FriendModel>(true) {
            @Override
            public void onSuccess(FriendModel friendsModel) {
                // Unlike getFriendMsgList, this posts the model even when its list is null or
                // empty.
                EventBus.getDefault().post(friendsModel);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    /**
     * 删除朋友
     *
     * @param paras
     */
    public void deleteFriend(String... paras) {
        // Expects one para, a msgId.
        Map<String, Object> pMap = new HashMap<>(1);
        pMap.put("msgId", paras[0]);
        TransformerHelper.switchSchedulers(service.deleteFriend(pMap)).subscribe(new LoadingObserver<ResponseBody>(activity, "Please wait...", true) {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    String json = result.string();
                    Log.e("deleteFriend", json + "___________");
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply containing "Success" produces no toast; only a non-success message
                    // is shown.
                    if (!jsonObject.getString("message").contains("Success")) {
                        ToastUtils.show(jsonObject.getString("message"), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                } catch (IOException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                } catch (JSONException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    /**
     * 处理消息
     *
     * @param paras
     */
    public void treatMsg(int type, List<Friend> friends, int position, String... paras) {
        // Expects three paras: msgId, msgResult and msgType; type and position choose which local
        // list item to update.
        Map<String, Object> pMap = new HashMap<>(3);
        pMap.put("msgId", paras[0]);
        pMap.put("msgResult", paras[1]);
        pMap.put("msgType", paras[2]);
        Log.e("treatMsg0", "paras" + paras[0] + "____" + paras[1] + "____" + paras[2]);
        TransformerHelper.switchSchedulers(service.treatMsg(pMap)).subscribe(new LoadingObserver<ResponseBody>(activity, "Please wait...", true) {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    String json = result.string();
                    Log.e("treatMsg1", json + "___________");
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    if (message.contains("Success")) {
                        // Only type 0 touches the local list, and only after the server reports
                        // success; other types change nothing here.
                        if (type == 0) {
                            // msgResult "1" or "2" is copied into the item at position, so
                            // position must be valid for friends. The status event is posted even
                            // when paras[1] is neither value.
                            if (paras[1].equals("1")) {
                                //主要是点击之后改变其状态
                                friends.get(position).setMsgResult(1);
                            } else if (paras[1].equals("2")) {
                                friends.get(position).setMsgResult(2);
                            }
                            EventBus.getDefault().post("EVENT_CHANGEMSGSTATUS_SUCCESS");
                        }
                    }
                } catch (IOException e) {
                    // Read or parse errors are only printed; no toast is shown and the list stays
                    // unchanged.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }
        });
    }

    /**
     * 求助验证
     *
     * @param type
     * @param tvRefresh
     * @param paras
     */
    public void assVerificate(int type, TextView tvRefresh, String... paras) {
        // Expects two paras, userId and friendsId; type 0 turns on the toasts below.
        Map<String, Object> pMap = new HashMap<>(2);
        pMap.put("userId", paras[0]);
        pMap.put("friendsId", paras[1]);
        Log.e("assVerificate", "assVerificateparas" + paras[0] + "____" + paras[1]);
        TransformerHelper.switchSchedulers(service.assVerificate(pMap)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody result) {
                try {
                    String json = result.string();
                    Log.e("assVerificate", json + "___________");
                    JSONObject jsonObject = new JSONObject(json);
                    // "data" is read before "message", so a reply without a data object goes
                    // straight to the JSONException branch.
                    JSONObject dataJobj = jsonObject.getJSONObject("data");
                    String message = jsonObject.getString("message");
                    if (message.contains("Success")) {
                        if (type == 0) {
                            ToastUtils.show("Refresh successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        }
                        // Only msgResult "1" posts EVENT_ASSISTANCE_SUCCESS; other values post
                        // nothing.
                        if (dataJobj.getString("msgResult").equals("1")) {
                            EventBus.getDefault().post("EVENT_ASSISTANCE_SUCCESS");
                        }
                    } else {
                        // For type 0 the same "Refresh successfully" toast appears on success, on
                        // a non-success message and on read or parse errors; only onFailure shows
                        // "Refresh failed".
                        if (type == 0) {
                            ToastUtils.show("Refresh successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                        }
                    }
                } catch (IOException e) {
                    if (type == 0) {
                        ToastUtils.show("Refresh successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                    e.printStackTrace();
                } catch (JSONException e) {
                    if (type == 0) {
                        ToastUtils.show("Refresh successfully", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                if (type == 0) {
                    ToastUtils.show("Refresh failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // tvRefresh is re-enabled only here, after super.onComplete has run.
                tvRefresh.setEnabled(true);
            }
        });
    }

    /**
     * 删除消息
     */
    public void deleteMsg(String... paras) {
        Map<String, Object> pMap = new HashMap<>(1);
        // Expects one para, msgId.
        pMap.put("msgId", paras[0]);
        Log.e("deleteMsg", "deleteMsgparas" + paras[0]);
        TransformerHelper.switchSchedulers(service.deletMsg(pMap)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody t) {
                try {
                    String json = t.string();
                    Log.e("deleteMsg", json + "___________");
                    JSONObject jsonObject = new JSONObject(json);
                    // As in deleteFriend, a successful reply produces no toast, and only a
                    // non-success message is shown.
                    if (!jsonObject.getString("message").contains("Success")) {
                        ToastUtils.show(jsonObject.getString("message"), ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                } catch (IOException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                } catch (JSONException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    /**
     * 删除所有消息
     *
     * @param paras
     */
    public void deleteAllMsg(String... paras) {
        Map<String, Object> pMap = new HashMap<>(1);
        // Expects one para, userId.
        pMap.put("userId", paras[0]);
        Log.e("deleteAllMsg", "deleteAllMsgparas" + paras[0]);
        TransformerHelper.switchSchedulers(service.deleteAllMsg(pMap)).subscribe(new BaseObserver<ResponseBody>(true) {
            @Override
            public void onSuccess(ResponseBody t) {
                try {
                    String json = t.string();
                    Log.e("deleteAllMsg", json + "___________");
                    JSONObject jsonObject = new JSONObject(json);
                    String message = jsonObject.getString("message");
                    if (message.contains("Success")) {
                        // EVENT_MESSAGE_EMPTY is posted only when the server reply contains
                        // "Success".
                        EventBus.getDefault().post("EVENT_MESSAGE_EMPTY");
                    } else {
                        ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    }
                } catch (IOException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                } catch (JSONException e) {
                    ToastUtils.show("Delete failed", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.show(message, ToastUtils.getBuilder().setGravity(Gravity.CENTER));
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

}
