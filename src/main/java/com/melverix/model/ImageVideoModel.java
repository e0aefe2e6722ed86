/*
 * Immutable pair of one gallery file's location and its grouping date key. Both values are set
 * once by the constructor and are only read afterwards.
 */
package com.melverix.model;

/** A gallery file's path and the date key ("dd/MM/yyyy") under which it is grouped. */
public class ImageVideoModel {
    private String url;
    private String date;

    public ImageVideoModel(String url, String date) {
        this.url = url;
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }
}
