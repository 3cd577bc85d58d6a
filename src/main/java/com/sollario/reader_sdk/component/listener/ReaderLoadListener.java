/*
 * Callback for the end of a reader load: success, or failure with its reason.
 */
package com.sollario.reader_sdk.component.listener;

import com.sollario.reader_sdk.component.object.content.ContentException;

public interface ReaderLoadListener {

    void loaded();

    void failed(ContentException error);
}
