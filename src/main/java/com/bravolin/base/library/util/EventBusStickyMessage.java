/*
 * Carries one public, mutable string, Message, set by the constructor.
 */
package com.bravolin.base.library.util;

public class EventBusStickyMessage {

    public String Message;

    public EventBusStickyMessage(String Message) {
        this.Message = Message;
    }

}
