/*
 * Robolectric tests of the content manager against a fresh copy of the content folder for each
 * test. Each test loads editions through loadEdition. It then checks the returned edition and what
 * the DAO stored, keyed by edition guid, page type and page id. Tests rewrite served files or stop
 * the server to drive the failure reasons and the fallback to the stored copy.
 */
package com.sollario.reader_sdk.component.content;

import static com.sollario.reader_sdk.ReaderTestServer.loadEdition;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderTestServer;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest {

    private ReaderTestServer mServer;
    private ContentDao mDao;

    @Before
    public void setUp() throws Exception {
        mServer = new ReaderTestServer();
        // The cast requires the manager set up by ReaderTestServer to be a PSContentManager.
        // Reading its DAO directly lets tests inspect stored rows without going through the
        // manager.
        mDao = ((PSContentManager) ReaderManager.getInstance().getContentManager()).mContentDao;
    }

    @Test
    public void normalEditionIsStoredWithPagesAndFlags() {
        // With bookmarked true, the stored edition must be bookmarked, and both pages must be kept
        // with their titles and relative urls.
        ReaderEdition edition = loadEdition("sample-edition", "normal", true).content;

        assertEquals("sample-daily", edition.getPublicationId());
        assertEquals("pages/2.html", edition.getPages().get(1).getUrl());
        ReaderEdition stored = mDao.getEditionWithPages("sample-edition", "normal");
        assertTrue(stored.isBookmarked());
        assertFalse(stored.isDownloaded()); // a null flag keeps the edition's value
        assertEquals("Front page", stored.getPages().get(0).getTitle());
        assertEquals(2, stored.getPages().size());
    }

    @Test
    public void popupEditionHasPopoversAsArticles() {
        ContentOptions options = new ContentOptions();
        options.pageType = "popup";
        // The call is made with no listener. The test waits until the DAO holds popup page pop1
        // instead, which shows the popovers were stored.
        ReaderManager.getInstance().getContentManager().getEdition("sample-edition", options, null);
        ReaderTestServer.await(() -> mDao.getPage("sample-edition", "popup", "pop1") != null);

        // The second load must answer with the two pages plus the popovers as articles, each
        // tagged popup and carrying the edition's publication id.
        ReaderEdition edition = loadEdition("sample-edition", "popup", null).content;

        assertEquals(2, edition.getPages().size());
        BaseReaderPage popup = edition.getArticles().get(1);
        assertEquals("popup", popup.getPageType());
        assertEquals("sample-daily", popup.getPublicationId());
        assertEquals("<p>Yesterday's chart was mislabelled.</p>",
                mDao.getPage("sample-edition", "popup", "pop2").getContent());
    }

    @Test
    public void offlineEditionComesFromTheStoredCopy() {
        loadEdition("sample-edition", "normal", null);
        BaseReaderPage page = mDao.getPage("sample-edition", "normal", "p1");
        // Editing the stored page marks which copy comes back. After the server stops, the edition
        // and its pages must be flagged as cached and carry the edited content.
        page.setContent("<p>kept</p>");
        mDao.insertPage(page);
        mServer.server.stop(0);

        ReaderEdition edition = loadEdition("sample-edition", "normal", null).content;

        assertTrue(edition.isFromCache());
        assertTrue(edition.getPages().get(1).isFromCache());
        assertEquals("<p>kept</p>", edition.getPages().get(0).getContent());
        // An edition that was never stored has no fallback, so the failed fetch surfaces as
        // FETCH_FAILED.
        ContentException error = loadEdition("never-fetched", "normal", null).error;
        assertEquals(ContentException.Reason.FETCH_FAILED, error.getReason());
    }

    @Test
    public void brokenFeedsFail() throws Exception {
        // An empty object as popovers must give INVALID_ARTICLES, and an edition feed without
        // pages must give CACHE_ERROR.
        Files.write(mServer.folder.resolve("editions/sample-edition/popovers.json"), "{}".getBytes());
        Files.write(mServer.folder.resolve("editions/no-pages.json"), "{\"publicationId\": \"x\"}".getBytes());

        assertEquals(ContentException.Reason.INVALID_ARTICLES,
                loadEdition("sample-edition", "popup", null).error.getReason());
        assertEquals(ContentException.Reason.CACHE_ERROR,
                loadEdition("no-pages", "normal", null).error.getReason());
        // Text that is not JSON must give EXCEPTION for popovers but CACHE_ERROR for an edition
        // feed.
        Files.write(mServer.folder.resolve("editions/sample-edition/popovers.json"), "not json".getBytes());
        Files.write(mServer.folder.resolve("editions/not-json.json"), "not json".getBytes());
        assertEquals(ContentException.Reason.EXCEPTION,
                loadEdition("sample-edition", "popup", null).error.getReason());
        assertEquals(ContentException.Reason.CACHE_ERROR,
                loadEdition("not-json", "normal", null).error.getReason());
        // Stopping the server forces the offline path for no-pages, whose earlier fetch failed.
        mServer.server.stop(0);
        assertEquals(ContentException.Reason.EXCEPTION, // its feed is stored, its edition is not
                loadEdition("no-pages", "normal", null).error.getReason());
    }

    @Test
    public void storedEditionMergesNewerPages() {
        ReaderEdition stored = loadEdition("sample-edition", "normal", null).content;
        stored.getPages().get(0).setContent("<p>old</p>");
        ReaderEdition newer = new ReaderEdition();
        BaseReaderPage renamed = new BaseReaderPage();
        renamed.setId("p1");
        renamed.setTitle("New title");
        BaseReaderPage added = new BaseReaderPage();
        added.setId("p3");
        newer.setPages(Arrays.asList(renamed, added));

        // addContent matches newer pages by id. p1 must take the new title yet keep its stored
        // content, since the newer p1 carries none. p3, which is unknown, must be appended after
        // the two stored pages.
        stored.addContent(newer);

        assertEquals("New title", stored.getPages().get(0).getTitle());
        assertEquals("<p>old</p>", stored.getPages().get(0).getContent());
        assertEquals("p3", stored.getPages().get(2).getId());
    }
}
