/*
 * Adds one method to AppCompatEditText. It installs an input filter that strips supplementary code
 * points, other-symbol characters and lone surrogates from typed or pasted text. The filter is
 * appended to the given EditText's existing filters and leaves them in place.
 */
package com.privelor.sign.util;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that can refuse emoji and other symbol characters (security questions and answers are
 * plain text).
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 禁止输入表情: type 1 drops emoji and other symbol characters from what is typed or pasted.
     */
    public void setEditTextInhibitInputSpaChat(EditText editText, int type) {
        // Any type other than 1 leaves the field's filters unchanged.
        if (type != 1) {
            return;
        }
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean changed = false;
                // Walks by code point, not by char, so a surrogate pair is judged as one
                // character. For example, a source of "a", then an emoji outside the basic plane,
                // then "b" gives "ab".
                for (int i = start; i < end; ) {
                    int cp = Character.codePointAt(source, i);
                    int t = Character.getType(cp);
                    if (Character.isSupplementaryCodePoint(cp) || t == Character.OTHER_SYMBOL || t == Character.SURROGATE) {
                        changed = true;
                    } else {
                        kept.appendCodePoint(cp);
                    }
                    i += Character.charCount(cp);
                }
                // Returning null accepts the source as it is. A changed result is plain text, so
                // any spans on the pasted text are lost.
                return changed ? kept.toString() : null;
            }
        };
        // Acts on the editText argument, not on this view. Copying into an array one longer keeps
        // every earlier filter, and those run before this one.
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }
}
