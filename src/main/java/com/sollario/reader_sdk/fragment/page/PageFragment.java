/*
 * Base for fragments that show one reader page. Shortly after the activity is created, it looks
 * the page up in the database by content id, then fetches its body from the content manager by
 * page type, merges the body into the page and saves the page when it changed, and hands the body
 * to the subclass to render. Progress-bar and error-card visibility are changed through posts to
 * the handler, mostly only while the fragment is usable. Failures go through onPageLoadFailed,
 * which notifies the shared ReaderLoadListener and by default shows the error card, whose refresh
 * restarts from the lookup or the fetch.
 */
package com.sollario.reader_sdk.fragment.page;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.listener.ReaderLoadListener;
import com.sollario.reader_sdk.component.object.content.BaseContent;
import com.sollario.reader_sdk.component.object.content.BaseReaderPage;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.viewholders.ErrorCardVH;
import com.sollario.reader_sdk.fragment.ActionContentFragment;

import java.io.File;

public abstract class PageFragment extends ActionContentFragment<IContent> {

    /* Constants */

    private static final String TAG = "PS_" + PageFragment.class.getSimpleName();

    /* Runnables */

    private Runnable mPageRunnable;

    /* Views */

    private ProgressBar mProgressBar;
    /**
     * Built only when the layout has an error container; otherwise it stays null.
     */
    protected ErrorCardVH mErrorCardVH; // Error Card View
    protected FrameLayout mErrorContainer;

    /* Listener */

    private ReaderLoadListener mLoadListener;

    /* Lifecycle Callbacks */

    @Override
    public void onDestroy() {
        try {
            // Cancels a lookup that is still pending, and does it before super.onDestroy clears
            // mHandler.
            mHandler.removeCallbacks(mPageRunnable);
            // Dropped so callbacks that arrive late no longer reach the shared listener.
            setLoadListener(null);
            mProgressBar = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The shared load listener is set before the page lookup, so it hears its failures too.
            setLoadListener(ReaderManager.sReaderLoadListener);

            /* Attempt To Retrieve Page From DB */

            if (!TextUtils.isEmpty(mContentId)) {

                /* Load Page Data */

                if(mHandler != null) {
                    // The lookup runs 333 ms later on the handler's thread. The runnable is kept
                    // so onDestroy can cancel it.
                    mPageRunnable = () -> getPage(mContentId);
                    mHandler.postDelayed(mPageRunnable, 333);
                }
            } else {
                // With no content id there is nothing to look up, so the failure is reported at
                // once.
                onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (mErrorCardVH != null) {
                // Passed on so the error card can adjust to the new configuration.
                mErrorCardVH.onConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Pages */

    public String getFullPath(String startPath, String endPath) {
        Uri startUri = Uri.parse(startPath);
        return Uri.withAppendedPath(startUri, endPath).getPath();
    }

    /* Getters / Setters */

    public ReaderLoadListener getLoadListener() {
        return mLoadListener;
    }

    public void setLoadListener(ReaderLoadListener loadListener) {
        mLoadListener = loadListener;
    }

    /**
     * Hook with no default behaviour.
     */
    public void printPage() {
        // Override in Child
    }

    @Override
    public void loadContent() {
        try {
            // When the fragment is not usable, nothing happens at all: no progress bar and no
            // failure report.
            if(usable()) {

                /* Show Progress */

                showProgressBar();

                /* Load Page Content */

                if (!TextUtils.isEmpty(mContentId)) {
                    // Read again on each load, so the fragment follows the current
                    // ReaderManager.sReaderLoadListener.
                    setLoadListener(ReaderManager.sReaderLoadListener);
                    if (mContent != null) {
                        if(usable()) {
                            loadPageContent();
                        } else {
                            onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
                        }
                    } else {
                        // A content id with no page found behind it is also reported as
                        // INVALID_PAGES.
                        onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
                    }
                } else {
                    onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
                }
            }
        } catch (Exception e) {
            // The default failure path also hides the progress bar and shows the error card.
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    /**
     * Starts a request only when mContent is a BaseReaderPage whose type is "normal" or "popup";
     * in any other case no request starts and nothing is reported.
     */
    public void loadPageContent() {
        try {
            IContentManager.IContentListener pageContentListener = new IContentManager.IContentListener<SimpleContent<?>>() {

                @Override
                public void deliverContent(@Nullable SimpleContent<?> pageContent) {
                    try {
                        if (pageContent != null) {

                            /* Append And Save Content */

                            if(mContent instanceof BaseReaderPage) {
                                BaseReaderPage page = (BaseReaderPage) mContent;

                                /* Append Content & Save */

                                if(page.addContent(pageContent)) {
                                    // Only a page that addContent reports as changed is saved, and
                                    // no listener is passed for the save. The body is handed to
                                    // the subclass either way.
                                    mReaderManager.getContentManager().insertPage(page, null);
                                }

                                /* Process Page Content */

                                loadPageContent(pageContent);
                            } else {
                                onPageLoadFailed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
                            }
                        } else {
                            // An empty delivery is treated as an unknown failure.
                            onPageLoadFailed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
                        }
                    } catch (Exception e) {
                        onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
                    }
                }

                @Override
                public void failed(ContentException error) {
                    // Errors from the content manager pass through unchanged.
                    onPageLoadFailed(error);
                }
            };

            /* Load Page Content */

            if(mContent instanceof BaseReaderPage) {
                String pageType = mContent.getPageType();
                if(pageType.equals("normal")) {
                    mReaderManager.getContentManager().getPageContent((BaseReaderPage) mContent, pageContentListener);
                } else if(pageType.equals("popup")) {
                    mReaderManager.getContentManager().getPopupContent((BaseReaderPage) mContent, pageContentListener);
                }
            }
        } catch (Exception e) {
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    public void onPageContentLoaded(IContent content) {
        hideProgressBar();
    }

    public void onPageLoadFailed(ContentException e) {
        // By default every failure also shows the error card.
        onPageLoadFailed(e, true);
    }

    public void onPageLoadFailed(ContentException e, boolean showErrorCard) {
        try {

            /* Fall Back To Unknown Error */

            ContentException error = e != null ? e : new ContentException(ContentException.Reason.UNKNOWN, TAG);

            /* Handle Error On Outside */

            if(mLoadListener != null) {
                // The outside listener hears of the error before the card is posted.
                mLoadListener.failed(error);
            }

            /* Show Error Card On Inside */

            if(showErrorCard) {
                // Both changes are queued on the handler and run later, in this order.
                hideProgressBar();
                showErrorCard();
            }
        } catch (Exception ex) {
            if(mLoadListener != null) {
                // If handling throws, the listener gets the original argument and then an UNKNOWN
                // error carrying what was thrown.
                mLoadListener.failed(e);
                mLoadListener.failed(new ContentException(ContentException.Reason.UNKNOWN, TAG, ex));
            }
        }
    }

    public void onPageLoadFailed(Exception ex) {
        // A plain exception is wrapped as EXCEPTION with this class's tag.
        ContentException e = new ContentException(ContentException.Reason.EXCEPTION, TAG, ex);
        onPageLoadFailed(e);
    }

    public void onPageLoadFailed() {
        // The cast selects the ContentException overload, where null becomes an UNKNOWN error.
        onPageLoadFailed((ContentException) null);
    }

    public void onReaderLoaded() {
        if(mLoadListener != null) {
            mLoadListener.loaded();
        }
    }

    /* Page Load Operations */

    public void getPage(String pageId) {
        try {
            ContentOptions pageOptions = new ContentOptions();
            pageOptions.pageType = getPageType();
            // The type comes from the subclass, not from mContent, since no page is loaded yet.
            pageOptions.pageId = pageId;
            mReaderManager.getContentManager().getPageFromDb(getUniqueId(), pageOptions, new IContentManager.IContentListener<BaseReaderPage>() {

                @Override
                public void deliverContent(@Nullable  BaseReaderPage content) {
                    // The page, possibly null, goes to observePage, which decides between loading
                    // it and failing.
                    observePage(content);
                }

                @Override
                public void failed(ContentException error) {
                    onPageLoadFailed(error);
                }
            });
        } catch (Exception e) {
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    public void observePage(IContent content) {
        try {
            if (content != null) {
                // Kept as mContent so a refresh can skip the lookup next time.
                mContent = content;
                loadContent();
            } else {
                onPageLoadFailed(new ContentException(ContentException.Reason.INVALID_PAGES, TAG));
            }
        } catch (Exception e) {
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    @Override
    public void setupViews(View parentView) {
        super.setupViews(parentView);
        try {

            /* Process Progress Bar */

            mProgressBar = parentView.findViewById(R.id.progress_bar);

            /* Set Up Error Card */

            mErrorContainer = parentView.findViewById(R.id.error_container);
            // Without this container, no error card is built and its tap and refresh hooks are
            // never wired.
            if(mErrorContainer != null) {
                mErrorContainer.setOnClickListener(this::onErrorCardTapped);
                View.OnClickListener refreshListener = this::onErrorCardRefreshed;
                View.OnClickListener dismissListener = this::onErrorCardDismissed;
                // Subclasses can override the factory to supply their own card.
                mErrorCardVH = createErrorCardVH(mErrorContainer, refreshListener, dismissListener);
                mErrorCardVH.setupErrorCard();
            }

            /* Init State */

            showProgressBar();
        } catch (Exception e) {
            // A failure here also reaches the load listener, since setupViews can run after the
            // listener was set.
            onPageLoadFailed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
        }
    }

    public abstract String getContentEndpoint(BaseContent content);

    /**
     * Not called by this class; only the SimpleContent overload is used, after a delivered body is
     * merged.
     */
    public abstract void loadPageContent(File htmlFile);

    public abstract void loadPageContent(SimpleContent<?> content);

    /**
     * Used only for the database lookup options; the content fetch uses the loaded page's own
     * type.
     */
    public abstract String getPageType();

    /**
     * Passed as the first argument of the database lookup.
     */
    protected abstract String getUniqueId();

    /* Create Error Card View Holder */

    protected ErrorCardVH createErrorCardVH(ViewGroup view, View.OnClickListener refreshListener, View.OnClickListener dismissListener) {
        // Override point for a custom error card.
        return new ErrorCardVH(view, refreshListener, dismissListener);
    }

    /* Listeners */

    protected void onErrorCardTapped(View view) {
        // Override In Child If Necessary
    }

    protected void onErrorCardRefreshed(View view) {
        try {

            /* Reload Page, Or Look It Up Again When That Failed */
            if (mContent == null) {
                // No page yet means the lookup failed, so it is repeated. Otherwise only the body
                // fetch runs again.
                getPage(mContentId);
            } else {
                loadContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onErrorCardDismissed(View view) {
        try {

            /* Hide Error Card */

            if(usable()) {
                // This check and the ones in hideErrorCard are repeated inside the posted
                // runnable, because the fragment can stop being usable before the runnable runs.
                hideErrorCard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* View Visibility Updates */

    protected void hideErrorCard() {
        try {
            if(usable()) {
                if (mHandler != null) {
                    mHandler.post(() -> {
                        if (usable()) {
                            if (mErrorContainer != null) {
                                // Visibility is set only when it actually changes.
                                if (mErrorContainer.getVisibility() != View.GONE) {
                                    mErrorContainer.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showErrorCard() {
        try {
            if(usable()) {
                if (mHandler != null) {
                    mHandler.post(() -> {
                        if (usable()) {
                            if (mErrorContainer != null) {
                                if (mErrorContainer.getVisibility() != View.VISIBLE) {
                                    mErrorContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void hideProgressBar() {
        try {
            // Gated on usable() only when posting; the runnable itself just checks the view.
            if(usable()) {
                if (mHandler != null) {
                    mHandler.post(() -> {
                        if(mProgressBar != null) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            // Passing false keeps this failure from showing the card. Because the default failure
            // path calls hideProgressBar, a throw here cannot loop back into it.
            onPageLoadFailed(error, false);
        }
    }

    protected void showProgressBar() {
        try {
            // Unlike hideProgressBar there is no usable() check; a live handler is all that is
            // needed, which lets setupViews show it while the view is still being built.
            if(mHandler != null) {
                mHandler.post(() -> {
                    if(mProgressBar != null) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                });
            }
        } catch (Exception e) {
            ContentException error = new ContentException(ContentException.Reason.EXCEPTION, TAG, e);
            onPageLoadFailed(error, false);
        }
    }
}
