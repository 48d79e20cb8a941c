/*
 * Shows a grid of feedback images in which each ImageModel is one of two things. If getAddImage is
 * non-zero, it is an "add" tile that draws that resource and has no delete icon. Otherwise it is a
 * photo loaded by Glide from its file path, with a delete icon. The delete icon reports
 * onCleanItem(position), and a tap reports onItemClick with 0 for the add tile or 1 for a photo.
 * The list is held by reference, and neither setList nor the listeners change it, so removing an
 * item and refreshing the grid are up to the caller.
 */
package com.privelor.go7.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privelor.go7.R;
import com.privelor.go7.entity.ImageModel;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    /**
     * The constructor replaces this initial list, and a null list there makes getItemCount throw.
     */
    private List<ImageModel> list = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * 条目点击事件
     */
    protected OnItemClickListener mItemClickListener;

    /*删除图片的点击事件*/
    private OnCleanItemListener mCleanItemListener;

    public GridImageAdapter(Context context, List<ImageModel> list) {
        this.list = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setonCleanItemListener(OnCleanItemListener cleanItemListener) {
        this.mCleanItemListener = cleanItemListener;
    }

    public void setList(List<ImageModel> list) {
        // Does not notify RecyclerView; the caller has to refresh the adapter after swapping the
        // list.
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_feedback_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        if (list.size() > 0) {
            // 是否为添加图片的按钮
            if (list.get(position).getAddImage() != 0) {
                viewHolder.iv_del.setVisibility(View.GONE);
                // 图标
                viewHolder.mImg.setImageResource(list.get(position).getAddImage());
            } else {
                viewHolder.iv_del.setVisibility(View.VISIBLE);
                Glide.with(context).load(Uri.fromFile(new File(list.get(position).getImagePath()))).into(viewHolder.mImg);
            }

            // Both listeners are set again on every bind and read the position at click time, so
            // they stay correct after items move. They skip NO_POSITION (-1), which a holder
            // reports once its item has been removed.
            viewHolder.iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        if (mCleanItemListener != null) {
                            mCleanItemListener.onCleanItem(adapterPosition);
                        }
                    }
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int adapterPosition = viewHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION && mItemClickListener != null) {
                        // The second argument tells the listener which kind of tile was tapped: 0
                        // for the add tile, 1 for a photo.
                        if (list.get(adapterPosition).getAddImage() != 0) {
                            mItemClickListener.onItemClick(adapterPosition, 0, v);
                        } else {
                            mItemClickListener.onItemClick(adapterPosition, 1, v);
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is given its own view type, so a holder is only reused for the same
        // position.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView iv_del;

        public ViewHolder(View view) {
            super(view);
            mImg = view.findViewById(R.id.fiv);
            iv_del = view.findViewById(R.id.iv_del);
        }
    }

    /**
     * Called when a photo's delete icon is tapped; the adapter does not remove the item itself.
     */
    public interface OnCleanItemListener {
        void onCleanItem(int adapterPosition);
    }

    public interface OnItemClickListener {
        /**
         * v is 0 for the add tile and 1 for a photo; mView is the tapped item view.
         */
        void onItemClick(int position, int v, View mView);
    }
}
