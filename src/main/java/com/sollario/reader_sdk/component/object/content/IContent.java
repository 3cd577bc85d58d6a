/*
 * Gives the page type that, together with the ids, keys a stored page.
 */
package com.sollario.reader_sdk.component.object.content;

public interface IContent {

    String getPageType();
}
