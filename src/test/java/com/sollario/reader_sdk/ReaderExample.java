/*
 * Manual example that serves a content folder over loopback HTTP and points the ReaderManager
 * singleton at it. It prints an edition loaded both as normal pages and as popups. It then shows
 * the first page in a WebPageFragment and prints the HTML its WebView received. The properties
 * content and edition choose the folder and the edition guid. Loads go through
 * ReaderTestServer.loadEdition, which blocks by running the main looper until the listener
 * answers.
 */
package com.sollario.reader_sdk;

import static com.sollario.reader_sdk.ReaderTestServer.await;
import static com.sollario.reader_sdk.ReaderTestServer.loadEdition;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.page.WebPageFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubs.ContentServer;

/**
 * The reader example: mvn -B test -Dtest=ReaderExample -Dcontent=FOLDER -Dedition=GUID
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

    @Test
    public void showEdition() throws Exception {
        String guid = System.getProperty("edition", "sample-edition");
        // Port 0 lets the server pick a free port, which is read back from its address to build
        // the base URL given to setup.
        HttpServer server = ContentServer.start(Paths.get(System.getProperty("content", "stubs/content")), 0);
        ReaderManager.getInstance().setup(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");

        for (String pageType : new String[]{"normal", "popup"}) {
            ReaderTestServer.Result<ReaderEdition> result = loadEdition(guid, pageType, null);
            // A failed page type is reported and skipped, so the other type still prints.
            if (result.error != null) {
                System.out.println(pageType + ": failed, " + result.error.getReason());
                continue;
            }
            ReaderEdition edition = result.content;
            System.out.println("Edition " + guid + " of " + edition.getPublicationId() + " as " + pageType);
            for (BaseReaderPage page : edition.getPages()) {
                System.out.println("  page " + page.getId() + ": " + page.getTitle() + " (" + page.getUrl() + ")");
            }
            // getArticles can be null, so it is checked before looping.
            if (edition.getArticles() != null) {
                for (BaseReaderPage popup : edition.getArticles()) {
                    System.out.println("  popup " + popup.getId() + ": " + popup.getTitle() + " " + popup.getContent());
                }
            }
        }

        // The first page id comes from a fresh normal load. This throws if that load failed, since
        // content then stays null.
        String firstPage = loadEdition(guid, "normal", null).content.getPages().get(0).getId();
        String[] outcome = new String[1];
        // The static listener is set before the fragment is added, so its single report reaches
        // the one-element array the callbacks can write into.
        ReaderManager.sReaderLoadListener = new ReaderLoadListener() {

            @Override
            public void loaded() {
                outcome[0] = "loaded";
            }

            @Override
            public void failed(ContentException error) {
                outcome[0] = "failed: " + error.getReason();
            }
        };
        WebPageFragment fragment = WebPageFragment.newInstance(guid, firstPage, "normal");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // await runs the looper until either callback has set outcome, and fails after ten
        // seconds.
        await(() -> outcome[0] != null);
        WebView webView = fragment.getView().findViewById(R.id.web_view);
        System.out.println("Page " + firstPage + " " + outcome[0] + ", showing:");
        System.out.println(shadowOf(webView).getLastLoadDataWithBaseURL().data);
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping with delay 0 closes the server at once, so the port is not left bound after the
        // run.
        server.stop(0);
    }
}
