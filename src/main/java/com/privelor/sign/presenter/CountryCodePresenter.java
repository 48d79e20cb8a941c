/*
 * Loads the country table from the CountryList.xml asset with XStream once, at construction,
 * normalises each entry, and answers searches over that in-memory list. find reports its result
 * through EventBus as a CountrySearchResultEntity. findByCode and findByDialingCode return an
 * entry and remember it in one field, which getCountryInfo also reads, so the two lookups share a
 * single last-found value.
 */
package com.privelor.sign.presenter;

import android.text.TextUtils;

import com.privelor.sign.R;
import com.privelor.sign.entity.CountryList;
import com.privelor.sign.entity.CountryList.CountryInfo;
import com.privelor.sign.entity.CountrySearchResultEntity;
import com.bravolin.base.library.base.BaseActivity;
import com.bravolin.base.library.core.ApplicationContext;
import com.bravolin.base.library.util.java.CheckUtils;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CountryCodePresenter {
    private BaseActivity activity;
    private InputStream inputStream = null;
    /**
     * Replaced by the parsed list in init; find posts this same list when the keyword is empty.
     */
    private List<CountryInfo> dataSet = new ArrayList<>();
    /**
     * Reused by every find call and cleared at its start, so a list posted earlier is the same
     * object the next search empties and refills.
     */
    private List<CountryInfo> searchList = new ArrayList<>();
    private XStream xStream = new XStream();
    private CountryInfo countryInfo;

    public CountryCodePresenter() {
        init();
    }

    private void init() {
        try {
            inputStream = ApplicationContext.getContext().getResources().getAssets().open("CountryList.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        xStream.processAnnotations(CountryList.class);
        try {
            // The stream is closed in finally whether or not parsing succeeds.
            dataSet = ((CountryList) xStream.fromXML(inputStream)).list;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        for (CountryInfo info : dataSet) {
            // Rewrites each English name with a capital first letter and a lowercase rest, e.g.
            // "UNITED STATES" becomes "United states".
            String head = info.getEnName().substring(0, 1);
            String end = info.getEnName().substring(1);
            info.setEnName(head.toUpperCase() + end.toLowerCase());
            info.setDialingCode(info.getDialingCode());
            // ref joins the English name, dialing code and Chinese name, so one substring test in
            // find can match any of them.
            info.setRef(info.getEnName() + info.getDialingCode() + info.getCnName());
            String pinyin = info.getEnName().substring(0, 1).toUpperCase();
            // Entries whose name does not start with a letter from A to Z are grouped under "#".
            if (pinyin.matches("[A-Z]")) {
                info.setSortLetter(pinyin.toUpperCase());
            } else {
                info.setSortLetter("#");
            }
        }
    }


    /**
     * 按关键字检索国家信息
     *
     * @param keyword 关键字
     */
    public void find(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            EventBus.getDefault().post(new CountrySearchResultEntity(keyword, dataSet));
            return;
        }
        searchList.clear();
        for (CountryInfo info : dataSet) {
            // ref is lowercased but the keyword is not, so a keyword with capitals such as "Chi"
            // never matches, while "chi" can.
            if (info.getRef().toLowerCase().contains(keyword)) {
                searchList.add(info);
            }
        }
        // No match posts a null list rather than an empty one, so subscribers must handle null.
        if (CheckUtils.isEmpty(searchList)) {
            EventBus.getDefault().post(new CountrySearchResultEntity(keyword, null));
        } else {
            EventBus.getDefault().post(new CountrySearchResultEntity(keyword, searchList));
        }
    }

    /**
     * 按国家地区码查找国家信息
     *
     * @param code 国家地区码
     * @return 国家信息，如果未找到，返回上一次找到的国家信息（可能为null）
     */
    public CountryInfo findByCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        for (CountryInfo info : dataSet) {
            // The loop does not stop at a match, so the last matching entry wins; with no match,
            // the result of the previous successful lookup of either kind is returned.
            if (TextUtils.equals(info.getCode().toLowerCase(), code.toLowerCase())) {
                countryInfo = info;
            }
        }
        return countryInfo;
    }

    /**
     * 按国家拨号码查找国家信息
     *
     * @param dialingCode 国家拨号码
     * @return 国家信息，如果未找到，返回上一次找到的国家信息（可能为null）
     */
    public CountryInfo findByDialingCode(String dialingCode) {
        if (TextUtils.isEmpty(dialingCode)) {
            // Empty input returns null and leaves the remembered entry as it was.
            return null;
        }
        for (CountryInfo info : dataSet) {
            if (TextUtils.equals(info.getDialingCode().toLowerCase(), dialingCode.toLowerCase())) {
                countryInfo = info;
            }
        }
        return countryInfo;
    }

    public CountryInfo getCountryInfo() {
        // Until a lookup has succeeded, each call builds a new CountryInfo from the default
        // country string resources.
        return countryInfo == null ? new CountryInfo(ApplicationContext.getString(R.string.default_country), ApplicationContext.getString(R.string.default_country_code)) : countryInfo;
    }
}
