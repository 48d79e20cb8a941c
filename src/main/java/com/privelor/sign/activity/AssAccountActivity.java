/*
 * Shows a screen with two panels, a friend list of associated accounts and a message list, and
 * switches between them from the title bar and the back key. Requests go through
 * AssociatePresenter, and every result comes back through the sticky EventBus subscriber
 * handleEventMessage as a GenEvent, a FriendModel or a String. The getFriendsOrMsg field records
 * which list was last requested, so one FriendModel handler can fill either list. The showMsgList
 * field records which panel is visible and changes what the title buttons, the back key and
 * onResume do. An unread-message flag is kept in the "USERINFO" preferences under "msgIsRead" and
 * drives the right title icon.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.adapter.FriendsAdapter;
import com.privelor.sign.entity.Friend;
import com.privelor.sign.entity.FriendModel;
import com.privelor.sign.manager.UserManager;
import com.privelor.sign.presenter.AssociatePresenter;
import com.privelor.sign.util.AssMsgDialog;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.widget.AlertDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.rxjava.RxClickUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.businesslib.model.GenEvent;
import com.bravolin.businesslib.model.UserEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/Sign/com.privelor.sign.activity.AssAccountActivity")
public class AssAccountActivity extends BaseTitleActivity implements RxClickUtils.OnClickListener<View> {
    /**
     * Used as the log tag, and also passed as the first argument of getFriendMsgList.
     */
    private String TAG = getClass().getSimpleName();
    private ListView lvMsg;
    /**
     * Both lists are handed to adapters in initView and are cleared and refilled in place before
     * notifyDataSetChanged, so they must never be reassigned.
     */
    private List<Friend> friends = new ArrayList<>();
    private List<Friend> assMsgs = new ArrayList<>();
    private FriendsAdapter friendsAdapter;
    private FriendsAdapter msgAdapter;
    private RelativeLayout rlFriend;
    private RelativeLayout rlMessage;
    private ListView lvFriends;
    private LinearLayout llNofriend;
    private TextView tvAddFriend;
    private EditText etAddFriendAccount;
    private TextView tvMsgBlank;
    /**
     * User carried by the last 70002 event; onClickListener reads it to send the request when the
     * dialog is confirmed.
     */
    private UserEntity selectRequestFriend;
    /**
     * -1 until a request is made, 0 after a friend-list request, 1 after a message-list request;
     * it is set just before each presenter call and decides which list a FriendModel result fills.
     */
    private int getFriendsOrMsg = -1;
    private AssociatePresenter presenter;
    private AlertDialog alertDialog;
    /**
     * True while the message panel is visible; it stops onResume from reloading friends and turns
     * the right title action into delete-all.
     */
    private boolean showMsgList;

    /**
     * Built for each 70002 event and dismissed by onClickListener.
     */
    private AssMsgDialog assMsgDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public int getContentLayout() {
        return R.layout.activity_ass_account;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        etAddFriendAccount = findViewById(R.id.et_AssAccount_enterAccount);
        etAddFriendAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
        tvAddFriend = findViewById(R.id.tv_AssAccount_addFriend);
        lvMsg = findViewById(R.id.lv_AssAccount_messages);
        rlFriend = findViewById(R.id.rl_AssAccount_friendbody);
        rlMessage = findViewById(R.id.rl_AssAccount_msgbody);
        lvFriends = findViewById(R.id.lv_AssAccount_friends);
        llNofriend = findViewById(R.id.ll_AssAccount_nofriend);
        tvMsgBlank = findViewById(R.id.tv_AssAccount_msgBlank);

        // One adapter class serves both panels, each over its own backing list.
        friendsAdapter = new FriendsAdapter(this, friends);
        msgAdapter = new FriendsAdapter(this, assMsgs);
        // The adapters get the presenter so their rows can issue requests themselves.
        msgAdapter.setAssociatePresenter(presenter);
        friendsAdapter.setAssociatePresenter(presenter);

        lvFriends.setAdapter(friendsAdapter);
        lvMsg.setAdapter(msgAdapter);
    }

    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // The single presenter used by every request in this activity.
        presenter = new AssociatePresenter(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While messages are shown, the friend reload and icon update are skipped, so the
        // delete-all icon set for the message panel stays in place.
        if (showMsgList) {
            return;
        }
        // The friend list is reloaded on every resume while it is shown. A user id of 0 is treated
        // as not logged in, and no request is made.
        if (UserManager.getUser() != null && UserManager.getUser().getUserId() != 0) {
            getFriendsOrMsg = 0;
            Log.e(TAG, "userId:" + UserManager.getUser().getUserId());
            presenter.getFriendList(String.valueOf(UserManager.getUser().getUserId()));
        }
        // The default "NULL" matches neither branch, so if the flag was never written the icon is
        // left as setTitleBar set it.
        SharedPreferences preferences = getSharedPreferences("USERINFO", MODE_PRIVATE);
        String msgIsRead = preferences.getString("msgIsRead", "NULL");
        if (msgIsRead.equals("EVENT_NEWMSG_UNREAD")) {
            mTitleBar.setRightTextDrawable(R.mipmap.feedback_icon_bg1);
        } else if (msgIsRead.equals("EVENT_NEWMSG_READED")) {
            mTitleBar.setRightTextDrawable(R.drawable.feedback_icon_bg);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Right title action: the first tap opens the message panel, and a tap while it is open
        // asks to delete every message.
        mTitleBar.getTextView(5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!showMsgList) {
                    if (UserManager.getUser() != null && UserManager.getUser().getUserId() != 0) {
                        getFriendsOrMsg = 1;
                        // The request is made only for a logged-in user (non-zero id); the panel
                        // switch below still happens without one.
                        presenter.getFriendMsgList(TAG, String.valueOf(UserManager.getUser().getUserId()), "0", "1");

                        //更新消息已读为已读
                        SharedPreferences.Editor editor = getSharedPreferences("USERINFO", MODE_PRIVATE).edit();
                        editor.putString("msgIsRead", "EVENT_NEWMSG_READED");
                        editor.commit();
                        mTitleBar.setRightTextDrawable(R.drawable.feedback_icon_bg);
                    }
                    mTitleBar.setTitleMainText("Message list");
                    rlFriend.setVisibility(View.GONE);
                    rlMessage.setVisibility(View.VISIBLE);
                    mTitleBar.setRightTextDrawable(R.drawable.ic_deleteall);

                    showMsgList = true;
                } else {

                    // Confirming deletes on the server and also clears the local list right away,
                    // without waiting for a response.
                    alertDialog = new AlertDialog(AssAccountActivity.this).builder().setMsg("Delete all message")
                            .setMsgTextGravity(1)
                            .setMsgTextBold(true)
                            .setMsgTextSize(16)
                            .setPositiveButton("Delete", new View.OnClickListener() {
                                public void onClick(View v) {
                                    presenter.deleteAllMsg(String.valueOf(UserManager.getUser().getUserId()));
                                    if (assMsgs.size() > 0) {
                                        assMsgs.clear();
                                    }
                                    msgAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("Cancel", new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (alertDialog != null) {
                                        alertDialog.dissmiss();
                                    }
                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // Left title action: from the message panel it returns to friends and reloads them; from
        // the friend panel it closes the activity.
        mTitleBar.getTextView(3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (showMsgList) {
                    showMsgList = false;
                    if (UserManager.getUser() != null && UserManager.getUser().getUserId() != 0) {
                        getFriendsOrMsg = 0;
                        presenter.getFriendList(String.valueOf(UserManager.getUser().getUserId()));
                    }
                    mTitleBar.setTitleMainText("Associate accounts");
                    mTitleBar.setRightTextDrawable(R.drawable.feedback_icon_bg);
                    // setRightVisible(true) is needed because an empty message list hides the
                    // right button in handleEventMessage.
                    mTitleBar.getTextView(5).setVisibility(View.VISIBLE);
                    rlMessage.setVisibility(View.GONE);
                    rlFriend.setVisibility(View.VISIBLE);
                    mTitleBar.setRightVisible(true);
                } else {
                    finish();
                }

            }
        });
        // Taps on the add text go through RxClickUtils to this class's onClick(View).
        RxClickUtils.setOnClickListeners(this, tvAddFriend);

        etAddFriendAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit resets the input color to input_true.
                etAddFriendAccount.setTextColor(ApplicationContext.getColor(com.bravolin.base.R.color.input_true));
            }
        });
    }

    @Override
    public void setTitleBar(TitleBarView titleBar) {
        titleBar.setLeftVisible(true).setTitleMainText("Associate accounts");
        titleBar.setRightText("");
        titleBar.setRightTextDrawable(R.drawable.feedback_icon_bg);
        titleBar.setTitleMainTextColor(ApplicationContext.getColor(R.color.c5));
    }


    /**
     * Back mirrors the left title action, except that returning to friends does not reload the
     * friend list.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (showMsgList) {
                    mTitleBar.setTitleMainText("Associate accounts");
                    mTitleBar.getTextView(5).setVisibility(View.VISIBLE);
                    mTitleBar.setRightTextDrawable(R.drawable.feedback_icon_bg);
                    rlMessage.setVisibility(View.GONE);
                    rlFriend.setVisibility(View.VISIBLE);
                    mTitleBar.setRightVisible(true);
                    showMsgList = false;
                } else {
                    finish();
                }
                // Returns false after handling back either way; other keys go to the superclass.
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        // Input is trimmed and posted as event 70001 carrying the account string; for example "
        // 12345 " is sent as "12345". Empty or blank input posts nothing.
        if (v == tvAddFriend) {
            if (!TextUtils.isEmpty(etAddFriendAccount.getText().toString().trim())) {
                GenEvent genEvent = new GenEvent(70001);
                genEvent.setParam(etAddFriendAccount.getText().toString().trim());
                EventBus.getDefault().post(genEvent);
            }

        }
    }

    /**
     * Confirm handler for the dialog from a 70002 event: it sends a request to the selected user
     * with the current user's id, and the dialog is dismissed whether or not a user was selected.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (selectRequestFriend != null) {
                String photo = selectRequestFriend.getPhoto();
                // A null photo is sent as "123" instead.
                if (photo == null) {
                    photo = "123";
                }
                presenter.applyFriendOrSendRequest(String.valueOf(selectRequestFriend.getUserId()), String.valueOf(UserManager.getUser().getUserId()),
                        selectRequestFriend.getPhone(), selectRequestFriend.getUsername(), photo, "0");
            }
            if (assMsgDialog != null) {
                assMsgDialog.dismiss();
            }
        }
    };

    /**
     * Returns true, reporting that this activity takes EventBus events, which arrive in
     * handleEventMessage.
     */
    @Override
    public boolean isEventBusEnable() {
        return true;
    }

    /**
     * Sticky and on the main thread: a sticky event posted before registration is still delivered,
     * and the view updates below run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEventMessage(Object msg) {

        // 70002 carries the UserEntity to show in the confirm dialog; 70003, 70004 and 70005 only
        // show fixed centered toasts; other codes are ignored.
        if (msg instanceof GenEvent) {
            GenEvent msgEvent = (GenEvent) msg;
            switch (msgEvent.getEvent()) {
                case 70002:
                    selectRequestFriend = (UserEntity) msgEvent.getParam();
                    assMsgDialog = DialogManager.get(AssAccountActivity.this, AssMsgDialog.class).setDialogMsgAbout(selectRequestFriend.getPhoto(), selectRequestFriend.getUsername(),
                            selectRequestFriend.getPhone()).setOnCLickListener(onClickListener);
                    assMsgDialog.showOnly();
                    break;
                case 70003:
                    ToastUtils.show("Failed！This account is not bound to tablet.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    break;
                case 70004:
                    ToastUtils.show("Failed！Your account is not bound to tablet, add failed.", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    break;
                case 70005:
                    ToastUtils.show("Failed！Can't associate your account", ToastUtils.getBuilder().setGravity(Gravity.CENTER));
                    break;
            }
        } else if (msg instanceof FriendModel) {
            // The result is routed by getFriendsOrMsg, the kind of the most recent request; with
            // -1 a non-empty result changes nothing.
            List<Friend> list = ((FriendModel) msg).getList();
            if (list.size() > 0) {
                if (getFriendsOrMsg == 0) {
                    lvFriends.setVisibility(View.VISIBLE);
                    llNofriend.setVisibility(View.GONE);
                    friends.clear();
                    for (Friend friend : list) {
                        // Only entries with msgResult 1 and msgType 0 become friends, and their
                        // msgType is set to -1.
                        if (friend.getMsgResult() == 1 && friend.getMsgType() == 0) {
                            friend.setMsgType(-1);
                            // Each entry names two accounts, userId and friendsId, and the one
                            // that is not the current user becomes the friend. With current user
                            // 7, an entry with userId 7 and friendsId 9 keeps its friend fields,
                            // while userId 9 and friendsId 7 gets friendsId 9 and copies photo,
                            // phone and name into the friend fields.
                            if (friend.getUserId() == UserManager.getUser().getUserId()) {
                                friend.setFriendsId(friend.getFriendsId());
                                if (friend.getFriendPhoto() == null) {
                                    friend.setFriendPhoto("123");
                                }
                                friend.setFriendPhoto(friend.getFriendPhoto());
                                friend.setFriendPhone(friend.getFriendPhone());
                                friend.setFriendName(friend.getFriendName());
                            } else if (friend.getFriendsId() == UserManager.getUser().getUserId()) {
                                friend.setFriendsId(friend.getUserId());
                                if (friend.getPhoto() == null) {
                                    friend.setPhoto("123");
                                }
                                friend.setFriendPhoto(friend.getPhoto());
                                friend.setFriendPhone(friend.getPhone());
                                friend.setFriendName(friend.getName());
                            }
                            // After the branches, userId holds the other account, 9 in both
                            // examples; if neither id matched, userId simply takes friendsId.
                            friend.setUserId(friend.getFriendsId());
                            Log.e("AssAccountActivity", "FriendAbout: userId:" + friend.getUserId() + "__msgId:" + friend.getMsgId() + "__msgType:" + friend.getMsgType() + "__msgResult:" + friend.getMsgResult()
                                    + "___isRead:" + friend.getIsRead() + "____friendPhone:" + friend.getFriendPhone() + "___friendName:" + friend.getFriendName() + "___friendsId:" + friend.getFriendsId());
                            friends.add(friend);
                        }
                    }
                    // Visibility is changed only while the friend panel is shown; the adapter is
                    // refreshed in both cases.
                    if (friends.size() == 0) {
                        if (!showMsgList) {
                            lvFriends.setVisibility(View.GONE);
                            llNofriend.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (!showMsgList) {
                            lvFriends.setVisibility(View.VISIBLE);
                            llNofriend.setVisibility(View.GONE);
                        }
                    }
                    friendsAdapter.notifyDataSetChanged();
                } else if (getFriendsOrMsg == 1) {
                    lvMsg.setVisibility(View.VISIBLE);
                    tvMsgBlank.setVisibility(View.GONE);
                    assMsgs.clear();
                    for (Friend msgAss : list) {
                        Log.e("AssAccountActivity", "MsgAbout:userId:" + msgAss.getUserId() + "__msgId:" + msgAss.getMsgId() + "__msgType:" + msgAss.getMsgType() + "__msgResult:" + msgAss.getMsgResult()
                                + "___isRead:" + msgAss.getIsRead() + "____friendPhone:" + msgAss.getFriendPhone() + "___friendName:" + msgAss.getFriendName() + "___friendsId:" + msgAss.getFriendsId());

                        // Type 0 and type 1 get fixed labels; any other type keeps the content it
                        // came with.
                        if (msgAss.getMsgType() == 0) {
                            msgAss.setMsgContent("Association request");
                        } else if (msgAss.getMsgType() == 1) {
                            msgAss.setMsgContent("Assistance request");
                        }
                        // Only entries with isDelete 0 are listed.
                        if (msgAss.getIsDelete() == 0) {
                            assMsgs.add(msgAss);
                        }
                    }
                    msgAdapter.notifyDataSetChanged();
                    // When filtering leaves nothing, the right delete-all button is hidden because
                    // there is nothing to delete.
                    if (assMsgs.size() == 0) {
                        lvMsg.setVisibility(View.GONE);
                        tvMsgBlank.setVisibility(View.VISIBLE);
                        mTitleBar.setRightVisible(false);
                    } else {
                        mTitleBar.setRightVisible(true);
                    }
                }

            } else {
                // An empty result only switches to the blank view for the last requested list; the
                // backing lists and adapters are left as they were.
                if (getFriendsOrMsg == 0) {
                    lvFriends.setVisibility(View.GONE);
                    llNofriend.setVisibility(View.VISIBLE);
                } else if (getFriendsOrMsg == 1) {
                    lvMsg.setVisibility(View.GONE);
                    tvMsgBlank.setVisibility(View.VISIBLE);
                }
            }
        } else if (msg instanceof String) {
            // Known strings map to an eventId, and any other string keeps -1 and does nothing.
            String event = (String) msg;
            int eventId = -1;
            switch (event) {
                case "EVENT_ASSISTANCE_SUCCESS":// 收发消息成功
                    eventId = 2;
                    break;
                case "EVENT_MESSAGE_EMPTY": // 服务器数据库无消息
                    eventId = 3;
                    break;
                case "EVENT_NEWMSG_UNREAD": // 有新消息未读
                    eventId = 1;
                    break;
                case "EVENT_CHANGEMSGSTATUS_SUCCESS": // 改变消息状态成功
                    eventId = 0;
                    break;
            }
            switch (eventId) {
                case 0:
                    // Status change: the message rows are redrawn from their current data.
                    msgAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A new unread message turns on the unread icon for this screen; the saved
                    // flag is not changed here.
                    mTitleBar.setRightTextDrawable(R.mipmap.feedback_icon_bg1);
                    break;
                case 2:
                    // Shows the no-friend view, but only while the friend panel is visible.
                    if (!showMsgList) {
                        lvFriends.setVisibility(View.GONE);
                        llNofriend.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    // Applies only while the message panel is visible; it shows the blank view and
                    // hides delete-all.
                    if (showMsgList) {
                        lvMsg.setVisibility(View.GONE);
                        tvMsgBlank.setVisibility(View.VISIBLE);
                        mTitleBar.setRightVisible(false);
                    }
                    break;
            }

        }
    }
}
