package com.bravolin.businesslib.model;

/**
 * A ring tone choice (name and sound uri), kept in preferences as an object.
 */
public class RingModel {
    private String name;
    private String uri;
    private boolean choose;

    public RingModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
