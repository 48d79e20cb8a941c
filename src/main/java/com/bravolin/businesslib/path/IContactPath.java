/*
 * Route paths for the contacts module's activities and provider. All of them are built on
 * BASE_PATH except ACTIVITY_DIALPAD_CONTACTS, which uses a literal "/famcall_pro2/" prefix.
 */
package com.bravolin.businesslib.path;

public interface IContactPath {
    String BASE_PATH = "/Contacts/";
    String ACTIVITY_CONTACTS_DETAIL = BASE_PATH + "ContactsDetailActivity";
    String ACTIVITY_CONTACTS_EDIT = BASE_PATH + "ContactsEditActivity";
    String ACTIVITY_FAVORITES = BASE_PATH + "FavoritesActivity";
    String ACTIVITY_DIALPAD_CONTACTS = "/famcall_pro2/com.bravolin.famcall2.ui.activity.DialpadContactsActivity";
    String MODEL_CONTACTS = BASE_PATH + "ContactsArouterServiceManager";
}
