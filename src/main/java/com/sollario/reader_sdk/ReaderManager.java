/*
 * Holds the reader's process-wide setup in one eagerly built instance. setup stores the
 * application Context and the server address, and builds the content manager from them; the
 * getters hand these back. Until setup runs, every getter returns null, and calling setup again
 * replaces all three.
 */
package com.sollario.reader_sdk;

import android.content.Context;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;

/**
 * The reader's entry point: set it up once with the host's Context and the content server's
 * address.
 */
public class ReaderManager {

    private static final ReaderManager sInstance = new ReaderManager();

    /* Listener */

    public static ReaderLoadListener sReaderLoadListener;

    /* Members */

    private Context mContext;
    private String mServerAddress;
    private IContentManager mContentManager;

    public static ReaderManager getInstance() {
        return sInstance;
    }

    public void setup(Context context, String serverAddress) {
        // The application Context outlives any Activity, so keeping it here holds no screen in
        // memory.
        mContext = context.getApplicationContext();
        mServerAddress = serverAddress;
        mContentManager = new PSContentManager(mContext, serverAddress);
    }

    /* Getters */

    public Context getContext() {
        return mContext;
    }

    public String getServerAddress() {
        return mServerAddress;
    }

    public IContentManager getContentManager() {
        return mContentManager;
    }
}
