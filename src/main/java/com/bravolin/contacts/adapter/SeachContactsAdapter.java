/*
 * Shows contacts as plain rows with the search text marked. bindRow lets the parent fill the name
 * and the number, then wraps each in a coloured span at the first case-insensitive match of
 * numberStr.
 */
package com.bravolin.contacts.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.bravolin.businesslib.model.ContactsEntity;
import com.bravolin.contacts.R;

/**
 * Search results: the contact rows without letter headers, the typed text highlighted in the name
 * or the number.
 */
public class SeachContactsAdapter extends ContactsAdapter {
    private String numberStr = "";

    public interface OnDeleteClickListener extends ContactsAdapter.OnDeleteClickListener {
    }

    public SeachContactsAdapter(Context context) {
        super(context);
    }

    public void setNumberStr(String numberStr) {
        // Null becomes "", so numberStr is never null and an empty value turns highlighting off.
        this.numberStr = numberStr == null ? "" : numberStr;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        super.setOnDeleteClickListener(listener);
    }

    @Override
    protected boolean showLetter(int position) {
        return false;
    }

    @Override
    protected void bindRow(ViewHolder holder, ContactsEntity entity) {
        super.bindRow(holder, entity);
        // Reads the text the parent set, so a nameless contact's number, shown in the name line,
        // is marked too.
        holder.tv_name.setText(highlight(holder.tv_name.getText().toString()));
        holder.tv_number.setText(highlight(entity.getNumber()));
    }

    private CharSequence highlight(String text) {
        if (text == null || numberStr.length() == 0) {
            return text;
        }
        // Example: text "Anna" and search "nn" give start 1, so characters 1 to 3 are coloured;
        // only the first match is marked.
        int start = text.toUpperCase().indexOf(numberStr.toUpperCase());
        if (start < 0) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_32A7FE)),
                start, start + numberStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
