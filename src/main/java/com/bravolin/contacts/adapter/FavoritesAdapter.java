/*
 * Reuses the contact rows without letter headers and makes a call button visible on each row. Its
 * constructor routes the parent's delete button to deleteListener, and the call button hands the
 * row's number and position to onCallListener.
 */
package com.bravolin.contacts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravolin.businesslib.model.ContactsEntity;

/**
 * Favourite contacts: a call button on each row, and rows that swipe open to "remove".
 */
public class FavoritesAdapter extends ContactsAdapter {
    private OnDeleteListener deleteListener;
    private OnCallListener onCallListener;

    public interface OnDeleteListener {
        void deleteOnClick(int position);
    }

    public interface OnCallListener {
        void callClick(String number, int position);
    }

    public FavoritesAdapter(Context context) {
        super(context);
        // The forwarder reads deleteListener at click time, so that listener may be set after
        // construction; calling setOnDeleteClickListener on this adapter later would replace the
        // forwarder.
        super.setOnDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void delectClickListener(int position) {
                if (deleteListener != null) {
                    deleteListener.deleteOnClick(position);
                }
            }
        });
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setOnCallListener(OnCallListener listener) {
        this.onCallListener = listener;
    }

    @Override
    protected boolean showLetter(int position) {
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The parent binds the row first, then the call button is set up on top of it.
        super.onBindViewHolder(viewHolder, position);
        ViewHolder holder = (ViewHolder) viewHolder;
        final ContactsEntity entity = dataSet.get(position);
        holder.iv_call.setVisibility(View.VISIBLE);
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCallListener != null) {
                    // Number and position are the ones captured when the row was bound.
                    onCallListener.callClick(entity.getNumber(), position);
                }
            }
        });
    }
}
