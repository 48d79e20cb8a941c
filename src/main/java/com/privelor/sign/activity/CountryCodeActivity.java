/*
 * Lets the user choose a country or region and returns it, with its dialing code, to the caller as
 * an activity result. The presenter's find runs once with no keyword when the view is built and
 * again with the lowercased text on each edit. The list is filled when a CountrySearchResultEntity
 * event arrives: a non-empty result goes to the adapter along with its keyword, and an empty one
 * shows a no-result text instead. Touching a side-bar letter scrolls to that letter's section, and
 * tapping an item sets RESULT_OK and finishes.
 */
package com.privelor.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aries.ui.view.title.TitleBarView;
import com.privelor.sign.R;
import com.privelor.sign.adapter.CountryCodeAdapter;
import com.privelor.sign.entity.CountryList;
import com.privelor.sign.entity.CountrySearchResultEntity;
import com.privelor.sign.presenter.CountryCodePresenter;
import com.bravolin.base.common.activity.BaseTitleActivity;
import com.bravolin.base.common.adapter.BaseRecyclerAdapter;
import com.bravolin.base.common.widget.SideBar;
import com.bravolin.base.library.util.java.CheckUtils;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择国籍/区域
 */
@Route(path = "/Sign/com.privelor.sign.activity.CountryCodeActivity")
public class CountryCodeActivity extends BaseTitleActivity {


    private EditText set_country_code_input;
    private RecyclerView rv_country_code_list;
    private SideBar sb_country_code_bar;
    private TextView tv_country_code_show_letter;
    private CountryCodeAdapter adapter;
    private CountryCodePresenter presenter;
    private TextView tv_search_no_result;


    @Override
    public int getContentLayout() {
        return R.layout.activity_country_code;
    }


    @Override
    protected void initData(Intent intent, Bundle savedInstanceState) {
        super.initData(intent, savedInstanceState);
        // initView and the text-change listener both call find on this presenter.
        presenter = new CountryCodePresenter();
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        set_country_code_input = findViewById(R.id.set_country_code_input);
        rv_country_code_list = findViewById(R.id.rv_country_code_list);
        sb_country_code_bar = findViewById(R.id.sb_country_code_bar);
        tv_country_code_show_letter = findViewById(R.id.tv_country_code_show_letter);
        tv_search_no_result = findViewById(R.id.tv_search_no_result);

        rv_country_code_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapter = new CountryCodeAdapter(this);
        rv_country_code_list.setAdapter(adapter);
        // The first search runs with no keyword.
        presenter.find(null);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // RxBinding's textChanges emits the current text as soon as it is subscribed. skip(1)
        // drops that first value, so only real edits trigger a new search, each lowercased.
        RxTextView.textChanges(set_country_code_input)
                .skip(1)
                .subscribe(new Consumer<CharSequence>() {
                    @Override
                    public void accept(CharSequence charSequence) throws Exception {
                        presenter.find(charSequence.toString().toLowerCase());
                    }
                });

        // The side bar shows the touched letter in the overlay text view.
        sb_country_code_bar.setTextView(tv_country_code_show_letter);
        sb_country_code_bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                tv_country_code_show_letter.setText(s);
            }
        });

        // The result holds the whole serializable country record and also its English name and
        // dialing code under separate keys.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<CountryList.CountryInfo>() {
            @Override
            public void onItemClick(View itemView, CountryList.CountryInfo data, int position) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("country_code_data", data);
                bundle.putString("en_name", data.getEnName());
                bundle.putString("country_code", data.getDialingCode());
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });


        // The first character of the touched letter is mapped to the adapter position that starts
        // its section. -1 means no such section, and the list is not scrolled.
        sb_country_code_bar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                int pos = adapter.getPositionForSection(s.charAt(0));
                if (pos != -1) {
                    rv_country_code_list.scrollToPosition(pos);
                }
            }
        });

    }

    @Override
    public void setTitleBar(TitleBarView titleBarView) {
        titleBarView.setTitleMainText(R.string.sign_region);
    }


    @Override
    public boolean isEventBusEnable() {
        return true;
    }


    /**
     * A sticky subscription on the main thread. An empty result only swaps visibility, so the
     * adapter keeps its previous items. Otherwise the keyword is passed to the adapter before the
     * items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleEventMessage(Object obj) {
        if (obj instanceof CountrySearchResultEntity) {
            CountrySearchResultEntity entity = (CountrySearchResultEntity) obj;
            if (CheckUtils.isEmpty(entity.getList())) {
                tv_search_no_result.setVisibility(View.VISIBLE);
                rv_country_code_list.setVisibility(View.GONE);
            } else {
                adapter.setKey(entity.getKeyword());
                adapter.set(entity.getList());
                rv_country_code_list.setVisibility(View.VISIBLE);
                tv_search_no_result.setVisibility(View.GONE);
            }
        }
    }
}
