/*
 * Backs a ListView whose rows come from a shared List<Friend> and take one of three forms chosen
 * by getMsgType. Values above -1 are messages with a delete control and agree/ignore controls
 * driven by getMsgResult. -1 is a friend whose remove button opens a confirmation dialog, and -2
 * is an invite row whose click goes to the item listener. Delete and remove handlers call the
 * presenter, remove the item from the same list object passed to the constructor, and call
 * notifyDataSetChanged. When that leaves the list empty, they post a String event through
 * EventBus. The presenter and the listener must be set before the matching buttons are clicked,
 * because the handlers use them without null checks.
 */
package com.privelor.sign.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelor.sign.R;
import com.privelor.sign.entity.Friend;
import com.privelor.sign.presenter.AssociatePresenter;
import com.bravolin.base.common.dialog.TwoOptionDialog;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.manager.DialogManager;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.base.library.util.ImageUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FriendsAdapter extends BaseAdapter {

    /**
     * These event names are posted as plain String payloads, so subscribers match them by value.
     * Of them, this class posts only EVENT_MESSAGE_EMPTY and EVENT_NO_FRIEND.
     */
    public final static String EVENT_ASSISTANCE_SUCCESS = "EVENT_ASSISTANCE_SUCCESS";
    public final static String EVENT_MESSAGE_EMPTY = "EVENT_MESSAGE_EMPTY";
    public final static String EVENT_NO_FRIEND = "EVENT_ASSISTANCE_SUCCESS";//无朋友引导邀请事件
    public final static String EVENT_ACTION_ASSISTANCE = "EVENT_ACTION_ASSISTANCE";

    public final static String EVENT_NEWMSG_UNREAD = "EVENT_NEWMSG_UNREAD";//有新的消息为读
    public final static String EVENT_NEWMSG_READED = "EVENT_NEWMSG_READED";//所有消息都已读
    public final static String EVENT_CHANGEMSGSTATUS_SUCCESS = "EVENT_CHANGEMSGSTATUS_SUCCESS";


    /**
     * Gets the position of a clicked invite row.
     */
    private onAsslistItemClickListener assListener;

    public void setAssociatePresenter(AssociatePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Receives the delete, remove and agree/ignore requests made from row clicks.
     */
    private AssociatePresenter presenter;
    private Context mContext;

    /**
     * Held by reference, not copied: the caller's list shrinks as the click handlers remove items.
     */
    private List<Friend> friends;

    public void setOnAsslistItemClickListener(onAsslistItemClickListener onAsslistItemClickListener) {
        this.assListener = onAsslistItemClickListener;
    }

    public FriendsAdapter(Context mContext, List<Friend> friendList) {
        this.mContext = mContext;
        this.friends = friendList;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the index, not the Friend.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;

        // The layout is picked from this row's type only when a new view is inflated. Message rows
        // fill rlDeleteMsg and friend or invite rows fill tvRemove, so the other field stays null
        // in that holder.
        if (convertView == null) {
            vh = new ViewHolder();
            if (friends.get(i).getMsgType() > -1) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assaccount_msg, null);
                vh.rlDeleteMsg = convertView.findViewById(R.id.rl_delete);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_assaccount_friend, null);
                vh.tvRemove = convertView.findViewById(R.id.tv_itemass_Remove);
            }
            vh.ivHead = convertView.findViewById(R.id.iv_itemass_Header);
            vh.tvPhone = convertView.findViewById(R.id.tv_itemass_Phone);
            vh.tvName = convertView.findViewById(R.id.tv_itemass_Name);
            vh.tvMsgType = convertView.findViewById(R.id.tv_itemass_MsgType);
            vh.llAgreeOrIgnore = convertView.findViewById(R.id.ll_itemass_AgreeOrIgnore);
            vh.tvAgree = convertView.findViewById(R.id.tv_itemass_Agree);
            vh.tvIgnore = convertView.findViewById(R.id.tv_itemass_Ignore);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }


        ImageUtils.getInstance().setImageWithCircle(mContext, friends.get(i).getFriendPhoto(), vh.ivHead, R.drawable.ic_default_header, R.drawable.ic_default_header);
        vh.tvName.setText(friends.get(i).getFriendName());
        vh.tvPhone.setText(friends.get(i).getFriendPhone());

        if (friends.get(i).getMsgType() > -1) {
            // The listener captures i at bind time. The item is removed locally right after the
            // presenter call, without waiting for a result.
            vh.rlDeleteMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.deleteMsg(String.valueOf(friends.get(i).getMsgId()));
                    friends.remove(i);
                    notifyDataSetChanged();
                    if (friends.size() == 0) {
                        EventBus.getDefault().post(EVENT_MESSAGE_EMPTY);
                    }
                }
            });
            vh.llAgreeOrIgnore.setVisibility(View.VISIBLE);
            vh.tvMsgType.setVisibility(View.VISIBLE);
            vh.tvMsgType.setText(friends.get(i).getMsgContent());
            // Type 0 gets colour c1 and type 1 gets c4; any other message type keeps whatever
            // colour the view last had.
            if (friends.get(i).getMsgType() == 0) {
                vh.tvMsgType.setTextColor(ApplicationContext.getColor(R.color.c1));
            } else if (friends.get(i).getMsgType() == 1) {
                vh.tvMsgType.setTextColor(ApplicationContext.getColor(R.color.c4));
            }

            // -1 changes nothing, 0 means pending with both buttons active, 1 or 3 shows "Agreed",
            // and 2 shows "Ignored".
            if (friends.get(i).getMsgResult() == -1) {

            } else if (friends.get(i).getMsgResult() == 0) {
                vh.tvAgree.setVisibility(View.VISIBLE);
                vh.tvIgnore.setVisibility(View.VISIBLE);
                vh.tvAgree.setEnabled(true);
                vh.tvIgnore.setEnabled(true);
                vh.tvAgree.setText("Agree");
                vh.tvIgnore.setText("Ignore");
                vh.tvAgree.setTextColor(ApplicationContext.getColor(R.color.c5));
                vh.tvIgnore.setTextColor(ApplicationContext.getColor(R.color.c5));

                vh.tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list and index go along with the message id, the result code ("1"
                        // for agree, "2" for ignore in the next handler) and the message type.
                        presenter.treatMsg(0, friends, i, String.valueOf(friends.get(i).getMsgId()), "1", String.valueOf(friends.get(i).getMsgType()));

                    }
                });
                vh.tvIgnore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.treatMsg(0, friends, i, String.valueOf(friends.get(i).getMsgId()), "2", String.valueOf(friends.get(i).getMsgType()));

                    }
                });
            } else if (friends.get(i).getMsgResult() == 1 || friends.get(i).getMsgResult() == 3) {
                // Once a message is handled, tvIgnore turns into a disabled status label and
                // tvAgree is hidden.
                vh.tvAgree.setVisibility(View.GONE);
                vh.tvIgnore.setVisibility(View.VISIBLE);
                vh.tvIgnore.setText("Agreed");
                vh.tvIgnore.setTextColor(ApplicationContext.getColor(R.color.colorTabTextUnSelect));
                vh.tvIgnore.setEnabled(false);
            } else if (friends.get(i).getMsgResult() == 2) {
                vh.tvAgree.setVisibility(View.GONE);
                vh.tvIgnore.setVisibility(View.VISIBLE);
                vh.tvIgnore.setText("Ignored");
                vh.tvIgnore.setTextColor(ApplicationContext.getColor(R.color.colorTabTextUnSelect));
                vh.tvIgnore.setEnabled(false);
            }
        } else if (friends.get(i).getMsgType() == -1) {

            vh.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is stored in the field so the confirm handler and
                    // rightOnClickListener can dismiss it. rightOnClickListener only dismisses it,
                    // while the inline listener does the removal.
                    optionDialog = DialogManager.get((Activity) mContext, TwoOptionDialog.class);

                    optionDialog.showInfoOnly("Remove the account?", rightOnClickListener, "Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The friend row's getMsgId value is the id sent for removal.
                            presenter.deleteFriend(String.valueOf(friends.get(i).getMsgId()));
                            friends.remove(i);
                            notifyDataSetChanged();
                            if (friends.size() == 0) {
                                EventBus.getDefault().post(EVENT_NO_FRIEND);
                            }
                            if (optionDialog != null) {
                                optionDialog.dismiss();
                            }
                        }
                    }, "Confirm");
                }
            });
            vh.llAgreeOrIgnore.setVisibility(View.GONE);
            vh.tvRemove.setVisibility(View.VISIBLE);
            vh.tvMsgType.setVisibility(View.GONE);

            // Both friend and invite rows replace the name's layout params with 15dp top and 76dp
            // left margins, turned into pixels by DensityUtils.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dp2px((float) 15);
            params.leftMargin = DensityUtils.dp2px((float) 76);
            vh.tvName.setLayoutParams(params);
        } else if (friends.get(i).getMsgType() == -2) {

            vh.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Invite rows never call the presenter, only the listener, with the row
                    // position.
                    assListener.onAsslistItemClick(i);
                }
            });
            vh.llAgreeOrIgnore.setVisibility(View.GONE);
            vh.tvRemove.setVisibility(View.VISIBLE);
            // Type -2 is not above -1, so invite rows use the friend layout and relabel its remove
            // button "Invite".
            vh.tvRemove.setText("Invite");
            vh.tvMsgType.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DensityUtils.dp2px((float) 15);
            params.leftMargin = DensityUtils.dp2px((float) 76);
            vh.tvName.setLayoutParams(params);
        }
        return convertView;
    }

    /**
     * Stored as the row view's tag, so a recycled view skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout rlDeleteMsg;
        ImageView ivHead;
        TextView tvPhone;
        TextView tvName;
        TextView tvMsgType;
        TextView tvAgree;
        TextView tvIgnore;
        TextView tvRemove;
        LinearLayout llAgreeOrIgnore;
    }

    /**
     * The dialog most recently opened by a remove click, shared by both of its button handlers.
     */
    private TwoOptionDialog optionDialog;

    View.OnClickListener rightOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (optionDialog != null) {
                optionDialog.dismiss();
            }
        }
    };

    public interface onAsslistItemClickListener {
        void onAsslistItemClick(int position);
    }

}
