/*
 * Holds three server strings, link, status and hash, which Gson fills by field name because the
 * class has no constructor or setters.
 */
package com.zalrotro.schoolboy.model;

public class SBRef {
    private String link;
    private String status;
    private String hash;

    public String getHash() {
        return hash;
    }

    public String getLink() {
        return link;
    }

    public String getStatus() {
        return status;
    }
}
