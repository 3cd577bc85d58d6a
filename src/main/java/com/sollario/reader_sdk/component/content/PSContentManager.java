/*
 * Implements IContentManager over the content server and ContentDao. All network reads run on one
 * background thread in getFeed. getFeed stores each fetched document under its full address, and
 * when a read fails it falls back to the last stored copy, marked as from cache. Its answers are
 * posted to the main thread, while the database-only calls and getPopupContent answer at once on
 * the caller's thread.
 */
package com.sollario.reader_sdk.component.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.Feed;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.parser.IParserManager;
import com.sollario.reader_sdk.component.parser.ParserManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches feeds from the content server on a background thread, keeps the last copy of each, and
 * answers on the main thread.
 */
public class PSContentManager implements IContentManager {

    /* Constants */

    static final String TAG = "PS_" + PSContentManager.class.getSimpleName();

    /* Members */

    final IParserManager mParserManager = new ParserManager();
    final ContentDao mContentDao;
    private final URI mServer;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread runs fetches one at a time in submission order, so two writes of the same
     * feed never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public PSContentManager(Context context, String serverAddress) {
        mContentDao = new ContentDao(context);
        // URI.create throws IllegalArgumentException for an address that is not a valid URI, so
        // setup fails at once rather than at the first fetch.
        mServer = URI.create(serverAddress);
    }

    /* Editions */

    @Override
    public void getEdition(String editionGuid, ContentOptions options, IContentListener<ReaderEdition> listener) {
        // Example: guid g12 fetches editions/g12.json, resolved against the server address in
        // getFeed.
        getFeed("editions/" + editionGuid + ".json", new EditionContentListener(this, editionGuid, options, listener));
    }

    void getPageListFeed(String editionGuid, ContentOptions options, IContentListener<Feed> listener) {
        // The popovers of guid g12 live at editions/g12/popovers.json.
        getFeed("editions/" + editionGuid + "/popovers.json", listener);
    }

    void insertEditionIfNeeded(ReaderEdition edition, List<BaseReaderPage> pages, String pageType, IContentListener<?> listener) {
        // Failures are reported when a listener is given, but success is silent, so the caller
        // does not wait for a callback.
        try {
            mContentDao.insertEdition(edition, pages, pageType);
        } catch (Exception e) {
            if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e));
            }
        }
    }

    /* Pages */

    @Override
    public void getPageFromDb(String uniqueId, ContentOptions options, IContentListener<BaseReaderPage> listener) {
        try {
            // This runs at once on the calling thread, and a page not in the database is delivered
            // as null rather than as a failure.
            listener.deliverContent(mContentDao.getPage(uniqueId, options.pageType, options.pageId));
        } catch (Exception e) {
            listener.failed(new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e));
        }
    }

    @Override
    public void getPageContent(BaseReaderPage page, IContentListener<SimpleContent<?>> listener) {
        // An absolute page URL is fetched as it is, and a relative one resolves against the server
        // address. The feed's text becomes the SimpleContent even when it is a stored copy.
        getFeed(page.getUrl(), new IContentListener<Feed>() {

            @Override
            public void deliverContent(Feed feed) {
                listener.deliverContent(new SimpleContent<>(feed.getContent()));
            }

            @Override
            public void failed(ContentException error) {
                listener.failed(error);
            }
        });
    }

    @Override
    public void getPopupContent(BaseReaderPage page, IContentListener<SimpleContent<?>> listener) {
        // A popup's content came with it in the popovers feed
        if (TextUtils.isEmpty(page.getContent())) {
            // TextUtils.isEmpty treats null and an empty string alike, so a popup without content
            // always fails with INVALID_PAGES.
            listener.failed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
        } else {
            listener.deliverContent(new SimpleContent<>(page.getContent()));
        }
    }

    @Override
    public void insertPage(BaseReaderPage page, IContentListener<BaseReaderPage> listener) {
        try {
            mContentDao.insertPage(page);
            // The listener may be null when the caller wants no answer.
            if (listener != null) {
                listener.deliverContent(page);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.CACHE_ERROR, TAG, e));
            }
        }
    }

    /* Content Server */

    /**
     * Fetches the document at the path and stores it; when the fetch fails, the stored copy is
     * delivered instead.
     */
    private void getFeed(String path, IContentListener<Feed> listener) {
        // The address is resolved on the caller's thread. Example: a server path of /api/ turns
        // editions/g12.json into /api/editions/g12.json, but /api without the slash drops its last
        // segment and gives /editions/g12.json.
        String address = mServer.resolve(path).toString();
        mExecutor.execute(() -> {
            try {
                String text = read(address);
                // The text is stored under the full address before delivery, so a later failed
                // fetch of the same path finds it.
                mContentDao.putFeed(address, text);
                mMainHandler.post(() -> listener.deliverContent(new Feed(text, false)));
            } catch (Exception e) {
                // The stored copy is read on the worker thread, so the main thread does no
                // database work here.
                String copy = mContentDao.getFeed(address);
                mMainHandler.post(() -> {
                    if (copy != null) {
                        listener.deliverContent(new Feed(copy, true));
                    } else {
                        // The caller sees a failure only when there is no stored copy, and the
                        // fetch's exception goes along as the cause.
                        listener.failed(new ContentException(ContentException.Reason.FETCH_FAILED, TAG, e));
                    }
                });
            }
        });
    }

    private static String read(String address) throws IOException {
        try (InputStream in = URI.create(address).toURL().openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The bytes are gathered whole and decoded as UTF-8 once at the end, so a multi-byte
            // character split across two 8192-byte reads still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
