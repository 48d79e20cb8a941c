/*
 * Sorts contacts by their first-letter string in natural String order, putting every entry whose
 * letter is "#" after all the others; two "#" entries compare as equal.
 */
package com.bravolin.contacts.utils;

import com.bravolin.businesslib.model.ContactsEntity;

import java.util.Comparator;

public class PinyinComparator implements Comparator<ContactsEntity> {

    @Override
    public int compare(ContactsEntity first, ContactsEntity second) {

        if (first.getFirstLetter().equals("#") && second.getFirstLetter().equals("#")) {
            return 0;
        }else  if (second.getFirstLetter().equals("#")) {
            return -1;
        }else  if (first.getFirstLetter().equals("#")) {
            return 1;
        }else {
            // Plain lexicographic compareTo, so "A" comes before "B" and any uppercase letter
            // comes before any lowercase one.
            return first.getFirstLetter().compareTo(second.getFirstLetter());
        }
    }
}
