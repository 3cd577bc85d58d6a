/*
 * Shows one page of an edition in a WebView. newInstance packs the edition guid, page id and page
 * type into arguments, and setupArguments reads them back. Both loadPageContent overloads, one for
 * a local HTML file and one for fetched HTML, end in onPageShown.
 */
package com.sollario.reader_sdk.fragment.page;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.SimpleContent;

import java.io.File;
import java.net.URI;

/**
 * The reader's page screen: shows a stored page of an edition in a WebView.
 */
public class WebPageFragment extends PageFragment {

    /* Constants */

    private static final String ARG_EDITION_GUID = "edition_guid";
    private static final String ARG_PAGE_TYPE = "page_type";

    /* Members */

    private String mEditionGuid;
    private String mPageType;
    private WebView mWebView;

    public static WebPageFragment newInstance(String editionGuid, String pageId, String pageType) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_EDITION_GUID, editionGuid);
        // The page id is stored under the parent's key, so ActionContentFragment.setupArguments
        // reads it into mContentId.
        arguments.putString(ARG_CONTENT_ID, pageId);
        arguments.putString(ARG_PAGE_TYPE, pageType);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void setupArguments(Bundle arguments) {
        // super runs first, so mContentId is set along with the two fields below.
        super.setupArguments(arguments);
        if (arguments != null) {
            mEditionGuid = arguments.getString(ARG_EDITION_GUID);
            mPageType = arguments.getString(ARG_PAGE_TYPE);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_web_page;
    }

    @Override
    public void setupViews(View parentView) {
        mWebView = parentView.findViewById(R.id.web_view);
        // The WebView is found before super.setupViews runs, so the parent's setup already sees it
        // set.
        super.setupViews(parentView);
    }

    /* Pages */

    @Override
    public String getContentEndpoint(BaseContent content) {
        // A popup has no address of its own: its content came with the popovers feed
        String url = ((BaseReaderPage) content).getUrl();
        // A null url resolves the empty string against the server address, and an absolute url
        // comes back unchanged.
        return URI.create(mReaderManager.getServerAddress()).resolve(url != null ? url : "").toString();
    }

    @Override
    public void loadPageContent(File htmlFile) {
        mWebView.loadUrl(Uri.fromFile(htmlFile).toString());
        onPageShown();
    }

    @Override
    public void loadPageContent(SimpleContent<?> content) {
        // Relative links in the page resolve against its address on the content server
        String baseUrl = getContentEndpoint((BaseContent) mContent);
        // The HTML is passed as text in utf-8 with no history URL, and String.valueOf turns
        // content that is not a String into text.
        mWebView.loadDataWithBaseURL(baseUrl, String.valueOf(content.getContent()), "text/html", "utf-8", null);
        onPageShown();
    }

    private void onPageShown() {
        // The page is reported before the reader-wide load, in that order for both overloads.
        onPageContentLoaded(mContent);
        onReaderLoaded();
    }

    @Override
    public String getPageType() {
        return mPageType;
    }

    @Override
    protected String getUniqueId() {
        // getPageFromDb uses its uniqueId as the edition guid, and this returns exactly that guid.
        return mEditionGuid;
    }
}
