/*
 * Holds a keyword together with a list of CountryList.CountryInfo entries, both set once by the
 * constructor and exposed only through getters.
 */
package com.privelor.sign.entity;

import java.util.List;

public class CountrySearchResultEntity {
    private String keyword;

    public List<CountryList.CountryInfo> getList() {
        return list;
    }

    private List<CountryList.CountryInfo> list;

    public CountrySearchResultEntity(String keyword, List<CountryList.CountryInfo> list) {
        this.keyword = keyword;
        this.list = list;
    }

    public String getKeyword() {
        return keyword;
    }
}
