/*
 * Runs app startup as a state machine over PPStartupState, starting from didFinishLaunching and
 * ending in Launched. Each change goes through setStartupState, which first calls
 * willChangeToNewState to undo what the old state set up, then runs the new state's entry actions;
 * several states move straight on to another state. Events return by three routes: the delegate's
 * "hasEndpoint" key, the "PPDocumentSetChanged" notification (handled by didGetOPDS) and the
 * loading document's "state" key, and the last two can lead to didLoadDocument. The three Document
 * fields each belong to one state, must be set before that state is entered, and must all be null
 * once Launched is reached. After Launched, only reset can change the state.
 */
package com.altero.pugpig.products;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.ObserverList;

import java.util.Locale;

/**
 * Drives the app's startup sequence through the PPStartupState states.
 * Illegal transitions and inconsistent state are reported through assertions.
 */

public class StartupController {

    /**
     * Set before AutoDocumentLoading is entered and observed on its "state" key while the download
     * runs.
     */
    Document loadingDocument;
    Document newestDocument;
    Document lastLoadedDocument;

    StartupControllerDelegate startupDelegate;

    /**
     * Only reset assigns this field directly; every other change goes through setStartupState.
     */
    PPStartupState startupState = PPStartupState.Uninitialised;

    void didFinishLaunching() {
        if (!startupDelegate.hasEndpoint()) {
            setStartupState(PPStartupState.PickEndpoint);
        } else {
            reloadOPDS();
        }
    }

    /**
     * A failed load is retried on returning to the foreground, a launched app only refreshes its
     * documents, and every other state is left running as it is.
     */
    void willEnterForeground() {
        if (startupState == PPStartupState.LoadFailed) {
            reloadOPDS();
        } else if (startupState == PPStartupState.Launched) {
            startupDelegate.refreshDocuments();
        }
    }

    /**
     * With auto-open, the controller waits for the feed even when documents exist, because it must
     * choose which one to open. Without it, existing documents let the picker open at once while a
     * refresh runs.
     */
    void reloadOPDS() {
        if (startupDelegate.shouldAutomaticallyOpenLatestDocument()) {
            setStartupState(PPStartupState.WaitingForOPDS);
        } else if (startupDelegate.hasDocuments()) {
            setStartupState(PPStartupState.LaunchDocumentPicker);
            startupDelegate.refreshDocuments();
        } else {
            setStartupState(PPStartupState.WaitingForOPDS);
        }
    }

    /**
     * Cleanup must run first because the old state's observers are removed there. Assigning
     * Uninitialised directly avoids both exceptions in setStartupState: leaving Launched and
     * entering Uninitialised.
     */
    void reset() {
        willChangeToNewState();

        startupState = PPStartupState.Uninitialised;

        didFinishLaunching();
    }

    /**
     * Undoes what entering each state set up: observers added in setStartupState are removed here,
     * and state-specific documents are cleared. A loadingDocument already handed on (downloaded)
     * is skipped.
     */
    void willChangeToNewState() {
        switch (startupState) {
            case PickEndpoint:
                startupDelegate.removeObserver(this, "hasEndpoint");
                break;
            case WaitingForOPDS:
                NotificationCenter.removeObserver(this, "PPDocumentSetChanged", null);
                break;
            case AutoDocumentLoading:
                if (loadingDocument != null)
                    loadingDocument.removeObserver(this, "state");
                loadingDocument = null;
                break;
            case LaunchLastDocument:
                lastLoadedDocument = null;
                break;
            case LaunchNewDocument:
                newestDocument = null;
                break;
            default:
                break;
        }
    }

    void setStartupState(PPStartupState newState) {
        // Setting the same state again does nothing, so no entry action runs twice.
        if (startupState != newState) {
            PPStartupState previousState = startupState;

            // Captured before the change so the loading screen is not reopened when moving between
            // WaitingForOPDS, LoadFailed and AutoDocumentLoading.
            boolean previousStateWasLoadingScreen = previousState == PPStartupState.WaitingForOPDS || previousState == PPStartupState.LoadFailed || previousState == PPStartupState.AutoDocumentLoading;

            willChangeToNewState();

            // Cleanup has already run by this point, but Launched has nothing to clean up, so
            // nothing is lost when this throws.
            if (previousState == PPStartupState.Launched) {
                throw new IllegalArgumentException("It is illegal to set the application to any other state after it has finished starting up (except for reset)");
            }

            startupState = newState;

            switch (startupState) {
                case PickEndpoint:
                    startupDelegate.addObserver(this, "hasEndpoint", ObserverList.OPTION_NEW, null);
                    startupDelegate.pickEndpoint();
                    break;

                case WaitingForOPDS:
                    if (!previousStateWasLoadingScreen)
                        startupDelegate.openLoadingScreen();
                    // The observer is added before the refresh, so a notification posted while
                    // refreshDocuments runs still reaches didGetOPDS.
                    NotificationCenter.addObserver(this, "didGetOPDS", "PPDocumentSetChanged", null);

                    startupDelegate.refreshDocuments();

                    break;

                case AutoDocumentLoading:
                    // When it is already downloaded, no observer is added and no download is
                    // started.
                    if (loadingDocument.state() == Document.STATE_DOWNLOADED) {
                        // Example: a downloaded document goes AutoDocumentLoading, then
                        // LaunchNewDocument, then Launched. Leaving LaunchNewDocument clears
                        // newestDocument, so the Launched assertion holds.
                        newestDocument = loadingDocument;
                        loadingDocument = null;
                        setStartupState(PPStartupState.LaunchNewDocument);
                    } else {
                        if (!previousStateWasLoadingScreen)
                            startupDelegate.openLoadingScreen();
                        loadingDocument.addObserver(this, "state", ObserverList.OPTION_NEW, null);
                        loadingDocument.authoriseAndDownload();
                    }
                    break;

                case LaunchLastDocument:
                    testAssertion(lastLoadedDocument != null, "PPStartupStateLaunchLastDocument must have a lastLoadedDocument");
                    // The move to Launched runs LaunchLastDocument's cleanup, which clears
                    // lastLoadedDocument.
                    startupDelegate.openDocument(lastLoadedDocument);
                    setStartupState(PPStartupState.Launched);
                    break;

                case LaunchNewDocument:
                    testAssertion(newestDocument != null, "PPStartupStateLaunchNewDocument must have a newestDocument");
                    startupDelegate.openDocument(newestDocument);
                    setStartupState(PPStartupState.Launched);
                    break;

                case LoadFailed:
                    if (!previousStateWasLoadingScreen)
                        startupDelegate.openLoadingScreen();
                    break;

                case LaunchDocumentPicker:
                    // Reaching the picker state without a picker is treated as a configuration
                    // error and throws.
                    testAssertion(startupDelegate.hasDocumentPicker(), "It is illegal to not have a doc picker and not have auto load");
                    startupDelegate.returnToDocumentPicker();
                    setStartupState(PPStartupState.Launched);
                    break;

                case Launched:
                    // This holds because leaving each launching state nulls its own field and
                    // AutoDocumentLoading's cleanup nulls loadingDocument.
                    testAssertion(loadingDocument == null && lastLoadedDocument == null && newestDocument == null, "One of the state specific variables was not niled before launch completed");
                    break;

                case Uninitialised:
                    throw new IllegalArgumentException("It is illegal to set the application to the uninitialised state");

                default:
                    break;
            }
        }

    }

    /**
     * Example with auto-open: newest X and last loaded Y differ, so X is loaded; if the newest is
     * Y itself, Y is reopened without loading. The comparison is by identity, not equals().
     */
    void didGetOPDS(Notification notification) {
        if (!startupDelegate.hasDocuments()) {
            setStartupState(PPStartupState.LoadFailed);
        } else if (startupDelegate.shouldAutomaticallyOpenLatestDocument()) {
            // These locals shadow the fields; only the document for the chosen state is stored.
            Document newestDocument = startupDelegate.newestDocument();
            Document lastLoadedDocument = startupDelegate.lastLoadedDocument();
            if (newestDocument != null && newestDocument != lastLoadedDocument) {
                // Must be set before the state change, because entering AutoDocumentLoading reads
                // it at once.
                loadingDocument = newestDocument;
                setStartupState(PPStartupState.AutoDocumentLoading);
            } else if (lastLoadedDocument != null) {
                this.lastLoadedDocument = lastLoadedDocument;
                setStartupState(PPStartupState.LaunchLastDocument);
            } else if (startupDelegate.hasDocumentPicker()) {
                setStartupState(PPStartupState.LaunchDocumentPicker);
            } else {
                setStartupState(PPStartupState.LoadFailed);
            }
        } else {
            setStartupState(PPStartupState.LaunchDocumentPicker);
        }
    }

    void didLoadDocument() {
        // Success is a data source, or updated or downloaded. Otherwise it falls back to the last
        // loaded document, then the picker, then failure. Requires a non-null loadingDocument.
        if (loadingDocument.dataSource() != null || loadingDocument.state() == Document.STATE_UPDATED || loadingDocument.state() == Document.STATE_DOWNLOADED) {
            newestDocument = loadingDocument;
            setStartupState(PPStartupState.LaunchNewDocument);
        } else if (startupDelegate.lastLoadedDocument() != null) {
            // Asks the delegate again rather than using the field, which is null outside
            // LaunchLastDocument.
            lastLoadedDocument = startupDelegate.lastLoadedDocument();
            setStartupState(PPStartupState.LaunchLastDocument);
        } else if (startupDelegate.hasDocumentPicker()) {
            setStartupState(PPStartupState.LaunchDocumentPicker);
        } else {
            setStartupState(PPStartupState.LoadFailed);
        }
    }

    /**
     * Dispatches observed key changes: document state changes may end a load, and a new endpoint
     * starts the feed load.
     */
    public void observeValueForKeyPath (String keyPath,
                                       Object object,
                                   Dictionary change,
                                                   Object context) {
        if ("state".equals(keyPath)) {
            testAssertion(object == loadingDocument, "The only thing we should be observing is the loadingDocument");

            // New, updated and downloaded end the wait; other state changes are ignored.
            if (loadingDocument.state() == Document.STATE_NEW || loadingDocument.state() == Document.STATE_UPDATED || loadingDocument.state() == Document.STATE_DOWNLOADED) {
                // STATE_NEW also ends the wait, but didLoadDocument counts it as success only if
                // the document has a data source; otherwise it falls back.
                didLoadDocument();
            }
        } else if ("hasEndpoint".equals(keyPath)) {
            reloadOPDS();
        } else {
            // Any other key path is reported as an assertion failure, which throws.
            testAssertion(false, String.format(Locale.getDefault(), "StartupController should not be observing keypath %s on object %s", keyPath, object));
        }
    }

    void retryLoad() {
        reloadOPDS();
    }

    /**
     * Cancelling settles the load with its current outcome, using the same fallbacks as a finished
     * load.
     */
    void cancelCurrentOperation() {
        didLoadDocument();
    }

    /**
     * Throws IllegalArgumentException instead of using Java's assert, so these checks run even
     * when assertions are disabled.
     */
    private void testAssertion(boolean condition, String format) {
        if (!condition)
            throw new IllegalArgumentException(format);
    }
}
