/*
 * Holds one FAQ entry; with no setters or constructor, only deserialization fills its fields.
 */
package com.lordavia.commonapi.entiy;

/**
 * A frequently asked question: its title and the page that answers it (read from JSON).
 */
public class QuestionBean {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
