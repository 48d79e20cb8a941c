/*
 * Combines a SearchEditText with a RecyclerView of past entries stored per record type in the
 * inputHistory table. The two- and three-argument constructors read the styled attributes before
 * inflating, because initView applies the text size, colour, hint, background and isRecord; the
 * one-argument constructor does neither. When isRecord is true a DAO is created and the type's
 * history loaded; every later database use is guarded by dao != null, so with isRecord false
 * typing and Enter only show the toast. Typing filters the list by substring, tapping a row copies
 * its text into the field, and Enter stores new text and reloads the list.
 */
package com.bravolin.base.common.widget.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bravolin.base.R;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.SearchEditText;
import com.bravolin.base.library.util.DensityUtils;
import com.bravolin.base.library.util.ToastUtils;
import com.bravolin.base.library.util.java.CheckUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class InputHistoryView extends LinearLayout {

    private View view;
    private SearchEditText set_input_history_view;
    private RecyclerView rv_input_history_list;
    private InputHistoryDao dao;
    private InputHistoryAdapter adapter;
    /**
     * Holds the most recent query result that was handed to the adapter through set.
     */
    private List<String> list;
    private float textSize;
    private int textColor;
    private String textHint;
    private Drawable drawable;
    private boolean isRecord;
    private int type;//记录类型

    public InputHistoryView(Context context) {
        super(context);
    }

    public InputHistoryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initView(context);
    }

    public InputHistoryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initView(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputHistoryView);
        // getDimension resolves the attribute to pixels and the default is 20sp converted by
        // DensityUtils, which is why initView applies it with COMPLEX_UNIT_PX.
        textSize = ta.getDimension(R.styleable.InputHistoryView_textSize, DensityUtils.sp2px(20.0F));
        textColor = ta.getColor(R.styleable.InputHistoryView_textColor, Color.parseColor("#66aa6b"));
        textHint = ta.getString(R.styleable.InputHistoryView_textHint);
        drawable = ta.getDrawable(R.styleable.InputHistoryView_drawable);
        // History is recorded unless the layout sets isRecord false; type defaults to 0 and keeps
        // the histories of views with different types apart.
        isRecord = ta.getBoolean(R.styleable.InputHistoryView_isRecord, true);
        type = ta.getInt(R.styleable.InputHistoryView_type, 0);
        // The TypedArray is recycled once all attributes are read; it can't be used after this
        // call.
        ta.recycle();
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout to this LinearLayout, so view refers
        // to this view itself.
        view = LayoutInflater.from(context).inflate(R.layout.layout_input_history, this);
        set_input_history_view = view.findViewById(R.id.set_input_history_view);
        set_input_history_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        set_input_history_view.setTextColor(textColor);
        set_input_history_view.setHint(textHint);
        if (drawable != null) {
            set_input_history_view.setBackground(drawable);
        }
        rv_input_history_list = view.findViewById(R.id.rv_input_history_list);
        rv_input_history_list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new InputHistoryAdapter(context);
        rv_input_history_list.setAdapter(adapter);
        if (isRecord) {
            dao = new InputHistoryDao();
            list = new ArrayList<String>();
            list = dao.quertByType(type);
            // When CheckUtils reports nothing stored for the type, set is skipped and the adapter
            // starts empty.
            if (!CheckUtils.isEmpty(list)) {
                adapter.set(list);
            }
        }

        initListener();
    }

    private void initListener() {
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View v, String entity, int position) {
                // setText fires the text-change subscriber below, which re-filters the list to
                // entries containing the chosen text.
                set_input_history_view.setText(entity);
            }
        });
        // textChanges emits the current text on subscribe; skip(1) drops that first value so the
        // list loaded in initView isn't queried again at once. Empty text reloads the whole
        // history for the type, other text filters by substring, and an empty result hides the
        // list instead of leaving old rows visible.
        RxTextView.textChanges(set_input_history_view).skip(1).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (dao != null) {
                    if (TextUtils.isEmpty(charSequence.toString())) {
                        list = dao.quertByType(type);
                    } else {
                        list = dao.quertByContent(type, charSequence.toString());
                    }
                    if (CheckUtils.isEmpty(list)) {
                        rv_input_history_list.setVisibility(GONE);
                    } else {
                        rv_input_history_list.setVisibility(VISIBLE);
                        adapter.set(list);
                    }
                }
            }
        });

        set_input_history_view.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter acts, so one press doesn't also run on
                // ACTION_UP.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (dao != null) {
                        // check on the trimmed text keeps one row per string and type; after an
                        // insert the full history for the type is reloaded and shown, even if a
                        // filter had hidden the list.
                        if (!dao.check(type, getTextInput())) {
                            dao.insert(type, getTextInput());
                            rv_input_history_list.setVisibility(VISIBLE);
                            adapter.set(dao.quertByType(type));
                        }
                    }
                    ToastUtils.show("输入的内容是：" + getTextInput());
                }
                // Returning false leaves the key event unconsumed, so the EditText's own Enter
                // handling still runs.
                return false;
            }
        });
    }

    public String getTextInput() {
        // Trimming means "  abc " is checked and stored as "abc", while the text-change filter
        // above queries with the untrimmed text.
        return set_input_history_view.getText().toString().trim();
    }
}
