/*
 * Exposes contact operations as an ARouter service so other modules can reach contact storage by
 * route path instead of by class. Each method passes its Context and arguments to the
 * ContactsDaoManager singleton and returns that result unchanged. Only addContact does anything of
 * its own, which is logging the id it returns.
 */
package com.bravolin.contacts.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bravolin.businesslib.interfere.ContactsArouterService;
import com.bravolin.businesslib.model.ContactsEntity;

import java.util.List;

/**
 * Lookups by this path string resolve to this class, and the string is not checked at compile
 * time, so renaming it breaks callers silently.
 */
@Route(path = "/Contacts/ContactsArouterServiceManager", name = "ContactsArouterService")
public class ContactsArouterServiceManager implements ContactsArouterService {
    private String TAG = "ContactsArouterServiceManager";

    @Override
    public void init(Context context) {

    }

    @Override
    public int addContact(Context context, ContactsEntity contactsEntity) {
        // The DAO's int result is treated as the new contact id and is returned exactly as
        // received.
        int id = ContactsDaoManager.getInstance().insertConstacts(context, contactsEntity);
        Log.i(TAG, "ContactId=" + id);
        return id;
    }

    @Override
    public int addContacts(Context context, List<ContactsEntity> contactsEntityList) {
        return ContactsDaoManager.getInstance().insertContacts(context, contactsEntityList);
    }

    @Override
    public int deleteContact(Context context, long contactId) {
        return ContactsDaoManager.getInstance().deleteContact(context, contactId);
    }

    @Override
    public int updateContacts(Context context, ContactsEntity contactsEntity) {
        return ContactsDaoManager.getInstance().updateContact(context, contactsEntity);
    }

    @Override
    public ContactsEntity getContactForNumber(Context context, String number) {
        return ContactsDaoManager.getInstance().getContactForPhone(context, number);
    }

    @Override
    public String getContactNameForNumber(Context context, String number) {
        return ContactsDaoManager.getInstance().getContactNameFromPhone(context, number);
    }

    @Override
    public Bitmap getImagesByPhone(Context context, String phoneNumber) {
        return ContactsDaoManager.getInstance().getImagesByPhone(context, phoneNumber);
    }

    @Override
    public List<ContactsEntity> getAllContacts(Context context) {
        // All contacts come from getSystemContactInfos, the same call AddFavoritesActivity uses to
        // fill its list.
        return ContactsDaoManager.getInstance().getSystemContactInfos(context);
    }

    @Override
    public boolean isExistenceForContacts(Context context, String number) {
        return ContactsDaoManager.getInstance().isExistenceForContacts(context, number);
    }

    @Override
    public List<ContactsEntity> getKeepedContacts(Context context) {
        return ContactsDaoManager.getInstance().getKeepedContacts(context);
    }
}
