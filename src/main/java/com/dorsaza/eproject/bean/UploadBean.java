/*
 * Upload reply holding NETData's code and message, plus data carrying a URL.
 */
package com.dorsaza.eproject.bean;

public class UploadBean extends NETData {

    private UrlData data;

    public UrlData getData() {
        return data;
    }
}
