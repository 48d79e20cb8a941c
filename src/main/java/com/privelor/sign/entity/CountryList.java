/*
 * Maps the country XML onto Java objects through XStream annotations. The root holds its country
 * elements directly, with no wrapping list element, and each element's attributes fill the
 * CountryInfo fields of the same name. ref and sortLetter are not attributes, so they stay null
 * unless the XML has child elements of those names or their setters are called.
 */
package com.privelor.sign.entity;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.io.Serializable;
import java.util.List;

/**
 * assets/CountryList.xml read by XStream: a CountryList of country elements.
 */
@XStreamAlias("CountryList")
public class CountryList {

    /**
     * Each country child is appended to list in document order.
     */
    @XStreamImplicit(itemFieldName = "country")
    public List<CountryInfo> list;

    @XStreamAlias("country")
    public static class CountryInfo implements Serializable {
        @XStreamAsAttribute
        private String enName;
        @XStreamAsAttribute
        private String cnName;
        /** ISO 3166 country code, e.g. "CN" */
        @XStreamAsAttribute
        private String code;
        /** international dialling code without "+", e.g. "86" */
        @XStreamAsAttribute
        private String dialingCode;
        /** search text: names and dialling code */
        private String ref;
        private String sortLetter;

        /**
         * Sets only the English name and the dialling code; cnName and code have no setters, so
         * objects built this way keep them null.
         */
        public CountryInfo(String enName, String dialingCode) {
            this.enName = enName;
            this.dialingCode = dialingCode;
        }

        public String getEnName() {
            return enName;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public String getCnName() {
            return cnName;
        }

        public String getCode() {
            return code;
        }

        public String getDialingCode() {
            return dialingCode;
        }

        public void setDialingCode(String dialingCode) {
            this.dialingCode = dialingCode;
        }

        public String getRef() {
            return ref;
        }

        public void setRef(String ref) {
            this.ref = ref;
        }

        public String getSortLetter() {
            return sortLetter;
        }

        public void setSortLetter(String sortLetter) {
            this.sortLetter = sortLetter;
        }
    }
}
