/*
 * Serializable value object for custom command messages between two accounts. It holds a command
 * type, the local and remote uid, and a parameter string that can carry several comma-separated
 * values. Setters return this so calls can be chained, and the static fromJson and toJson convert
 * it with Gson. A new instance reads its local uid from AIMManager's current user info, so that
 * info is needed at construction time.
 */
package com.bravolin.sdk.bean;

import android.text.TextUtils;

import com.bravolin.sdk.AIMManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

public class AIMCustomProtocol implements Serializable
{
    /**
     * “自定义协议消息”的聊天消息类型
     */
    public static final int AIM_MSG_TYPE_CUSTOM_PROTOCOL = 10008;
    // 本端账号
    private String myUid;
    // 对端账号
    private String remoteUid;
    // 命令类型 即数据类型type
    private int mType;
    // 命令参数
    private String mParam;

    public AIMCustomProtocol()
    {
        this.myUid = AIMManager.getInstance().getLocalUserInfo().getUser_uid();
        this.mType = 0;
    }

    public AIMCustomProtocol(int type)
    {
        // Runs the no-argument constructor first, so myUid is filled before the type is set.
        this();
        setType(type);
    }

    public String getMyUid()
    {
        return myUid;
    }

    public AIMCustomProtocol setMyUid(String myUid)
    {
        this.myUid = myUid;
        return this;
    }

    public String getRemoteUid()
    {
        return remoteUid;
    }

    public AIMCustomProtocol setRemoteUid(String remoteUid)
    {
        this.remoteUid = remoteUid;
        return this;
    }

    public int getType()
    {
        return mType;
    }

    public AIMCustomProtocol setType(int type)
    {
        this.mType = type;
        return this;
    }

    public String getParam()
    {
        return mParam;
    }

    public String[] getParams()
    {
        String[] params = null;
        // A null or empty parameter leaves params null, so callers must check for null rather than
        // for an empty array.
        if (!TextUtils.isEmpty(this.mParam))
        {
            // A trailing comma, which setParams always leaves, is cut off before splitting. For
            // example "a,b," gives ["a","b"].
            if (this.mParam.charAt(this.mParam.length() - 1) == ',')
            {
                params = this.mParam.substring(0, this.mParam.length() - 1).split(",");
            }
            else
            {
                params = this.mParam.split(",");
            }
        }
        return params;
    }

    /**
     * 设置参数
     *
     * @param param
     * @return
     */
    public AIMCustomProtocol setParam(String param)
    {
        this.mParam = param;
        return this;
    }

    /**
     * 设置多个参数
     *
     * @param params 各参数以","号作为分隔符拼接
     * @return
     */
    public AIMCustomProtocol setParams(String... params)
    {
        // Each value is followed by a comma, so setParams("a","b") stores "a,b,". With no values,
        // mParam keeps its previous content.
        if (params != null && params.length > 0)
        {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < params.length; i++)
            {
                stringBuilder.append(params[i]);
                stringBuilder.append(",");
            }
            this.mParam = stringBuilder.toString();
        }
        return this;
    }

    /**
     * 从json字符串获取对象
     *
     * @param jsonStr
     * @return
     */
    public static AIMCustomProtocol fromJson(String jsonStr)
    {
        Gson gson = new GsonBuilder().create();
        // Gson uses the no-argument constructor when one exists. The local uid is therefore read
        // from AIMManager here as well, then replaced by any myUid present in the JSON.
        AIMCustomProtocol protocol = gson.fromJson(jsonStr, AIMCustomProtocol.class);
        return protocol;
    }

    /**
     * 获取json字符串
     *
     * @param protocol
     * @return
     */
    public static String toJson(AIMCustomProtocol protocol)
    {
        Gson gson = new GsonBuilder().create();
        // No naming policy is set, so the JSON keys are the declared field names: myUid,
        // remoteUid, mType and mParam.
        String jsonStr = gson.toJson(protocol, AIMCustomProtocol.class);
        return jsonStr;
    }

}
