/*
 * Shows a list of country entries, each row with its English name and its dialing code written
 * with a leading "+". A row shows its sort letter as a header only when it is the first row of
 * that letter's group. When a search key is set, every occurrence of the key in the name and in
 * the code is drawn in colour. Section indices are the character values of the sort letters. A key
 * passed to setKey is used from the next bind on, and this class does not ask for a redraw itself.
 */
package com.privelor.sign.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privelor.sign.R;
import com.privelor.sign.entity.CountryList;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.library.core.ApplicationContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountryCodeAdapter extends BaseRecyclerAdapter<CountryList.CountryInfo, CountryCodeAdapter.ViewHolder> implements
        SectionIndexer {

    /**
     * Current search key; null or empty means rows are bound as plain text with no highlighting.
     */
    private String mKey;

    public CountryCodeAdapter(Context mContext) {
        super(mContext);
    }

    public void setKey(String key) {
        mKey = key;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflateRoot(parent, R.layout.item_country_code));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        CountryList.CountryInfo countryInfo = dataSet.get(position);
        // A row is the first of its group when the first position found for its section is its
        // own. Example with upper-case letters A, A, B: position 1 gives section 65, whose first
        // position is 0, so its header is hidden; position 2 gives 66, first found at 2, so its
        // header is shown.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tv_country_code_letter.setVisibility(View.VISIBLE);
            viewHolder.tv_country_code_letter.setText(countryInfo.getSortLetter());
        } else {
            viewHolder.tv_country_code_letter.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats both null and "" as no key.
        if (TextUtils.isEmpty(mKey)) {
            viewHolder.tv_country_code_name.setText(countryInfo.getEnName());
            viewHolder.tv_country_code_number.setText(String.format("+%s", countryInfo.getDialingCode()));
        } else {
            SpannableString spannableString = matcherSearchText(countryInfo.getEnName(), mKey);
            viewHolder.tv_country_code_name.setText(spannableString);
            // The "+" is added before matching, so a key that contains "+" can also match the
            // prefix.
            SpannableString spannableString2 = matcherSearchText(String.format("+%s", countryInfo.getDialingCode()), mKey);
            viewHolder.tv_country_code_number.setText(spannableString2);
        }
        setOnItemClick(viewHolder.itemView, countryInfo, position);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that returns the first index whose upper-cased sort letter equals the
        // section, or -1 when none does. Each bind calls it, so each bind costs O(n), and an empty
        // sort letter makes charAt throw.
        for (int i = 0; i < dataSet.size(); i++) {
            String sortStr = dataSet.get(i).getSortLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the sort letter's first character as an int, for example 'B' becomes 66.
        return dataSet.get(position).getSortLetter().charAt(0);
    }

    /**
     * Finds the keyword in a lower-cased copy of the text and puts the spans on the original text
     * at the same indices. Example: text "China" with key "ch" matches 0 to 2 in "china", so "Ch"
     * is coloured. The indices only line up while lower-casing keeps the string's length.
     */
    private SpannableString matcherSearchText(String text, String keyword) {
        SpannableString ss = new SpannableString(text);
        SpannableString ssLowerCase = new SpannableString(text.toLowerCase());
        // the keyword is matched literally
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(ssLowerCase);
        // Every non-overlapping match gets its own span. EXCLUSIVE_EXCLUSIVE keeps the span from
        // growing if text is inserted at either end.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ss.setSpan(new ForegroundColorSpan(ApplicationContext.getColor(R.color.c1)), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Holds the three TextViews, looked up once when each row view is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_country_code_letter;
        private TextView tv_country_code_name;
        private TextView tv_country_code_number;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_country_code_letter = itemView.findViewById(R.id.tv_country_code_letter);
            tv_country_code_name = itemView.findViewById(R.id.tv_country_code_name);
            tv_country_code_number = itemView.findViewById(R.id.tv_country_code_number);
        }
    }

}
