/*
 * Binds ContactsEntity rows from dataSet into swipeable rows, with a letter header where
 * showLetter allows one. Subclasses change the header rule through showLetter and the row text
 * through bindRow, and onBindViewHolder calls both on each bind. Every holder gets the same swipe
 * listener, which keeps openList in step with the rows that are open so that only one stays open
 * at a time. The delete button closes all open rows, then hands the bound position to the delete
 * listener. getScrollPosition lets a letter index jump to the first row of a letter.
 */
package com.bravolin.contacts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.R;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The A-Z contact list: a letter header above the first row of each letter, and rows that swipe
 * open to a delete button. Type 1 is the pick mode (adding a favourite): no swipe, no delete.
 */
public class ContactsAdapter extends BaseRecyclerAdapter<ContactsEntity, ContactsAdapter.ViewHolder> {
    /**
     * Kept for subclasses, which read resources through it.
     */
    protected final Context mContext;
    /**
     * 1 is the pick mode; any other value shows the swipe and the delete button.
     */
    private int type = 0;
    private OnDeleteClickListener onDeleteClickListener;
    /** Rows opened by a swipe; opening one closes the others. */
    protected final List<SwipeLayout> openList = new ArrayList<>();

    public interface OnDeleteClickListener {
        void delectClickListener(int position);
    }

    public ContactsAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    /** Position of the first row under letter, or -1 when no row has it. */
    public int getScrollPosition(String letter) {
        // Takes the first match, so it depends on dataSet being ordered by letter; for letters A,
        // A, B, "B" gives 2. A null letter or an empty list gives -1.
        for (int i = 0; dataSet != null && i < dataSet.size(); i++) {
            if (letter != null && letter.equals(dataSet.get(i).getFirstLetter())) {
                return i;
            }
        }
        return -1;
    }

    public void closeAllSwipeLayout() {
        // Loops over a copy, so the loop stays valid if closing a row removes it from openList
        // through onClose.
        for (SwipeLayout layout : new ArrayList<>(openList)) {
            layout.close();
        }
        openList.clear();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(inflateRoot(parent, R.layout.item_contacts));
        // Added once per holder, not per bind, so recycled rows do not pile up listeners.
        holder.swipeView.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                // A copy again, since closing another row may reach onClose and change openList
                // during the loop.
                for (SwipeLayout other : new ArrayList<>(openList)) {
                    if (other != layout) {
                        other.close();
                    }
                }
            }

            @Override
            public void onOpen(SwipeLayout layout) {
                // Guarded so a row reported open twice is held only once.
                if (!openList.contains(layout)) {
                    openList.add(layout);
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                openList.remove(layout);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ContactsEntity entity = dataSet.get(position);
        // A recycled row may still be swiped open from the item it showed before.
        holder.swipeView.close();
        holder.swipeView.setEnabled(type != 1);
        holder.rl_delete.setVisibility(type != 1 ? View.VISIBLE : View.GONE);
        boolean header = showLetter(position);
        holder.tv_letter.setVisibility(header ? View.VISIBLE : View.GONE);
        holder.tv_letter.setText(entity.getFirstLetter());
        bindRow(holder, entity);
        setOnItemClick(holder.ll_item, entity, position);
        holder.rl_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open rows are closed before the listener is told; the position passed on is the
                // one captured when this row was bound.
                closeAllSwipeLayout();
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.delectClickListener(position);
                }
            }
        });
    }

    /** The letter header shows on the first row of the list and where the letter changes. */
    protected boolean showLetter(int position) {
        // The first row always has a header; any other row has one only when its letter differs
        // from the row above, so for A, A, B the headers sit at positions 0 and 2.
        return position == 0 || !String.valueOf(dataSet.get(position).getFirstLetter())
                .equals(dataSet.get(position - 1).getFirstLetter());
    }

    protected void bindRow(ViewHolder holder, ContactsEntity entity) {
        // A contact with a null or empty name shows its number in the name line as well.
        holder.tv_name.setText(entity.getName() != null && entity.getName().length() > 0 ? entity.getName() : entity.getNumber());
        holder.tv_number.setText(entity.getNumber());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeView;
        RelativeLayout rl_delete;
        View ll_item;
        TextView tv_letter, tv_name, tv_number;
        ImageView iv_call;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeView = itemView.findViewById(R.id.contactItem_swipeView);
            rl_delete = itemView.findViewById(R.id.rl_delete);
            ll_item = itemView.findViewById(R.id.ll_item);
            tv_letter = itemView.findViewById(R.id.tv_letter);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            iv_call = itemView.findViewById(R.id.iv_call);
        }
    }
}
