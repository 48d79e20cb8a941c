/*
 * Holds a type code plus optional values: an int, an object and a string. The string can also
 * store a list as comma-joined text; setParams writes that form and getParams reads it back.
 */
package com.bravolin.base.common.holder;

import android.text.TextUtils;

public class HolderEntity {
    private int type;
    private String mParam;
    private int iParam;
    private Object object;

    public HolderEntity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIParam() {
        return iParam;
    }

    public HolderEntity setIParam(int iParam) {
        this.iParam = iParam;
        return this;
    }

    public String getParam() {
        return mParam;
    }

    /**
     * Removes one trailing comma and then splits on commas. Example: setParams("a","b") stores
     * "a,b,", which returns {"a","b"}. A null or empty string returns null.
     */
    public String[] getParams() {
        if(!TextUtils.isEmpty(mParam)){
            if (mParam.charAt(mParam.length() - 1) == ',') {
                return mParam.substring(0, mParam.length() - 1).split(",");
            } else {
                return mParam.split(",");
            }
        }
        return null;
    }

    public HolderEntity setParam(String mParam) {
        this.mParam = mParam;
        return this;
    }

    /**
     * Adds a comma after every element, trailing one included, and replaces mParam. A null or
     * empty argument leaves the current value unchanged.
     */
    public HolderEntity setParams(String... param) {
        if (param != null && param.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < param.length; i++) {
                stringBuilder.append(param[i]);
                stringBuilder.append(",");
            }
            mParam = stringBuilder.toString();
        }
        return this;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
