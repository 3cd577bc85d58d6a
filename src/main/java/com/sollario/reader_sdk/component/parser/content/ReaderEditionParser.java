/*
 * Parses the JSON text of an edition feed. It takes the id and cache flag from the Feed it was
 * built with, and reads the pages array through a ListParser.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.parser.IParser;
import com.sollario.reader_sdk.component.parser.ListParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an edition feed into a ReaderEdition with its "normal" pages; the edition's id is the
 * feed's.
 */
public class ReaderEditionParser implements IParser<ReaderEdition> {

    private final Feed mFeed;

    public ReaderEditionParser(Feed feed) {
        mFeed = feed;
    }

    @Override
    public ReaderEdition parse(Object input) throws JSONException {
        // The input must be the feed's text. Any other type throws ClassCastException and bad JSON
        // throws JSONException, and ParserManager catches both.
        JSONObject object = new JSONObject((String) input);
        ReaderEdition edition = new ReaderEdition();
        // A Feed fresh from its constructor has no id, so the id must be set before parsing or the
        // edition's id is null.
        edition.setId(mFeed.getId());
        edition.setPublicationId(object.optString("publicationId"));
        edition.setIsFromCache(mFeed.isFromCache());
        ListParser<BaseReaderPage> pageParser = new ListParser<>(item -> {
            JSONObject json = (JSONObject) item;
            BaseReaderPage page = new BaseReaderPage();
            page.setId(json.getString("id"));
            page.setTitle(json.optString("title"));
            page.setUrl(json.optString("url"));
            page.setPageType("normal");
            page.setEditionGuid(edition.getId());
            // This is read after setPublicationId above, so each page carries the edition's value,
            // which is an empty string when the key is missing.
            page.setPublicationId(edition.getPublicationId());
            return page;
        });
        // A feed without a pages array yields null pages, which ReaderEdition.addContent treats as
        // keeping the stored ones.
        edition.setPages(pageParser.parse(object.optJSONArray("pages")));
        return edition;
    }
}
