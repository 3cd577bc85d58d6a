/*
 * Applies one item parser to every element of a JSON array.
 */
package com.sollario.reader_sdk.component.parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a JSONArray into a List of the items that the item parser makes; a null array gives no
 * List.
 */
public class ListParser<T> implements IParser<List<T>> {

    private final IParser<T> mItemParser;

    public ListParser(IParser<T> itemParser) {
        mItemParser = itemParser;
    }

    @Override
    public List<T> parse(Object input) throws JSONException {
        if (input == null) {
            return null;
        }
        // A non-array input throws ClassCastException here, which ParserManager catches just as it
        // catches a JSONException.
        JSONArray array = (JSONArray) input;
        List<T> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // One bad item throws and drops the whole list; an empty array gives an empty list.
            items.add(mItemParser.parse(array.get(i)));
        }
        return items;
    }
}
