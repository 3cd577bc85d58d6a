/*
 * Default IParserManager: it runs the parser and turns its errors into the fallback.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONException;

public class ParserManager implements IParserManager {

    @Override
    public Object parse(IParser<?> parser, Object input, Object fallback) {
        try {
            return parser.parse(input);
        } catch (JSONException | ClassCastException e) {
            e.printStackTrace();
            return fallback;
        }
    }
}
