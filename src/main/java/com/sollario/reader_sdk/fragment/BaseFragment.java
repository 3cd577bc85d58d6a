/*
 * Base for the SDK's fragments, built as a lifecycle template: subclasses read arguments in
 * onCreate, bind views on the freshly inflated root in onCreateView, and start their components in
 * onViewCreated. It keeps a handler and the root view for subclasses and tracks whether a view
 * exists and whether the next display counts as a first load. It also offers toast and debug error
 * reporting that only reach the activity while usable() holds.
 */
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.util.PSUtils;

public abstract class BaseFragment extends Fragment {

    /* Constants */

    private static final String TAG = "PS_" + BaseFragment.class.getSimpleName();

    /* Singletons */

    public static ReaderManager mReaderManager = ReaderManager.getInstance();

    /* Members */

    protected Handler mHandler; // Handler That Runs On UI Thread
    protected ViewGroup mParentContainer; // Parent Container Which Processes Layout Params
    protected ViewGroup mRootView; // Root View
    /**
     * Starts true, is set back to true in onStop, and is saved and restored under "firstload".
     * This class never sets it false.
     */
    protected boolean mIsFirstLoad = true; // Is First Time Fragment Is Being Displayed
    /**
     * True from onCreateView until onDestroyView.
     */
    protected boolean mOnCreateViewCalled = false; // Checks If View Already Created / Attached

    /* Abstract */

    public abstract int getLayout();
    /**
     * Called with getArguments(), which is null when no arguments were set. It runs before any
     * view exists.
     */
    public abstract void setupArguments(Bundle arguments);
    public abstract void setupViews(View parentView);
    public abstract void setupComponents();

    /* Lifecycle Callbacks */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler binds to the looper of the thread running onCreate, which is the main thread
        // in the normal fragment lifecycle.
        mHandler = new Handler();
        try {
            // Argument errors are only printed, so a bad Bundle does not stop the fragment from
            // being created.
            setupArguments(getArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentContainer = container;
        // attachToRoot is false, so the container only supplies layout params. The layout's root
        // must be a ViewGroup, or the cast throws.
        mRootView = (ViewGroup) inflater.inflate(getLayout(), mParentContainer, false);
        setupViews(mRootView);
        mOnCreateViewCalled = true;
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupComponents();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null) {
            // The saved flag replaces the default only when the fragment is recreated from saved
            // state.
            mIsFirstLoad = savedInstanceState.getBoolean("firstload");
        }
    }

    @Override
    public void onStop() {
        mIsFirstLoad = true;
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstload", mIsFirstLoad);
    }

    @Override
    public void onDestroy() {
        // After this, code that checks mHandler for null stops posting. onDestroyView has already
        // run by now.
        mHandler = null;
        mRootView = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnCreateViewCalled = false;
    }

    /* Toast */

    public void displayToast(String message, int duration) {
        if(usable()) {
            // Null or empty messages show nothing.
            if(!TextUtils.isEmpty(message)) {
                PSUtils.displayToast(getActivity(), message, duration);
            }
        }
    }

    public void displayToast(String message) {
        displayToast(message, Toast.LENGTH_SHORT);
    }

    public void displayUnknownErrorToast() {
        displayToast(getString(R.string.error_unknown));
    }

    /* Handler */

    public Handler getHandler() {
        return mHandler;
    }

    public boolean usable() {
        // Attached, has an activity, is not being removed, and has not saved its state yet. After
        // state is saved, UI work is skipped.
        return isAdded()
                && getActivity() != null
                && !isRemoving()
                && !isStateSaved();
    }

    public boolean usableAndResumed() {
        return usable()
                && isResumed();
    }

    /* Errors */

    public void onContentException(ContentException e) {
        // The cause is printed in every build, not just debug ones.
        Exception exception = e.getInternalException();
        if(exception != null) {
            exception.printStackTrace();
        }
        try {

            /* We fail silently but still show devs if in debug */

            if(PSUtils.isDebug()) {
                String message = null;
                ContentException.Reason reason = e.getReason();
                // Example: reason EXCEPTION with a cause whose message is "timeout" gives
                // "timeout". Any other reason, or a cause with a null message, falls back to the
                // reason's name, such as "CACHE_ERROR".
                if(reason == ContentException.Reason.EXCEPTION && exception != null) {
                    message = exception.getMessage();
                }

                if(message == null) {
                    message = reason.name();
                }

                // Build Debug Message
                String debugMessage = "Source: " + e.getSource() + System.lineSeparator() + message;

                // Display To Console
                Log.w(TAG, debugMessage);
                if(exception != null) {
                    exception.printStackTrace();
                }

                // Display Toast
                if(usable()) {
                    // The toast shows the same text as the log line: the source and the message on
                    // two lines.
                    PSUtils.displayToast(getActivity(), debugMessage);
                }
            }
        } catch (Exception ex) {
            // Failures while reporting are swallowed, so error reporting cannot throw into the
            // caller.
            ex.printStackTrace();
        }
    }
}
