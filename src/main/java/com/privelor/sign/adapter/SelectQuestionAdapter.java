/*
 * Lists a fixed array of question strings and draws a question in a highlight colour when its
 * index is in the list given to setSelectQues. setSelectQues must be called before the first
 * getView, because isSelectedItem iterates that list directly.
 */
package com.privelor.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privelor.sign.R;

import java.util.List;

public class SelectQuestionAdapter extends BaseAdapter {

    private String[] questions;
    private Context mContext;

    public SelectQuestionAdapter(String[] questions, Context mContext) {
        this.questions = questions;
        this.mContext = mContext;
    }

    private List<Integer> selectQues;

    public void setSelectQues(List<Integer> selectQues) {
        this.selectQues = selectQues;
    }

    @Override
    public int getCount() {
        return questions.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and convertView is ignored, so a row can never
        // carry over the highlight colour of another position.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_question, null);
        TextView tvQuestion = convertView.findViewById(R.id.tv_select_question);
        tvQuestion.setText(questions[position]);
        if (isSelectedItem(position)) {
            tvQuestion.setTextColor(mContext.getResources().getColor(R.color.__picker_text_120));
        }
        return convertView;
    }

    /**
     * Linear search of the selected indices; each Integer is unboxed for the compare with
     * position. Example: with [0, 2], position 2 gives true and position 1 gives false.
     */
    private boolean isSelectedItem(int position) {
        boolean result = false;
        for (int i = 0; i < selectQues.size(); i++) {
            if (position == selectQues.get(i)) {
                result = true;
                break;
            }
        }
        return result;
    }

}
