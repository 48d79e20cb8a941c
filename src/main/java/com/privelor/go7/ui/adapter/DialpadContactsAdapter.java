/*
 * Shows contacts under the dial pad in one of two modes, chosen by numberStr at bind time. With an
 * empty numberStr it is an alphabetical list, with a letter header above the first contact of each
 * letter. With text entered, headers are hidden and every case-insensitive occurrence of numberStr
 * is coloured in the name and number. A contact without a name shows its number in the name slot.
 * setNumberStr switches the mode.
 */
package com.privelor.go7.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.businesslib.model.ContactsEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialpadContactsAdapter extends BaseRecyclerAdapter<ContactsEntity, DialpadContactsAdapter.ViewHolder> {
    private Context mContext;

    public DialpadContactsAdapter(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflateRoot(viewGroup, R.layout.item_dialpad_contacts);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int i) {
        ViewHolder viewHolder = (ViewHolder) recyclerViewHolder;
        ContactsEntity entity = dataSet.get(i);
        if (entity != null) {

            // Empty or null numberStr means list mode; anything else means search mode.
            if (TextUtils.isEmpty(numberStr)) {
                // Shows the header when this row is the first in dataSet whose uppercased first
                // letter has this entry's character code. For rows "Bob" and "Bill" with letter
                // "B" (66), only index 0 gets the "B" header. Entries must keep the same letter
                // together, and getFirstLetter must be non-empty or charAt(0) throws.
                int sectionPos = getPositionForSection(getSectionForPosition(entity));
                if (i == sectionPos) {
                    viewHolder.tv_catalog.setVisibility(View.VISIBLE);
                    viewHolder.tv_log_line.setVisibility(View.VISIBLE);
                    viewHolder.tv_catalog.setText(entity.getFirstLetter());
                } else {
                    viewHolder.tv_catalog.setVisibility(View.GONE);
                    viewHolder.tv_log_line.setVisibility(View.GONE);
                }
                // With no name the number takes the name line, and the number line is hidden and
                // cleared.
                if (TextUtils.isEmpty(entity.getName())) {
                    viewHolder.tv_num.setVisibility(View.GONE);
                    viewHolder.tv_num.setText("");
                    viewHolder.tv_name.setText(entity.getNumber());
                } else {
                    viewHolder.tv_num.setVisibility(View.VISIBLE);
                    viewHolder.tv_num.setText(entity.getNumber());
                    viewHolder.tv_name.setText(entity.getName());
                }
            } else {
                // Headers are hidden in search mode, because matches are not grouped by letter.
                viewHolder.tv_log_line.setVisibility(View.GONE);
                viewHolder.tv_catalog.setVisibility(View.GONE);
                if (TextUtils.isEmpty(entity.getName())) {
                    viewHolder.tv_num.setVisibility(View.GONE);
                    viewHolder.tv_name.setText(highlight(entity.getNumber(), numberStr));
                } else {
                    viewHolder.tv_num.setVisibility(View.VISIBLE);
                    viewHolder.tv_name.setText(highlight(entity.getName(), numberStr));
                    viewHolder.tv_num.setText(highlight(entity.getPhone(), numberStr));
                }
            }
            // The whole contact row reports the entry and its bind-time position.
            setOnItemClick(viewHolder.ll_contact, entity, i);
        }
    }

    /**
     * Returns the character code of the first letter as stored, without changing its case.
     */
    public int getSectionForPosition(ContactsEntity contactsEntity) {
        return contactsEntity.getFirstLetter().charAt(0);
    }

    /**
     * Linear scan that returns the first index whose uppercased first letter matches, or -1. It
     * runs once for each row bound in list mode, so the cost grows with the list size.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = dataSet.get(i).getFirstLetter().toUpperCase();
            int firstChar = sortStr.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;//未匹配到返回-1
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_catalog;
        TextView tv_log_line;
        TextView tv_name;
        TextView tv_num;
        LinearLayout ll_contact;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_catalog = itemView.findViewById(R.id.tv_catalog);
            tv_log_line = itemView.findViewById(R.id.tv_log_line);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_num = itemView.findViewById(R.id.tv_num);
            ll_contact = itemView.findViewById(R.id.ll_contact);
        }
    }

    public int getCount() {
        return dataSet.size();
    }

    /**
     * target is matched as literal text, not as a regular expression. Every match is coloured,
     * whatever its case. For "Anna" and "an", characters 0–2 are coloured.
     */
    public SpannableStringBuilder highlight(String text, String target) {
        // The target must be non-empty: an empty pattern matches with zero width, and
        // SpannableStringBuilder rejects zero-length exclusive spans. Here it is only called when
        // numberStr is non-empty.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        CharacterStyle span = null;
        Pattern pattern = Pattern.compile(Pattern.quote(target), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // 正则表达式匹配忽略大小写
            span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_32A7FE));
            spannable.setSpan(span, matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Starts empty, so the adapter shows the alphabetical list until a number is entered.
     */
    private String numberStr = "";

    public void setNumberStr(String numberStr) {
        // Takes effect at the next bind, so rows already shown keep their old mode until they are
        // refreshed.
        this.numberStr = numberStr;
    }
}
