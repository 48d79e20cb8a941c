/*
 * Binds call-record entities to swipeable RecyclerView rows. Each bind attaches a fresh swipe
 * listener that records opened holders in openList and closes the other open rows when a new swipe
 * starts. The bind then colours, labels and timestamps the row by call type, name and count. Taps
 * on the call area, the detail area and the delete button are passed on with the bound position,
 * and closeAllSwipeLayout lets the host close every recorded row.
 */
package com.bravolin.callrecord.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.R;
import com.bravolin.callrecord.utils.DateUtils;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CallRecordAdapter extends BaseRecyclerAdapter<CallRecordEntity, CallRecordAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Holders whose swipe layout has opened, each held once. onStartOpen and closeAllSwipeLayout
     * close the rows in this list.
     */
    private List<ViewHolder> openList = new ArrayList<>();

    public CallRecordAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Optional; taps on the call area do nothing while this is null.
     */
    OnCallClick callClick;

    public interface OnCallClick {
        void callClick(int postion);
    }

    public void setCallClick(OnCallClick callClick) {
        this.callClick = callClick;
    }

    /**
     * Optional; delete taps do nothing while this is null.
     */
    OnDeleteItemClick deleteItemClick;

    public interface OnDeleteItemClick {
        void delItemClick(int postion);
    }

    public void setDeleteItemClick(OnDeleteItemClick deleteItemClick) {
        this.deleteItemClick = deleteItemClick;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every row uses one layout, and the view-type argument is not read.
        return new ViewHolder(inflateRoot(parent, R.layout.item_callrecord));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final CallRecordEntity entity = dataSet.get(position);
        holder.contactItem_swipeView.setShowMode(SwipeLayout.ShowMode.PullOut);
        // A recycled holder still carries the listener from its last bind. Removing it first stops
        // listeners piling up on the same SwipeLayout and firing more than once; the new one is
        // stored on the holder so the next bind can remove it.
        holder.contactItem_swipeView.removeSwipeListener(holder.swipeListener);
        holder.contactItem_swipeView.addSwipeListener(holder.swipeListener = new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // The contains check keeps a holder in the list only once, however often it opens.
                if (!openList.contains(holder)) {
                    openList.add(holder);
                }
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                super.onStartOpen(layout);
                // Closes each other recorded row, so starting to open row B closes row A; the row
                // being opened is skipped.
                if (openList.size() > 0) {
                    for (ViewHolder entity : openList) {
                        if (entity != holder) {
                            entity.contactItem_swipeView.close();
                        }
                    }
                }
            }
        });
        // The swipe listener is set before this check, so a null entity still gets a working swipe
        // row, but its text views keep whatever the last bind left. getCallType must be non-null
        // from here on, because intValue is called on it.
        if (entity == null)
            return;
        // call types: 1 incoming, 2 outgoing, 3 missed, 4 forwarded, 5 forwarded and missed
        if (3 == entity.getCallType().intValue() || 5 == entity.getCallType().intValue()) {
            // Missed types 3 and 5 turn all three texts red. Every other type resets them to c5,
            // which a recycled holder needs.
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
            holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
            holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.color_ff0000));
        } else {
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.c5));
            holder.tv_number.setTextColor(mContext.getResources().getColor(R.color.c5));
            holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.c5));
        }
        // Only outgoing calls (2) show the dial-out icon. Types 1, 3, 4 and 5 hide it with
        // INVISIBLE, which keeps its space, and any other value leaves iv_type as the last bind
        // set it.
        if (1 == entity.getCallType().intValue()) {
            holder.iv_type.setVisibility(View.INVISIBLE);
        } else if (2 == entity.getCallType().intValue()) {
            holder.iv_type.setVisibility(View.VISIBLE);
            holder.iv_type.setImageResource(R.drawable.dial_out_icon);
        } else if (3 == entity.getCallType().intValue()) {
            holder.iv_type.setVisibility(View.INVISIBLE);
        } else if (4 == entity.getCallType().intValue() || 5 == entity.getCallType().intValue()) {
            holder.iv_type.setVisibility(View.INVISIBLE);
        }
        // Forwarded rows (4, 5) show the name, or the number when the name is empty, add "(count)"
        // when count is above 1, and show a "FWD by" line. Example: type 5, an empty name, number
        // 123 and count 2 give tv_name 123, tv_num (2) and red text.
        if (4 == entity.getCallType().intValue() || 5 == entity.getCallType().intValue()) {
            if (TextUtils.isEmpty(entity.getName())) {
                // getCount must be non-null. A count of 1 or less clears tv_num, so a recycled row
                // loses any old suffix.
                if (entity.getCount().intValue() > 1) {
                    holder.tv_name.setText(entity.getNumber());
                    holder.tv_num.setText("(" + entity.getCount() + ")");
                } else {
                    holder.tv_num.setText("");
                    holder.tv_name.setText(entity.getNumber());
                }
            } else {
                if (entity.getCount().intValue() > 1) {
                    holder.tv_name.setText(entity.getName());
                    holder.tv_num.setText("(" + entity.getCount() + ")");
                } else {
                    holder.tv_num.setText("");
                    holder.tv_name.setText(entity.getName());
                }
            }
            // tv_number is cleared and hidden in every branch, so the name or number appears only
            // in tv_name.
            holder.tv_number.setText("");
            holder.tv_number.setVisibility(View.GONE);
            holder.tv_pwdName.setVisibility(View.VISIBLE);
            // The label uses pwdName first, then userId, and otherwise the bare prefix "FWD by "
            // with nothing after it.
            if (TextUtils.isEmpty(entity.getPwdName())) {
                if (!TextUtils.isEmpty(entity.getUserId())) {
                    holder.tv_pwdName.setText("FWD by " + entity.getUserId());
                } else {
                    holder.tv_pwdName.setText("FWD by ");
                }
            } else {
                holder.tv_pwdName.setText("FWD by " + entity.getPwdName());
            }
        } else {
            // Non-forwarded rows hide the forwarding line that a recycled forwarded holder may
            // have shown.
            holder.tv_pwdName.setVisibility(View.GONE);
            if (TextUtils.isEmpty(entity.getName())) {
                if (entity.getCount().intValue() > 1) {
                    holder.tv_name.setText(entity.getNumber());
                    holder.tv_num.setText("(" + entity.getCount() + ")");
                } else {
                    holder.tv_num.setText("");
                    holder.tv_name.setText(entity.getNumber());
                }
                holder.tv_number.setText("");
                holder.tv_number.setVisibility(View.GONE);
            } else {
                if (entity.getCount().intValue() > 1) {
                    holder.tv_name.setText(entity.getName());
                    holder.tv_num.setText("(" + entity.getCount() + ")");
                } else {
                    holder.tv_num.setText("");
                    holder.tv_name.setText(entity.getName());
                }
                holder.tv_number.setVisibility(View.GONE);
                holder.tv_number.setText("");
            }
        }
        // Shows the call's end date, not its start date, formatted by DateUtils.toMessageTime.
        holder.tv_time.setText(DateUtils.toMessageTime(entity.getEndDate(), mContext));
        // The callback gets the position captured when this row was bound.
        holder.ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callClick != null) {
                    callClick.callClick(position);
                }
            }
        });
        setOnItemClick(holder.ll_detail, entity, position);
        // Delete taps only report the bound position to OnDeleteItemClick; the adapter does not
        // remove the item itself.
        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteItemClick != null) {
                    deleteItemClick.delItemClick(position);
                }
            }
        });
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone.
     * SimpleDateFormat.format takes the Long as a Number, and a null time throws.
     */
    public static String convertTimeToString(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }

    /**
     * Closes every recorded holder's swipe layout. openList is left as it is, so later calls close
     * those rows again.
     */
    public void closeAllSwipeLayout() {
        if (openList != null && openList.size() > 0) {
            for (ViewHolder entity : openList) {
                entity.contactItem_swipeView.close();
            }
        }
    }

    /**
     * Looks up the row's views once per holder. swipeListener stays null until the first bind sets
     * it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_type;
        LinearLayout ll_call, ll_detail;
        TextView tv_name, tv_number, tv_time, tv_num, tv_pwdName;
        RelativeLayout rl_delete;
        SwipeLayout contactItem_swipeView;
        SimpleSwipeListener swipeListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_type = itemView.findViewById(R.id.iv_type);
            ll_call = itemView.findViewById(R.id.ll_call);
            ll_detail = itemView.findViewById(R.id.ll_detail);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_num = itemView.findViewById(R.id.tv_num);
            tv_pwdName = itemView.findViewById(R.id.tv_pwdName);
            contactItem_swipeView = itemView.findViewById(R.id.contactItem_swipeView);
            rl_delete = itemView.findViewById(R.id.rl_delete);
        }
    }
}
