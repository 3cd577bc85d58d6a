/*
 * Base for fragments that show one item of type T, read by the id in the content_id argument.
 * Subclasses supply loadContent and may override the setup hooks.
 */
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.view.View;

/**
 * A fragment that shows one piece of content, found by the id in its arguments.
 */
public abstract class ActionContentFragment<T> extends BaseFragment {

    /* Constants */

    public static final String ARG_CONTENT_ID = "content_id";

    /* Members */

    protected String mContentId;
    protected T mContent;

    public abstract void loadContent();

    @Override
    public void setupArguments(Bundle arguments) {
        if (arguments != null) {
            // mContentId stays null when the argument is absent; subclasses keep this behavior by
            // calling super.
            mContentId = arguments.getString(ARG_CONTENT_ID);
        }
    }

    @Override
    public void setupViews(View parentView) {
        // Override In Child If Necessary
    }

    @Override
    public void setupComponents() {
        // Override In Child If Necessary
    }
}
