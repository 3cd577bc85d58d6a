/*
 * Test helper for the content manager. The constructor copies a content folder into a fresh temp
 * directory, so tests can rewrite files without touching the source. It serves that copy on a free
 * loopback port and sets the ReaderManager singleton up with the address. await and loadEdition
 * turn the manager's listener calls into blocking calls by pumping the main looper until a Result
 * marks itself done.
 */
package com.sollario.reader_sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.ContentServer;

/**
 * Serves a copy of a content folder with the stand-in content server and sets the reader up with
 * its address.
 */
public class ReaderTestServer {

    public final Path folder;
    public final HttpServer server;

    public ReaderTestServer(Path content) throws IOException {
        folder = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(content)) {
            // Files.walk yields parents before children, so each directory exists before files are
            // copied into it. The root maps to folder itself, which createDirectories accepts.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = folder.resolve(content.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        server = ContentServer.start(folder, 0);
        ReaderManager.getInstance().setup(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public ReaderTestServer() throws IOException {
        this(Paths.get("stubs/content"));
    }

    /** Runs the main looper (its clock too) until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The check runs before each wait, so a condition that is already true returns without
            // pumping the looper.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the looper clock as well as running due tasks, so posted delays
            // elapse. The real sleep gives other threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Result<ReaderEdition> loadEdition(String guid, String pageType, Boolean bookmarked) {
        ContentOptions options = new ContentOptions();
        options.pageType = pageType;
        // A null bookmarked is passed through unchanged. ContentManagerTest expects a null flag to
        // keep the edition's stored value.
        options.bookmarked = bookmarked;
        Result<ReaderEdition> result = new Result<>();
        ReaderManager.getInstance().getContentManager().getEdition(guid, options, result);
        await(() -> result.done);
        return result;
    }

    /** What a listener was given. */
    public static class Result<T> implements IContentManager.IContentListener<T> {

        public T content;
        public ContentException error;
        /**
         * Both callbacks set done last, and await polls it. Callers then read content or error to
         * tell which callback ran.
         */
        public boolean done;

        @Override
        public void deliverContent(T content) {
            this.content = content;
            done = true;
        }

        @Override
        public void failed(ContentException error) {
            this.error = error;
            done = true;
        }
    }
}
