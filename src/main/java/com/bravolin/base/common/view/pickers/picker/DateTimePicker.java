package com.bravolin.base.common.view.pickers.picker;

/**
 * Shared part of the date pickers: how a chosen date is handed back.
 */
public abstract class DateTimePicker {

    /**
     * Told the chosen date when the picker closes with OK: the year as four digits, the month and
     * day as two digits each ("1990", "05", "07").
     */
    public interface onDismiss {
        void onDismissPicked(String year, String month, String day);
    }
}
