/*
 * Abstract base carrying an item's identity, title, position data and url for subclasses. The id
 * starts at -1 until setId is called. index and count have setters but no getters here, so only
 * subclasses can read them.
 */
package com.bridetra.alone.ssp.ads;

public abstract class ItemBase {
    protected int id;
    protected String title;
    protected int index;
    protected int count;
    protected String url;

    public ItemBase() {
        super();
        this.id = -1;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String value) {
        this.url = value;
    }
}
