/*
 * Parses the feed for one edition into a ReaderEdition, merges it into the cached edition when the
 * feed came from cache, copies cache, bookmark and download state onto the edition and its pages,
 * and saves it through the content manager. For "normal" pages it then delivers the edition to the
 * client listener. For "popup" pages it starts a second fetch handled by PageListContentListener,
 * which reads this object's package-private fields. Every failure path, including any thrown
 * exception, ends in failed(), which forwards to the client listener when one was given.
 */
package com.sollario.reader_sdk.component.content;

import androidx.annotation.NonNull;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.content.ReaderEditionParser;

import java.util.List;

/**
 * The EditionContentListener's only meant to cross reference the content pulled for an edition
 * with the corresponding pages and store the content in the DB
 */

class EditionContentListener implements IContentManager.IContentListener<Feed> {

    /* Members */

    final String editionGuid;
    /**
     * Supplies the parser manager, the DAO and the page-list fetch, and is also used by
     * PageListContentListener for its own save.
     */
    final PSContentManager contentManager;
    /**
     * Raw-typed client listener; it may be null, so every call on it is guarded.
     */
    final IContentManager.IContentListener contentListener;
    /**
     * pageType picks the path after saving ("normal" or "popup"); bookmarked and downloaded are
     * optional, and null leaves the edition's own flag unchanged.
     */
    final ContentOptions options;

    EditionContentListener(PSContentManager contentManager, String editionGuid, ContentOptions options, IContentManager.IContentListener contentListener) {
        this.contentManager = contentManager;
        this.editionGuid = editionGuid;
        this.contentListener = contentListener;
        this.options = options;
    }

    @Override
    public void deliverContent(@NonNull Feed response) {
        try {

            /* Parse Edition */

            response.setId(editionGuid); // Ensure an edition id is present
            IParserManager parserManager = contentManager.mParserManager;
            Object object = parserManager.parse(new ReaderEditionParser(response), response.getContent(), null);
            // A parse result that is not a ReaderEdition is reported as CACHE_ERROR.
            if (object instanceof ReaderEdition) {

                /* New Edition From JSON Generation */

                ReaderEdition edition = (ReaderEdition) object;

                /* Load Edition Details Cached */

                if (response.isFromCache()) {
                    // A cached feed is merged into the full stored edition with pages of the
                    // requested type. From here on the stored object, not the freshly parsed one,
                    // is what gets saved and delivered.
                    ReaderEdition editionCached = contentManager.mContentDao
                            .getEditionWithPages(edition.getId(), options.pageType);
                    editionCached.addContent(edition);
                    edition = editionCached;
                }

                // Read after the merge, so for cached feeds these are the pages of the stored
                // edition.
                List<BaseReaderPage> pageList = edition.getPages();

                if (edition != null && pageList != null) {

                    /* Sync Cache Status */

                    if(pageList != null) {
                        for(BaseReaderPage page : pageList) {
                            // Each page takes the edition's cache flag, so pages loaded from the
                            // DB and pages parsed from the feed report the same source.
                            page.setIsFromCache(edition.isFromCache());
                        }
                    }

                    /* Set Bookmark / Download State */

                    if (options != null) {
                        if (options.bookmarked != null) {
                            edition.setIsBookmarked(options.bookmarked);
                        }

                        if (options.downloaded != null) {
                            edition.setIsDownloaded(options.downloaded);
                        }
                    }

                    /* Save / Update Edition */

                    contentManager.insertEditionIfNeeded(edition, pageList, options.pageType, contentListener);

                    /* Pull Popovers If Needed */

                    if (options.pageType.equals("normal")) {

                        /* Finish */

                        if (contentListener != null) {
                            // For normal pages the edition is delivered right after the save call,
                            // with the pages as they are now.
                            contentListener.deliverContent(edition);
                        }

                    } else if (options.pageType.equals("popup")) {
                        // For popup pages delivery moves to the second listener, which gets this
                        // object for the GUID, options and client listener and the page list to
                        // put back on the edition after its articles are set.
                        PageListContentListener popupListener = new PageListContentListener(this, pageList);
                        contentManager.getPageListFeed(edition.getEditionGuid(), options, popupListener);
                    }
                } else {
                    // An edition without a page list is reported the same way as an unparseable
                    // feed.
                    failed(new ContentException(ContentException.Reason.CACHE_ERROR, PSContentManager.TAG));
                }
            } else {
                failed(new ContentException(ContentException.Reason.CACHE_ERROR, PSContentManager.TAG));
            }
        } catch (Exception e) {
            // Anything thrown by the parser, the DAO or the save becomes EXCEPTION with the cause
            // attached.
            failed(new ContentException(ContentException.Reason.EXCEPTION, PSContentManager.TAG, e));
        }
    }

    @Override
    public void failed(ContentException error) {
        // Without a client listener the error is dropped.
        if(contentListener != null) {
            contentListener.failed(error);
        }
    }
}
