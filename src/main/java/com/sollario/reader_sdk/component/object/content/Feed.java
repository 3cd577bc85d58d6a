/*
 * Immutable holder of one document's text from getFeed. The cache flag is set in the constructor,
 * while the id stays null until setId is called.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * One fetched document: its text, from the content server or from the stored copy.
 */
public class Feed extends BaseContent {

    private final String mContent;

    public Feed(String content, boolean isFromCache) {
        mContent = content;
        setIsFromCache(isFromCache);
    }

    public String getContent() {
        return mContent;
    }

    public boolean isFromZip() {
        // Feeds come from the content server or its stored copy, never from a zip
        return false;
    }
}
