package com.bravolin.businesslib.interfere;

import android.content.Context;
import android.graphics.Bitmap;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.bravolin.businesslib.model.ContactsEntity;

import java.util.List;

/**
 * ARouter provider for contacts. Contact ids are passed as a String to isExistenceForContacts but
 * as a long to deleteContact, so callers must convert between the two.
 */
public interface ContactsArouterService extends IProvider {
    /**
     * 得到所有联系人
     *
     * @param mContext
     * @return
     */
    List<ContactsEntity> getAllContacts(Context mContext);

    /**
     * 得到所有用户表联系人
     *
     * @param mContext
     * @return
     */
    List<ContactsEntity> getKeepedContacts(Context mContext);

    /**
     * 查询联系人和手机对应的联系人
     *
     * @param number
     * @return 之前用过则返回该联系人
     */
    ContactsEntity getContactForNumber(Context mContext, String number);

    /**
     * 查询联系人的名字
     *
     * @param number
     * @return
     */
    String getContactNameForNumber(Context mContext, String number);

    /**
     * 头像用该函数
     *
     * @param context
     * @param contactNumber
     * @return
     */
    Bitmap getImagesByPhone(Context context, String contactNumber);

    /**
     * 插入一个联系人
     *
     * @param contactsEntity
     * @return id 主键id
     */
    int addContact(Context mContext, ContactsEntity contactsEntity);

    /**
     * 插入多个联系人
     *
     * @param contactsEntities
     * @return id 主键id
     */
    int addContacts(Context mContext, List<ContactsEntity> contactsEntities);

    /**
     * 根据id查询联系人是否存在
     */
    boolean isExistenceForContacts(Context mContext, String contactId);

    /**
     * 更新联系人
     */
    int updateContacts(Context mContext, ContactsEntity contactsEntity);

    /**
     * 删除联系人
     */
    int deleteContact(Context mContext, long contactId);
}
