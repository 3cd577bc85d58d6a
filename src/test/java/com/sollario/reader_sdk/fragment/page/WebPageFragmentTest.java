/*
 * Robolectric tests of WebPageFragment. Each test serves a fresh copy of the content folder and
 * records every report of the static ReaderLoadListener in mEvents. It then opens the fragment for
 * a page of sample-edition inside a new FragmentActivity. Tests usually load the edition first so
 * its pages are stored. They then check the HTML given to the WebView, the progress bar and error
 * card visibility, the failure reasons reported, and the toasts shown when the app is debuggable.
 */
package com.sollario.reader_sdk.fragment.page;

import static com.sollario.reader_sdk.ReaderTestServer.await;
import static com.sollario.reader_sdk.ReaderTestServer.loadEdition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderTestServer;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPageFragmentTest {

    private ReaderTestServer mServer;
    private final List<Object> mEvents = new ArrayList<>(); // "loaded", or the ContentException

    @Before
    public void setUp() throws Exception {
        mServer = new ReaderTestServer();
        // The listener is a static field on ReaderManager, so it is replaced in every setUp.
        // Otherwise a listener left over from an earlier test would receive this test's events.
        ReaderManager.sReaderLoadListener = new ReaderLoadListener() {

            @Override
            public void loaded() {
                mEvents.add("loaded");
            }

            @Override
            public void failed(ContentException error) {
                mEvents.add(error);
            }
        };
    }

    private WebPageFragment open(String pageId, String pageType) {
        WebPageFragment fragment = WebPageFragment.newInstance("sample-edition", pageId, pageType);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its view exists on return. Idling then
        // runs main-looper tasks due within 400 ms of looper time, so quick loads finish without
        // await.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return fragment;
    }

    private static String shownHtml(WebPageFragment fragment) {
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        // Reads the last HTML passed to loadDataWithBaseURL on the fragment's web_view.
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    private static int visibility(WebPageFragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    private ContentException.Reason lastFailure() {
        // Requires the last event to be a failure; a trailing "loaded" string would throw
        // ClassCastException.
        return ((ContentException) mEvents.get(mEvents.size() - 1)).getReason();
    }

    @Test
    public void storedPageIsFetchedSavedAndShown() {
        // Loading the edition first stores page p1. The fragment must then fetch its body, show
        // it, hide the progress bar, and save it in storage.
        loadEdition("sample-edition", "normal", null);
        WebPageFragment fragment = open("p1", "normal");
        await(() -> !mEvents.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("loaded", mEvents.get(0));
        assertTrue(shownHtml(fragment).contains("The town opens its new library."));
        assertEquals(View.GONE, visibility(fragment, R.id.progress_bar));
        ContentOptions options = new ContentOptions();
        options.pageType = "normal";
        options.pageId = "p1";
        ReaderTestServer.Result<BaseReaderPage> stored = new ReaderTestServer.Result<>();
        // Nothing waits after this call, so reading stored.content right away requires
        // getPageFromDb to deliver before it returns.
        ReaderManager.getInstance().getContentManager().getPageFromDb("sample-edition", options, stored);
        assertTrue(stored.content.getContent().contains("The town opens its new library."));
    }

    @Test
    public void popupShowsItsContent() {
        loadEdition("sample-edition", "popup", null);
        WebPageFragment fragment = open("pop1", "popup");

        // No await is needed here: the 400 ms idle in open suffices for a popup, whose body is
        // stored with the popup edition and is shown exactly as stored.
        assertEquals("loaded", mEvents.get(0));
        assertEquals("<p>Sunny spells, 14 degrees.</p>", shownHtml(fragment));
    }

    @Test
    public void missingPagesShowTheErrorCard() {
        loadEdition("sample-edition", "normal", null);
        // An empty id and an unknown id must each show the error card and report one failure each;
        // the later failure is INVALID_PAGES.
        WebPageFragment empty = open("", "normal");
        WebPageFragment unknown = open("p9", "normal");

        assertEquals(View.VISIBLE, visibility(empty, R.id.error_container));
        assertEquals(View.VISIBLE, visibility(unknown, R.id.error_container));
        assertEquals(2, mEvents.size());
        assertEquals(ContentException.Reason.INVALID_PAGES, lastFailure());
        // The dismiss button must hide the card once the click's looper work has run.
        unknown.getView().findViewById(R.id.error_dismiss).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, visibility(unknown, R.id.error_container));
    }

    @Test
    public void unavailableContentReachesTheListener() throws Exception {
        // The popovers file is rewritten to one entry that has only an id, so that popup page has
        // no content. Both editions are stored before the server stops.
        Files.write(mServer.folder.resolve("editions/sample-edition/popovers.json"),
                "{\"popovers\": [{\"id\": \"empty\"}]}".getBytes());
        loadEdition("sample-edition", "normal", null);
        loadEdition("sample-edition", "popup", null);
        mServer.server.stop(0);
        // With the server down, opening p2 must report FETCH_FAILED and show the error card.
        // Refresh retries and must fail the same way, adding a second event.
        WebPageFragment page = open("p2", "normal");
        await(() -> !mEvents.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ContentException.Reason.FETCH_FAILED, lastFailure());
        assertEquals(View.VISIBLE, visibility(page, R.id.error_container));
        page.getView().findViewById(R.id.error_refresh).performClick();
        await(() -> mEvents.size() > 1);
        assertEquals(ContentException.Reason.FETCH_FAILED, lastFailure());
        // The contentless popup entry must fail as INVALID_PAGES.
        open("empty", "popup");
        assertEquals(ContentException.Reason.INVALID_PAGES, lastFailure());
    }

    @Test
    public void debugAppsToastContentErrors() {
        WebPageFragment fragment = open("", "normal");
        fragment.onContentException(new ContentException(ContentException.Reason.INVALID_PAGES, "Tag"));
        // The test application starts without FLAG_DEBUGGABLE, so no toast may appear.
        assertNull(ShadowToast.getLatestToast());

        // Setting the flag on the application ReaderManager was set up with makes the app
        // debuggable for the rest of this test. The same call must then toast the source tag and
        // the reason, or the cause's message when there is one.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        fragment.onContentException(new ContentException(ContentException.Reason.INVALID_PAGES, "Tag"));
        assertEquals("Source: Tag" + System.lineSeparator() + "INVALID_PAGES", ShadowToast.getTextOfLatestToast());
        fragment.onContentException(new ContentException(ContentException.Reason.EXCEPTION, "Tag", new Exception("boom")));
        assertEquals("Source: Tag" + System.lineSeparator() + "boom", ShadowToast.getTextOfLatestToast());
        // displayUnknownErrorToast must show the error_unknown string.
        fragment.displayUnknownErrorToast();
        assertEquals(fragment.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }
}
