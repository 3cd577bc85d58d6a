/*
 * Immutable wrapper that carries a page's fetched content, of type T, from the content manager to
 * its listener.
 */
package com.sollario.reader_sdk.component.object.content;

/**
 * Content fetched for a page, such as its HTML.
 */
public class SimpleContent<T> {

    private final T mContent;

    public SimpleContent(T content) {
        mContent = content;
    }

    public T getContent() {
        return mContent;
    }
}
