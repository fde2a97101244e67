/*
 * Holds the catalogue's editions as Document objects, keyed by entry identifier and kept in feed
 * order, behind one lazily created shared instance. The first read loads the catalogue and its URL
 * from disk, and it does so only once. refreshDocuments downloads a fresh feed in the background,
 * writes both files, and merges the feed into the map. It posts OPDSChangedNotification whether
 * the download works or fails. The merge reuses existing Document objects so their state carries
 * over, and the map is only read or replaced under the instance lock.
 */
package com.altero.pugpig.net;

import android.content.Context;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.NotificationCenter;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The editions of the OPDS catalogue. The last catalogue fetched is kept on disk, so the editions
 * (and what was downloaded of them) are known at the next start before the network answers.
 * OPDSChangedNotification is posted whenever the list changes.
 */
public class DocumentManager {
    public static final String OPDSChangedNotification = "PPDocumentSetChanged";
    public static final String RenderStateClearedNotification = "PPRenderStateCleared";

    private static final String CATALOGUE_FILE = "opds.xml";
    private static final String CATALOGUE_URL_FILE = "opds.url";

    private static DocumentManager sharedManager;

    /**
     * Rebuilt by applyCatalogue: editions in feed order come first, then any unlisted editions
     * that are kept. Guarded by this.
     */
    private final Map<String, Document> documents = new LinkedHashMap<>();
    private Document currentlyReadingDocument;
    private URL catalogueURL;
    /**
     * Set before the stored files are read, so a missing or unreadable stored catalogue is not
     * retried on every read. A successful refresh also sets it, so a later read does not reparse
     * the stored copy over the fresh map.
     */
    private boolean loaded;

    public static synchronized DocumentManager sharedManager() {
        if (sharedManager == null) {
            sharedManager = new DocumentManager();
        }
        return sharedManager;
    }

    /**
     * Where editions and the catalogue are stored: files/pugpig.
     */
    public File storageFolder() {
        Context context = Application.context();
        // Without an application context, the JVM temporary directory is used instead of the app's
        // files folder.
        File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "pugpig");
    }

    private File documentFolder(String uuid) {
        // Any character other than a letter, digit, dot, underscore or hyphen becomes "_", so
        // "a/b:c" gives the folder "a_b_c". A null identifier gives "unknown".
        String name = uuid == null ? "unknown" : uuid.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(new File(storageFolder(), "documents"), name);
    }

    private synchronized void loadStoredCatalogue() {
        if (loaded) return;
        loaded = true;
        byte[] data = DataUtils.dataWithContentsOfURL(fileURL(new File(storageFolder(), CATALOGUE_FILE)));
        byte[] urlData = DataUtils.dataWithContentsOfURL(fileURL(new File(storageFolder(), CATALOGUE_URL_FILE)));
        // Both files must be present, because the stored URL is handed to the feed parser together
        // with the data.
        if (data == null || urlData == null) return;
        try {
            catalogueURL = new URL(new String(urlData, StandardCharsets.UTF_8).trim());
        } catch (MalformedURLException e) {
            return;
        }
        AtomFeed feed = AtomFeed.feedWithData(data, catalogueURL);
        if (feed != null) {
            applyCatalogue(feed);
        }
    }

    private static URL fileURL(File file) {
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The editions, in catalogue order.
     */
    public synchronized ArrayList<Document> documents() {
        loadStoredCatalogue();
        // Returns a snapshot, so callers can iterate while a refresh replaces the map.
        return new ArrayList<>(documents.values());
    }

    public synchronized Document documentWithUuid(String uuid) {
        loadStoredCatalogue();
        return uuid == null ? null : documents.get(uuid);
    }

    public URL catalogueURL() {
        // Not synchronized and does not trigger the stored load, so it stays null until a read or
        // a successful refresh has run.
        return catalogueURL;
    }

    /**
     * Fetches the catalogue at opdsURL, keeps it, and updates the editions.
     */
    public void refreshDocuments(final URL opdsURL) {
        // useCaches is false, so the catalogue comes from the network and not from a cache.
        new AsynchronousDownloader(new URLRequest(opdsURL, false, URLRequest.DEFAULT_TIMEOUT), (response, data, error) -> {
            AtomFeed feed = error == null ? AtomFeed.feedWithData(data, opdsURL) : null;
            // A network error, or data that does not parse as a feed, leaves the editions and
            // stored files as they were. The notification is still posted so listeners can stop
            // waiting.
            if (feed == null) {
                Log.log("DocumentManager: catalogue %s not loaded: %s", opdsURL, error != null ? error.getMessage() : "not an Atom feed");
                NotificationCenter.postNotification(OPDSChangedNotification, this);
                return;
            }
            catalogueURL = opdsURL;
            DataUtils.writeToURL(data, fileURL(new File(storageFolder(), CATALOGUE_FILE)));
            DataUtils.writeToURL(opdsURL.toExternalForm().getBytes(StandardCharsets.UTF_8), fileURL(new File(storageFolder(), CATALOGUE_URL_FILE)));
            synchronized (this) {
                loaded = true;
                applyCatalogue(feed);
            }
        });
    }

    /**
     * Editions already known keep their Document (and their state); others are added; editions no
     * longer listed are dropped unless downloaded.
     */
    private void applyCatalogue(AtomFeed feed) {
        Map<String, Document> updated = new LinkedHashMap<>();
        for (AtomEntry entry : feed.entries()) {
            String uuid = entry.identifier();
            // Entries without an identifier cannot be keyed and are skipped.
            if (uuid == null) continue;
            Document document = documents.get(uuid);
            if (document == null) {
                document = new Document(entry, documentFolder(uuid));
            } else {
                document.updateWithEntry(entry);
            }
            updated.put(uuid, document);
        }
        for (Document old : documents.values()) {
            // Example: the map holds A, B (downloaded) and C (new), and the new feed lists C and
            // D. The result is C, D, B, because A is dropped and B is kept at the end.
            if (!updated.containsKey(old.uuid()) && old.state() != Document.STATE_NEW) {
                updated.put(old.uuid(), old);
            }
        }
        // Replaced in place while the caller holds the lock, so readers never see a half-built
        // map.
        documents.clear();
        documents.putAll(updated);
        NotificationCenter.postNotification(OPDSChangedNotification, this);
    }

    public Document currentlyReadingDocument() {
        return currentlyReadingDocument;
    }

    public void setCurrentlyReadingDocument(Document document) {
        currentlyReadingDocument = document;
    }

    /**
     * Forgets every rendered page (after a change of text size or night mode, for example), so
     * pages are drawn again with the new settings.
     */
    public void clearRenderState() {
        // documents() may first load the stored catalogue, and it returns a snapshot to iterate
        // over.
        for (Document document : documents()) {
            document.imageStore().releaseMemory();
        }
        NotificationCenter.postNotification(RenderStateClearedNotification, this);
    }
}
