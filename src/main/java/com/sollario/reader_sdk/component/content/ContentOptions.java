/*
 * Plain field holder for the content manager; pageType and pageId select a stored page, as in
 * getPageFromDb.
 */
package com.sollario.reader_sdk.component.content;

/**
 * What to load: the page type and page id, and the flags to give the edition (null keeps them).
 */
public class ContentOptions {

    public String pageType;
    public String pageId;
    public Boolean bookmarked;
    public Boolean downloaded;
}
