/*
 * Builds the error card into a container the caller owns, and wires its two buttons to the
 * listeners given at construction.
 */
package com.sollario.reader_sdk.component.viewholders;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.R;

/**
 * The error card: a message with a refresh and a dismiss button, inside the given container.
 */
public class ErrorCardVH {

    /* Members */

    private final ViewGroup mContainer;
    private final View.OnClickListener mRefreshListener;
    private final View.OnClickListener mDismissListener;

    public ErrorCardVH(ViewGroup container, View.OnClickListener refreshListener, View.OnClickListener dismissListener) {
        mContainer = container;
        mRefreshListener = refreshListener;
        mDismissListener = dismissListener;
    }

    public void setupErrorCard() {
        // Clearing the container first makes repeated calls replace the card instead of stacking
        // copies.
        mContainer.removeAllViews();
        LayoutInflater.from(mContainer.getContext()).inflate(R.layout.view_error_card, mContainer, true);
        mContainer.findViewById(R.id.error_refresh).setOnClickListener(mRefreshListener);
        // The inflated layout must hold views with these two ids, or findViewById returns null
        // here.
        mContainer.findViewById(R.id.error_dismiss).setOnClickListener(mDismissListener);
    }

    /**
     * Inflating again picks up the layout and resources for the new configuration, and the same
     * listeners are wired again.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Lay The Card Out Anew For The New Configuration
        setupErrorCard();
    }
}
