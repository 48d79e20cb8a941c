package com.bravolin.base.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters. It holds the rows (dataSet, the very list given to set) and reports a
 * click on a row's view, bound with setOnItemClick, to the OnItemClickListener.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> dataSet = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    /**
     * Rows inflate with their parent's context, so the given one is not kept.
     */
    public BaseRecyclerAdapter(Context context) {
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, T data, int position);
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shows the given rows; the adapter keeps the list itself, not a copy.
     */
    public void set(List<T> list) {
        this.dataSet = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataSet == null ? 0 : dataSet.size();
    }

    protected View inflateRoot(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * A click on the view reports this row's data and position to the listener, if one is set.
     */
    protected void setOnItemClick(final View view, final T data, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, data, position);
                }
            }
        });
    }
}
