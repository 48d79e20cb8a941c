/*
 * Display-only list adapter for a dialog of text rows, one row per string. It reuses row views
 * through a view holder. It gives the first, last and middle rows different background drawables.
 */
package com.bravolin.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravolin.photopicker.R;

import java.util.ArrayList;

/**
 * 只是用于显示，不可选中
 */

public class PhotoDialogAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<String> lstImageItem;

    /**
     * The list is kept by reference, so outside changes show once the adapter is notified.
     */
    public PhotoDialogAdapter(Context mContext, ArrayList<String> lstImageItem) {
        this.lstImageItem = lstImageItem;
        this.mContext = mContext;
    }

    /**
     * 当前数据源的大小
     */
    @Override
    public int getCount() {
        return lstImageItem.size();
    }

    /**
     * 根据position返回相应的Item
     */
    @Override
    public Object getItem(int position) {
        return lstImageItem.get(position);
    }

    /**
     * 用于生产显示的view
     */
    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {

        ViewHolder holder;
        // 观察convertView随ListView滚动情况
        if (convertView == null) {

            holder = new ViewHolder();
            // Rows are inflated without a parent, and the holder is tagged on the view so that
            // recycled rows skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.__picker_item_dialog, null);
            holder.tv_dialog = (TextView) convertView
                    .findViewById(R.id.tv_dialog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // With three items, row 0 gets the top background, row 1 the middle one and row 2 the
        // bottom one. A single item gets only the top background, because the first branch wins.
        if (position==0){
            holder.tv_dialog.setBackgroundResource(R.drawable.__picker_item_dialog_selector_top);
        }else if (position==getCount()-1) {
            holder.tv_dialog.setBackgroundResource(R.drawable.__picker_item_dialog_selector_bottom);

        } else {
            holder.tv_dialog.setBackgroundResource(R.drawable.__picker_item_dialog_selector);
        }
        holder.tv_dialog.setText(lstImageItem.get(position));
        return convertView;


    }

    @Override
    public long getItemId(int position) {
        // A row's id is just its position.
        return position;
    }

    class ViewHolder {
        TextView tv_dialog;
    }


}
