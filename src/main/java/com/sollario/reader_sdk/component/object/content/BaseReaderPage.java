/*
 * One row of the pages table as an object. ContentDao fills it from a row and saves it back, and
 * the parsers build it from JSON. getPageType gives the type that, together with the edition guid
 * and id, keys the row.
 */
package com.sollario.reader_sdk.component.object.content;

import android.text.TextUtils;

/**
 * A page or popup of an edition.
 */
public class BaseReaderPage extends BaseContent implements IContent {

    /* Members */

    private String mEditionGuid;
    private String mPublicationId;
    private String mPageType;
    private String mTitle;
    private String mUrl;
    private String mContent;

    /* Content */

    /**
     * Takes fetched content into the page and says whether the page changed.
     */
    public boolean addContent(SimpleContent<?> content) {
        // String.valueOf turns content of any type into text, so a null content becomes the text
        // null.
        String html = String.valueOf(content.getContent());
        // TextUtils.equals is null-safe. Identical text leaves the page unchanged and returns
        // false, so the caller can skip storing it again.
        if (TextUtils.equals(html, mContent)) {
            return false;
        }
        mContent = html;
        return true;
    }

    /* Getters / Setters */

    public String getEditionGuid() {
        return mEditionGuid;
    }

    public void setEditionGuid(String editionGuid) {
        mEditionGuid = editionGuid;
    }

    public String getPublicationId() {
        return mPublicationId;
    }

    public void setPublicationId(String publicationId) {
        mPublicationId = publicationId;
    }

    @Override
    public String getPageType() {
        return mPageType;
    }

    public void setPageType(String pageType) {
        mPageType = pageType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }
}
