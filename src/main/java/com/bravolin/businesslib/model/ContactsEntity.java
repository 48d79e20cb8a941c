/*
 * Carries one contact's fields between the code that reads them and the code that shows them. It
 * has only a no-argument constructor plus a getter and setter per field, with no checks and no
 * derived values.
 */
package com.bravolin.businesslib.model;

import android.graphics.Bitmap;

/**
 * One contact as read from the system contacts provider (not stored by the app): id is the raw
 * contact id, contactId the aggregated contact id, phone the number's digits only.
 */
public class ContactsEntity {
    /**
     * Boxed fields stay null until set, so readers must handle null rather than expect 0.
     */
    private Long id;
    /**
     * contactId is an Integer while id and photoId are Long, so an aggregated id beyond the int
     * range cannot be held here.
     */
    private Integer contactId;
    private Long photoId;
    private String name;
    private String number;
    private String phone;
    private String note;
    private String firstLetter;
    private String spellname;
    /**
     * Holds the decoded image itself, so its pixel memory stays in use for as long as this object
     * is reachable; photoId keeps the id separately.
     */
    private Bitmap photoBitmap;

    public ContactsEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getSpellname() {
        return spellname;
    }

    public void setSpellname(String spellname) {
        this.spellname = spellname;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }
}
