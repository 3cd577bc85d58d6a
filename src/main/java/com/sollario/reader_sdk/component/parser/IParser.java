/*
 * One-step conversion that may throw JSONException on bad input.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONException;

/**
 * Turns one parsed JSON value (or a feed's text) into a content object.
 */
public interface IParser<T> {

    T parse(Object input) throws JSONException;
}
