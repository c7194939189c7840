/*
 * Common JSON reply fields, code and message, which Gson fills. UrlData is the shared {url}
 * payload that subclasses use as their data.
 */
package com.dorsaza.eproject.bean;

public class NETData {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class UrlData {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
