/*
 * Event with an int id fixed at construction and an optional untyped parameter. Because setParam
 * returns this, new GenEvent(id).setParam(p) chains.
 */
package com.bravolin.businesslib.model;

public class GenEvent {
    private int EventId;
    private Object Param;
    public GenEvent(int id){
        EventId = id;
    }
    public int getEvent(){
        return EventId;
    }
    public GenEvent setParam(Object param){
        this.Param = param;
        return this;
    }
    public Object getParam(){
        return Param;
    }
}
