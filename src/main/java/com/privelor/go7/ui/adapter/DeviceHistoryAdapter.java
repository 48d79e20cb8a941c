/*
 * Lists device history entries, one row per RespHistory, each showing its phoneModel. The only
 * view this adapter wires to the base adapter's item click is the delete label, which reports the
 * entry and the position it had when the row was bound.
 */
package com.privelor.go7.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privelor.go7.R;
import com.privelor.go7.entity.RespHistory;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;

public class DeviceHistoryAdapter extends BaseRecyclerAdapter<RespHistory, DeviceHistoryAdapter.ViewHolder> {

    public DeviceHistoryAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflateRoot(viewGroup, R.layout.item_device_history);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int i) {
        // dataSet belongs to the base adapter; i comes from RecyclerView and is in range for it.
        RespHistory respHistory = dataSet.get(i);
        ViewHolder viewHolder = (ViewHolder) recyclerViewHolder;
        viewHolder.tv_device_model.setText(respHistory.phoneModel);
        setOnItemClick(viewHolder.tv_delect_record, respHistory, i);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_device_model;
        private TextView tv_delect_record;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_device_model = itemView.findViewById(R.id.tv_device_model);
            tv_delect_record = itemView.findViewById(R.id.tv_delect_record);
        }
    }
}
