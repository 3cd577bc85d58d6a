/*
 * Runs an IParser and turns its parse errors into a fallback value.
 */
package com.sollario.reader_sdk.component.parser;

public interface IParserManager {

    /**
     * Runs the parser on the input and gives its result, or the fallback when the input can't be
     * parsed.
     */
    Object parse(IParser<?> parser, Object input, Object fallback);
}
