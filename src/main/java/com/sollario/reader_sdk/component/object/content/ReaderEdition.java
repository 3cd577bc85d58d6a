/*
 * An edition as stored and as parsed. ContentDao fills its flags and pages, ReaderEditionParser
 * builds a fresh one from the feed, and addContent folds the fresh one into the stored one.
 */
package com.sollario.reader_sdk.component.object.content;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An edition of a publication, with its pages and its articles (popups).
 */
public class ReaderEdition extends BaseContent {

    /* Members */

    private String mPublicationId;
    private boolean mIsBookmarked;
    private boolean mIsDownloaded;
    private List<BaseReaderPage> mPages;
    private List<BaseReaderPage> mArticles;

    /* Content */

    /**
     * Merges a newly parsed edition into this stored one: the newer fields win, stored pages keep
     * their content and new pages are added.
     */
    public void addContent(ReaderEdition newer) {
        // The newer value is taken even when it is null or empty; the bookmarked and downloaded
        // flags and the articles are left untouched.
        mPublicationId = newer.mPublicationId;
        setIsFromCache(newer.isFromCache());
        if (newer.mPages == null) {
            // A newer edition without a pages list keeps every stored page.
            return;
        }
        if (mPages == null) {
            mPages = new ArrayList<>();
        }
        for (BaseReaderPage page : newer.mPages) {
            BaseReaderPage stored = findPage(page.getId());
            if (stored == null) {
                mPages.add(page);
            } else {
                // The newer page replaces the stored one at the same index but carries the stored
                // content, even when that content is null. Example: stored [a, b] and newer [b2,
                // c] give [a, b2, c], where b2 holds the content of b.
                page.setContent(stored.getContent());
                // indexOf compares with equals, which neither this page class nor BaseContent
                // overrides, so it finds the exact object that findPage returned.
                mPages.set(mPages.indexOf(stored), page);
            }
        }
    }

    private BaseReaderPage findPage(String pageId) {
        for (BaseReaderPage page : mPages) {
            // TextUtils.equals is null-safe, so two pages with null ids match each other.
            if (TextUtils.equals(page.getId(), pageId)) {
                return page;
            }
        }
        return null;
    }

    /* Getters / Setters */

    public String getEditionGuid() {
        // An edition's id is its guid
        return getId();
    }

    public String getPublicationId() {
        return mPublicationId;
    }

    public void setPublicationId(String publicationId) {
        mPublicationId = publicationId;
    }

    public boolean isBookmarked() {
        return mIsBookmarked;
    }

    public void setIsBookmarked(boolean isBookmarked) {
        mIsBookmarked = isBookmarked;
    }

    public boolean isDownloaded() {
        return mIsDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        mIsDownloaded = isDownloaded;
    }

    public List<BaseReaderPage> getPages() {
        return mPages;
    }

    public void setPages(List<BaseReaderPage> pages) {
        mPages = pages;
    }

    public List<BaseReaderPage> getArticles() {
        return mArticles;
    }

    public void setArticles(List<BaseReaderPage> articles) {
        mArticles = articles;
    }
}
