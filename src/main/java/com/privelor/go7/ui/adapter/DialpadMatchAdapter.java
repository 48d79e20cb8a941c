/*
 * Binds dial-pad match results: each row shows the contact's name and its number, with every
 * occurrence of mKey in the number coloured. Matching is literal and case-sensitive. The whole row
 * and the "more" icon both report clicks through the base adapter with the same entity and
 * position. setKey has to be called with a non-null key before rows bind, because a null key makes
 * Pattern.quote throw.
 */
package com.privelor.go7.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelor.go7.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.businesslib.model.ContactsEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialpadMatchAdapter extends BaseRecyclerAdapter<ContactsEntity, DialpadMatchAdapter.ViewHolder> {

    /**
     * The text typed on the dial pad; it is read on every bind.
     */
    private String mKey;

    public DialpadMatchAdapter(@NonNull Context context) {
        super(context);
    }

    /**
     * Takes effect the next time rows are bound.
     */
    public void setKey(String key) {
        this.mKey = key;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = inflateRoot(viewGroup, R.layout.item_dialpad_match);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder recyclerViewHolder, int i) {
        ViewHolder viewHolder = (ViewHolder) recyclerViewHolder;
        ContactsEntity phoneWapper = dataSet.get(i);
        viewHolder.tv_dialpad_match_name.setText(phoneWapper.getName());
        // The highlight colour comes from R.color.c1.
        SpannableString spannableString = matcherSearchText(ApplicationContext.getColor(R.color.c1), phoneWapper.getNumber(), mKey);
        viewHolder.tv_dialpad_match_number.setText(spannableString);

        setOnItemClick(viewHolder.iv_dialpad_match_more, phoneWapper, i);
        setOnItemClick(viewHolder.ll_dialpad_match_view, phoneWapper, i);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_dialpad_match_view;
        private TextView tv_dialpad_match_name;
        private TextView tv_dialpad_match_number;
        private ImageView iv_dialpad_match_more;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ll_dialpad_match_view = itemView.findViewById(R.id.ll_dialpad_match_view);
            tv_dialpad_match_name = itemView.findViewById(R.id.tv_dialpad_match_name);
            tv_dialpad_match_number = itemView.findViewById(R.id.tv_dialpad_match_number);
            iv_dialpad_match_more = itemView.findViewById(R.id.iv_dialpad_match_more);
        }
    }

    /**
     * Unlike DialpadContactsAdapter.highlight, no CASE_INSENSITIVE flag is used here. For key "23"
     * and number "123234", characters 1–3 and 3–5 are coloured.
     */
    private SpannableString matcherSearchText(int color, String text, String keyword) {
        SpannableString ss = new SpannableString(text);
        String searchStr = Pattern.quote(keyword);
        // The keyword is quoted before it is compiled, so every + or * in it, leading or not,
        // matches the literal text.
        Pattern pattern = Pattern.compile(searchStr);
        Matcher matcher = pattern.matcher(ss);
        // Each search resumes after the end of the previous match, so overlapping hits are not all
        // coloured: key "11" in "111" colours only 0–2.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ss.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

}
