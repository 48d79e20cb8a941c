/*
 * Binds a list of RingModel items to rows inflated from item_ring, one row per entry in the base
 * adapter's dataSet. Each row shows the model's name and shows the iv_isChose image only when
 * isChoose() is true. It also passes the row's ll_item container, the item and its position to the
 * base adapter's setOnItemClick.
 */
package com.privelor.go7.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.businesslib.model.RingModel;

public class RingAdapter extends BaseRecyclerAdapter<RingModel, RingAdapter.ViewHolder> {


    public RingAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateRoot(parent, R.layout.item_ring));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only this adapter's ViewHolder.
        ViewHolder vh = (ViewHolder) holder;
        RingModel entity = dataSet.get(position);
        if (entity != null) {
            // Both branches set visibility, so a recycled row never keeps the previous item's
            // chosen state; INVISIBLE keeps the image's space in the layout, unlike GONE.
            if(entity.isChoose()){
                vh.iv_isChose.setVisibility(View.VISIBLE);
            }else{
                vh.iv_isChose.setVisibility(View.INVISIBLE);
            }
            vh.tv_ringName.setText(entity.getName());

            setOnItemClick(vh.ll_item, entity, position);
        }
    }


    /**
     * Looks up the three row views once per holder, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_isChose;
        TextView tv_ringName;
        LinearLayout ll_item;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_isChose = itemView.findViewById(R.id.iv_isChose);
            tv_ringName = itemView.findViewById(R.id.tv_ringName);
            ll_item = itemView.findViewById(R.id.ll_item);
        }
    }
}
