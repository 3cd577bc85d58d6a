/*
 * Keeps editions, pages and fetched feeds in one SQLite database so the reader can work from
 * stored copies. Pages are keyed by edition guid, page type and page id, so one id can exist as
 * both a normal page and a popup of the same edition. Page writes go through savePage, which
 * updates in place before inserting, so a page's first insert fixes its place in the rowid order
 * that every read returns. insertEdition writes the edition row and its pages in one transaction.
 */
package com.sollario.reader_sdk.component.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite storage of editions, their pages under a page type, and the last copy of each feed.
 */
public class ContentDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "reader_content.db";
    /**
     * This matches the whole primary key of the pages table, so a read or update with it touches
     * at most one row. Its three placeholders take the edition guid, page type and page id, in
     * that order.
     */
    private static final String PAGE_KEY = "edition_guid = ? AND page_type = ? AND id = ?";

    public ContentDao(Context context) {
        // Schema version 1; onCreate runs only when the database file does not exist yet.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE editions (guid TEXT PRIMARY KEY, publication_id TEXT, bookmarked INTEGER, downloaded INTEGER)");
        db.execSQL("CREATE TABLE pages (edition_guid TEXT, page_type TEXT, id TEXT, title TEXT, url TEXT, content TEXT, PRIMARY KEY (edition_guid, page_type, id))");
        db.execSQL("CREATE TABLE feeds (url TEXT PRIMARY KEY, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one version so far
    }

    /* Editions */

    public ReaderEdition getEdition(String guid) {
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT publication_id, bookmarked, downloaded FROM editions WHERE guid = ?", new String[]{guid})) {
            // When no row has the guid, the result is null rather than an empty edition.
            if (!cursor.moveToFirst()) {
                return null;
            }
            ReaderEdition edition = new ReaderEdition();
            edition.setId(guid);
            edition.setPublicationId(cursor.getString(0));
            // The flags are written from booleans as 1 and 0, so any other stored value reads as
            // false.
            edition.setIsBookmarked(cursor.getInt(1) == 1);
            edition.setIsDownloaded(cursor.getInt(2) == 1);
            return edition;
        }
    }

    public ReaderEdition getEditionWithPages(String id, String pageType) {
        ReaderEdition edition = getEdition(id);
        if (edition != null) {
            // Only pages of the given type are attached, in rowid order. An edition with no such
            // pages gets an empty list, while an unknown edition gives null.
            edition.setPages(getPages("edition_guid = ? AND page_type = ?", id, pageType));
        }
        return edition;
    }

    public void insertEdition(ReaderEdition edition, List<BaseReaderPage> pages, String pageType) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("guid", edition.getId());
            values.put("publication_id", edition.getPublicationId());
            values.put("bookmarked", edition.isBookmarked());
            values.put("downloaded", edition.isDownloaded());
            // CONFLICT_REPLACE overwrites an edition already stored under the same guid, so its
            // flags and publication id take the new values.
            db.insertWithOnConflict("editions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            for (BaseReaderPage page : pages) {
                savePage(db, page, pageType);
            }
            // Without this call, endTransaction rolls back, so an exception from any page leaves
            // neither the edition row nor its pages written.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /* Pages */

    public BaseReaderPage getPage(String editionGuid, String pageType, String pageId) {
        List<BaseReaderPage> pages = getPages(PAGE_KEY, editionGuid, pageType, pageId);
        // The key is unique, so the list holds at most one page.
        return pages.isEmpty() ? null : pages.get(0);
    }

    public void insertPage(BaseReaderPage page) {
        savePage(getWritableDatabase(), page, page.getPageType());
    }

    private List<BaseReaderPage> getPages(String where, String... args) {
        List<BaseReaderPage> pages = new ArrayList<>();
        // The where text is spliced in as written, so its ? placeholders must match args one for
        // one. ORDER BY rowid returns pages in the order they were first inserted.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT edition_guid, page_type, id, title, url, content FROM pages WHERE " + where + " ORDER BY rowid", args)) {
            while (cursor.moveToNext()) {
                BaseReaderPage page = new BaseReaderPage();
                page.setEditionGuid(cursor.getString(0));
                page.setPageType(cursor.getString(1));
                page.setId(cursor.getString(2));
                page.setTitle(cursor.getString(3));
                page.setUrl(cursor.getString(4));
                page.setContent(cursor.getString(5));
                pages.add(page);
            }
        }
        return pages;
    }

    private void savePage(SQLiteDatabase db, BaseReaderPage page, String pageType) {
        // Updating in place keeps the page's order; a page without content keeps the stored one
        ContentValues values = new ContentValues();
        values.put("title", page.getTitle());
        values.put("url", page.getUrl());
        if (page.getContent() != null) {
            values.put("content", page.getContent());
        }
        String[] key = {page.getEditionGuid(), pageType, page.getId()};
        // update reports how many rows matched; zero means the page is new, so the key columns are
        // added and the row is inserted. Example: saving page p1 of edition e as normal twice
        // inserts a row the first time and updates that same row the second time, so its rowid
        // stays the same.
        if (db.update("pages", values, PAGE_KEY, key) == 0) {
            values.put("edition_guid", key[0]);
            values.put("page_type", key[1]);
            values.put("id", key[2]);
            // insertOrThrow turns a failed insert into an exception, which the transaction in
            // insertEdition then rolls back.
            db.insertOrThrow("pages", null, values);
        }
    }

    /* Feeds */

    public String getFeed(String url) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT content FROM feeds WHERE url = ?", new String[]{url})) {
            // Gives null when the URL was never stored.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void putFeed(String url, String content) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("content", content);
        // There is one row per URL, and a new copy replaces the old one.
        getWritableDatabase().insertWithOnConflict("feeds", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
