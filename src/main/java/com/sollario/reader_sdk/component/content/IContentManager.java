/*
 * Contract for loading editions and pages. Each call answers through an IContentListener:
 * deliverContent on success, or failed with a ContentException that carries a Reason.
 */
package com.sollario.reader_sdk.component.content;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

/**
 * Loads editions and their pages; listeners are called on the main thread.
 */
public interface IContentManager {

    interface IContentListener<T> {

        void deliverContent(T content);

        void failed(ContentException error);
    }

    void getEdition(String editionGuid, ContentOptions options, IContentListener<ReaderEdition> listener);

    /**
     * uniqueId is used as the edition guid, and options give the page type and id.
     * PSContentManager delivers null for a page that is not stored.
     */
    void getPageFromDb(String uniqueId, ContentOptions options, IContentListener<BaseReaderPage> listener);

    void getPageContent(BaseReaderPage page, IContentListener<SimpleContent<?>> listener);

    /**
     * This is meant for popups, whose content already sits in the page; PSContentManager answers
     * without fetching.
     */
    void getPopupContent(BaseReaderPage page, IContentListener<SimpleContent<?>> listener);

    void insertPage(BaseReaderPage page, IContentListener<BaseReaderPage> listener);
}
