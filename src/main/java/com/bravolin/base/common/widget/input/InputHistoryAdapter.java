/*
 * Shows each stored history string as one list row: onCreateViewHolder inflates the
 * item_input_history layout into a ViewHolder, and onBindViewHolder reads the string at the row's
 * position from the inherited dataSet, puts it in the row's text view and registers the row for
 * the base adapter's item-click callback with that string and position.
 */
package com.bravolin.base.common.widget.input;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;

/**
 * 输入记录适配器
 */
public class InputHistoryAdapter extends BaseRecyclerAdapter<String, InputHistoryAdapter.ViewHolder> {

    public InputHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateRoot(parent, R.layout.item_input_history));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String entity = dataSet.get(position);
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // always builds this ViewHolder type.
        final ViewHolder vh = (ViewHolder) holder;
        vh.tv_input_history_content.setText(entity);
        setOnItemClick(vh.itemView, entity, position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_input_history_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_input_history_content = itemView.findViewById(R.id.tv_input_history_content);
        }
    }
}
