/*
 * Builds popup pages for one edition from the items of its popovers array, stamping each page with
 * the edition and cache details given at construction.
 */
package com.sollario.reader_sdk.component.parser.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.parser.IParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one popover of an edition into a page of type "popup" that holds its content.
 */
public class PopupParser implements IParser<BaseReaderPage> {

    private final String mPublicationId;
    private final String mEditionGuid;
    private final boolean mIsFromCache;

    public PopupParser(String publicationId, String editionGuid, boolean isFromCache, boolean isFromZip) {
        // Popovers are read from the content server or its stored copy; isFromZip changes nothing
        mPublicationId = publicationId;
        mEditionGuid = editionGuid;
        mIsFromCache = isFromCache;
    }

    @Override
    public BaseReaderPage parse(Object input) throws JSONException {
        JSONObject json = (JSONObject) input;
        BaseReaderPage popup = new BaseReaderPage();
        // getString throws when id is missing, which fails the whole list; a missing title falls
        // back to an empty string.
        popup.setId(json.getString("id"));
        popup.setTitle(json.optString("title"));
        // Missing content stays null, which getPopupContent then reports as INVALID_PAGES.
        popup.setContent(json.optString("content", null));
        // This type keeps popups in their own rows of the pages table, apart from normal pages
        // with the same id.
        popup.setPageType("popup");
        popup.setEditionGuid(mEditionGuid);
        popup.setPublicationId(mPublicationId);
        popup.setIsFromCache(mIsFromCache);
        return popup;
    }
}
