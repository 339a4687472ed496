/*
 * Holds four string fields of one reply block. Each is set and returned as is, with no checks or
 * defaults, so each reads null until its setter runs.
 */
package com.ralrovik.ums.utils.transport.sns.model;

/**
 * Description block of an upload reply.
 */
public class Descraption {

    private String id;
    private String title;
    private String description;
    /**
     * Plain string, and nothing here checks its form.
     */
    private String source;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
