/*
 * Binds call-record entities to detail rows that show the start time, a type label and, except for
 * missed calls, the duration. getTypeDesc supplies the label and, being static, needs no adapter
 * instance.
 */
package com.bravolin.callrecord.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.callrecord.R;
import com.bravolin.callrecord.utils.DateUtils;

public class RecentDetailsAdapter extends BaseRecyclerAdapter<CallRecordEntity, RecentDetailsAdapter.ViewHolder> {

    public RecentDetailsAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(inflateRoot(viewGroup, R.layout.item_recentdetails));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final CallRecordEntity entity = dataSet.get(i);
        // A null entry leaves the recycled row's views as the last bind set them. getCallType must
        // be non-null, because intValue is called on it.
        if (entity == null)
            return;
        viewHolder.textViewTime.setText(DateUtils.formatTime3(entity.getStartDate()));
        viewHolder.textViewType.setText(getTypeDesc(entity.getCallType().intValue()));
        // missed calls (3, 5) have no duration to show
        if (3 == entity.getCallType().intValue() || 5 == entity.getCallType().intValue()) {
            // INVISIBLE rather than GONE keeps the view's layout space.
            viewHolder.textViewDes.setVisibility(View.INVISIBLE);
        } else {
            // Set back to VISIBLE because a recycled holder may have hidden it for a missed call.
            viewHolder.textViewDes.setVisibility(View.VISIBLE);
            viewHolder.textViewDes.setText(DateUtils.formateTime(entity.getDuration()));
        }
    }

    public static String getTypeDesc(int callType) {
        // Type 5 shares the Missed label with 3, so forwarded-and-missed calls read as missed
        // here. Any other value, e.g. 0 or 6, gives an empty label.
        String callTypeStr = "";
        if (1 == callType) {
            callTypeStr = "Incoming call";
        } else if (2 == callType) {
            callTypeStr = "Outgoing call";
        } else if (3 == callType || 5 == callType) {
            callTypeStr = "Missed call";
        } else if (4 == callType) {
            callTypeStr = "Forwarded call";
        }
        return callTypeStr;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewTime, textViewType, textViewDes;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTime = itemView.findViewById(R.id.recentdetails_timeView);
            textViewType = itemView.findViewById(R.id.recentdetails_typeView);
            textViewDes = itemView.findViewById(R.id.recentdetails_durationView);
        }
    }
}
