/*
 * Second stage of loading a popup edition: takes the page-list feed, parses its "popovers" array
 * into articles on the stored edition, puts the first stage's pages back on it, saves it and
 * delivers it to the client listener. The content manager, edition GUID, options and client
 * listener all come from the owning EditionContentListener through its package-private fields.
 * Failures go straight to that client listener, or nowhere when there is none.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.ListParser;
import com.sollario.reader_sdk.component.parser.content.PopupParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PageListContentListener's only meant to provide the callback
 * for when the new page list has been retrieved and updated by the content manager
 */

class PageListContentListener implements IContentManager.IContentListener<Feed> {

    /* Members */

    final List pages;
    /**
     * Owner whose fields provide everything this stage needs besides the feed.
     */
    final EditionContentListener editionListener;

    PageListContentListener(EditionContentListener editionListener, List pages) {
        this.editionListener = editionListener;
        // Page list from the first stage, set on the edition after the articles, since reading the
        // edition back from the DAO gives a fresh object.
        this.pages = pages;
    }

    /* Listener */

    @Override
    public void failed(ContentException error) {
        if (editionListener.contentListener != null) {
            editionListener.contentListener.failed(error);
        }
    }

    /* Listener */

    @Override
    public void deliverContent(Feed response) {
        // A JSONException is reported to the client listener as EXCEPTION.
        try {

            /* Retrieve Edition */

            ReaderEdition edition = editionListener.contentManager.mContentDao.getEdition(editionListener.editionGuid);

            /* Parse Content */

            JSONObject object = new JSONObject(response.getContent());
            // optJSONArray yields null when "popovers" is missing or not an array, and that null
            // is handed to the parser as is.
            JSONArray array = object.optJSONArray("popovers");
            IParserManager parserManager = editionListener.contentManager.mParserManager;
            // The stored edition's publication id and the feed's cache and zip flags are passed
            // into PopupParser, which is wrapped in a ListParser.
            ListParser parser = new ListParser(new PopupParser(
                    edition.getPublicationId(),
                    editionListener.editionGuid,
                    response.isFromCache(),
                    response.isFromZip()));
            List<BaseReaderPage> articles = null;
            // Any result other than a List clears the edition, which ends in INVALID_ARTICLES
            // below.
            Object parsed = parserManager.parse(parser, array, null);
            if (parsed instanceof List) {

                /* Set Articles */

                edition.setArticles((List) parsed);
                // Articles are read back through the getter, so a null from it also ends in
                // INVALID_ARTICLES.
                articles = edition.getArticles();
            } else {
                edition = null;
            }
            if (edition != null && articles != null) {

                /* Cross Reference And Store New Page List */

                edition.setPages(pages);

                /* Sync Cache Status */

                if (articles != null) {
                    for (BaseReaderPage article : articles) {
                        // Each article takes the edition's cache flag, as pages do in the first
                        // stage.
                        article.setIsFromCache(edition.isFromCache());
                    }
                }

                /* Save Edition To DB */

                editionListener.contentManager.insertEditionIfNeeded(edition, articles, editionListener.options.pageType, editionListener.contentListener);

                /* Finish */

                if (editionListener.contentListener != null) {
                    // The save call comes first, with the articles as the page list and the
                    // owner's page type, and delivery follows it.
                    editionListener.contentListener.deliverContent(edition);
                }
            } else {
                // This failure carries no source tag, unlike the others.
                failed(new ContentException(ContentException.Reason.INVALID_ARTICLES));
            }
        } catch (JSONException e) {
            // Only JSONException is caught, so any other exception thrown here leaves
            // deliverContent to its caller.
            failed(new ContentException(ContentException.Reason.EXCEPTION, PSContentManager.TAG, e));
        }
    }
}
