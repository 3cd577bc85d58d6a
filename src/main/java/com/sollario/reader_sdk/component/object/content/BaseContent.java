/*
 * Shared id and cache flag for content objects; subclasses such as Feed set the flag when they are
 * built from a stored copy.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * The base of the content objects: an id, and whether the content came from the stored copy.
 */
public abstract class BaseContent {

    /* Members */

    private String mId;
    /**
     * Defaults to false, so content counts as fresh until it is marked otherwise.
     */
    private boolean mIsFromCache;

    /* Getters / Setters */

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public boolean isFromCache() {
        return mIsFromCache;
    }

    public void setIsFromCache(boolean isFromCache) {
        mIsFromCache = isFromCache;
    }
}
