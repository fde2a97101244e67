package com.altero.pugpig.net;

import android.graphics.Bitmap;
import android.util.Base64;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.container.AtomFeed;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.net.auth.StoreSubscriptionAuthorization;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.ObserverList;
import com.altero.pugpig.util.RunnableWith;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An edition listed in the OPDS catalogue: its metadata (from the catalogue entry), its download
 * state, and, once downloaded, its pages. Observers can watch "state", "downloadProgress",
 * "dataSource" and "coverImage".
 * <p>
 * States: 0 new (not downloaded), 1 updated (downloaded, a newer version is listed), 2 authorising,
 * 3 downloading, 4 processing, 5 downloaded, 6 clearing.
 * <p>
 * Downloading fetches the edition's Atom feed (the acquisition link) and the page each entry links
 * to into the document's FileURLCache. Paid editions are authorised through the Authoriser the
 * purchases manager installs.
 */
public class Document implements Observable {
    public static final int STATE_NEW = 0;
    public static final int STATE_UPDATED = 1;
    public static final int STATE_AUTHORISING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_PROCESSING = 4;
    public static final int STATE_DOWNLOADED = 5;
    public static final int STATE_CLEARING = 6;

    public static final String ACQUISITION_REL = "http://opds-spec.org/acquisition";
    public static final String SAMPLE_REL = "http://opds-spec.org/acquisition/sample";
    public static final String IMAGE_REL = "http://opds-spec.org/image";
    public static final String THUMBNAIL_REL = "http://opds-spec.org/image/thumbnail";

    private static final String DOWNLOADED_MARKER = ".downloaded";

    /**
     * Decides whether a paid document has been bought, and authorises one. The purchases manager
     * installs itself as the authoriser.
     */
    public interface Authoriser {
        boolean hasPurchased(Document document);

        /**
         * Obtains the right to download document (asking the store named by authorisationClass, or
         * any when null) and reports success.
         */
        void authorise(Document document, Class<?> authorisationClass, RunnableWith<Boolean> completion);
    }

    private static Authoriser authoriser;

    public static void setAuthoriser(Authoriser newAuthoriser) {
        authoriser = newAuthoriser;
    }

    public static Authoriser authoriser() {
        return authoriser;
    }

    /**
     * Public so the purchase flow can hold a downloaded preview in another state while it buys.
     */
    public int state = STATE_NEW;

    private AtomEntry entry;
    private final FileURLCache cache;
    private final ObserverList observers = new ObserverList(this);
    private Boolean requiresAuthorisationOverride;
    private float downloadProgress;
    private boolean downloadFailed;
    private DocumentDataSource dataSource;
    private DocumentImageStore imageStore;
    private Bitmap coverImage;
    private boolean loadingCover;
    private String username;
    private String password;
    private final Map<String, String> credentialHeaders = new LinkedHashMap<>();

    public Document(AtomEntry entry, File cacheFolder) {
        this.entry = entry;
        this.cache = new FileURLCache(cacheFolder);
        state = downloadedStateForEntry();
    }

    /**
     * Takes the metadata of a newer catalogue entry for the same edition. A downloaded edition whose
     * entry changed becomes "updated".
     */
    public void updateWithEntry(AtomEntry newEntry) {
        entry = newEntry;
        if (state == STATE_DOWNLOADED || state == STATE_UPDATED) {
            setState(downloadedStateForEntry());
        }
    }

    private int downloadedStateForEntry() {
        File marker = new File(cache.root(), DOWNLOADED_MARKER);
        if (!marker.isFile()) return STATE_NEW;
        byte[] recorded = DataUtils.dataWithContentsOfURL(fileURL(marker));
        Date updated = entry.updatedDate();
        if (recorded != null && updated != null) {
            try {
                long downloadedAt = Long.parseLong(new String(recorded, StandardCharsets.UTF_8).trim());
                if (updated.getTime() > downloadedAt) return STATE_UPDATED;
            } catch (NumberFormatException ignored) {
            }
        }
        return STATE_DOWNLOADED;
    }

    private static URL fileURL(File file) {
        try {
            return file.toURI().toURL();
        } catch (Exception e) {
            return null;
        }
    }

    // MARK: Metadata

    public AtomEntry entry() {
        return entry;
    }

    public String uuid() {
        return entry.identifier();
    }

    public String name() {
        return entry.title();
    }

    public String description() {
        return entry.summary();
    }

    public Date issueDate() {
        Date date = entry.publishedDate();
        return date != null ? date : entry.updatedDate();
    }

    public String categoryWithScheme(String scheme) {
        return entry.categoryWithScheme(scheme);
    }

    /**
     * The attributes (rel, type, href, title...) of each of the entry's links.
     */
    public ArrayList<Dictionary> links() {
        ArrayList<Dictionary> links = entry.attributesForNodeFromQuery("atom:link");
        return links == null ? new ArrayList<>() : links;
    }

    private Dictionary acquisitionLink() {
        for (Dictionary link : links()) {
            String rel = link.stringForKey("rel");
            if (rel != null && rel.startsWith(ACQUISITION_REL) && !rel.equals(SAMPLE_REL)) {
                return link;
            }
        }
        return null;
    }

    public URL sourceURL() {
        Dictionary link = acquisitionLink();
        return link == null ? null : resolve(link.stringForKey("href"));
    }

    /**
     * The media type of the edition's content ("" when the entry does not say).
     */
    public String sourceType() {
        Dictionary link = acquisitionLink();
        String type = link == null ? null : link.stringForKey("type");
        return type == null ? "" : type;
    }

    private URL resolve(String href) {
        if (href == null) return null;
        try {
            URL base = entry.feed() == null ? null : entry.feed().baseURL();
            return base == null ? new URL(href) : new URL(base, href);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The product identifier this edition has with a store: the category whose scheme is the
     * store's key, e.g. http://schema.pugpig.com/productid/google.
     */
    public String productIdForAuthoriser(StoreSubscriptionAuthorization authorisation) {
        return authorisation == null ? null : categoryWithScheme(authorisation.key());
    }

    // MARK: Authorisation

    /**
     * Whether the edition must be bought or unlocked before download: set explicitly, or else an
     * acquisition link of kind buy, subscribe or borrow.
     */
    public boolean requiresAuthorisation() {
        if (requiresAuthorisationOverride != null) return requiresAuthorisationOverride;
        Dictionary link = acquisitionLink();
        String rel = link == null ? null : link.stringForKey("rel");
        return rel != null && (rel.endsWith("/buy") || rel.endsWith("/subscribe") || rel.endsWith("/borrow"));
    }

    public void setRequiresAuthorisation(boolean requiresAuthorisation) {
        requiresAuthorisationOverride = requiresAuthorisation;
    }

    public boolean isPurchased() {
        return authoriser != null && authoriser.hasPurchased(this);
    }

    /**
     * Credentials sent with the download: HTTP basic authentication and extra headers.
     */
    public void setCredentials(String username, String password, Map<String, String> headers) {
        this.username = username;
        this.password = password;
        credentialHeaders.clear();
        if (headers != null) credentialHeaders.putAll(headers);
    }

    public void authoriseAndDownload() {
        if (requiresAuthorisation() && !isPurchased()) {
            authoriseWithClass(null, success -> {
                if (success != null && success) {
                    download();
                }
            });
        } else {
            download();
        }
    }

    /**
     * The state is "authorising" while the authoriser works, then returns to what it was.
     */
    public void authoriseWithClass(Class<?> authorisationClass, final RunnableWith<Boolean> completion) {
        final int previous = state;
        if (authoriser == null) {
            Log.log("Document %s: no authoriser", uuid());
            if (completion != null) completion.run(false);
            return;
        }
        setState(STATE_AUTHORISING);
        authoriser.authorise(this, authorisationClass, success -> {
            if (state == STATE_AUTHORISING) setState(previous);
            if (completion != null) completion.run(success != null && success);
        });
    }

    // MARK: Download

    public int state() {
        return state;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            observers.didChangeValueForKey("state");
        }
    }

    public float downloadProgress() {
        return downloadProgress;
    }

    private void setDownloadProgress(float progress) {
        downloadProgress = progress;
        observers.didChangeValueForKey("downloadProgress");
    }

    /**
     * Whether the last download attempt failed.
     */
    public boolean downloadFailed() {
        return downloadFailed;
    }

    private URLRequest requestFor(URL url) {
        URLRequest request = new URLRequest(url, false, URLRequest.DEFAULT_TIMEOUT);
        if (username != null && password != null) {
            String basic = Base64.encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            request.setValueForHTTPHeaderField("Basic " + basic, "Authorization");
        }
        for (Map.Entry<String, String> header : credentialHeaders.entrySet()) {
            request.setValueForHTTPHeaderField(header.getValue(), header.getKey());
        }
        return request;
    }

    /**
     * Downloads the edition feed and its pages. Does nothing while a download runs.
     */
    public void download() {
        if (state == STATE_DOWNLOADING || state == STATE_PROCESSING || state == STATE_CLEARING) return;
        final URL source = sourceURL();
        final int previous = state == STATE_AUTHORISING ? STATE_NEW : state;
        if (source == null) {
            downloadFailed = true;
            Log.log("Document %s: no acquisition link", uuid());
            return;
        }
        downloadFailed = false;
        setDownloadProgress(0f);
        setState(STATE_DOWNLOADING);
        new AsynchronousDownloader(requestFor(source), (response, data, error) -> {
            AtomFeed feed = error == null ? AtomFeed.feedWithData(data, source) : null;
            if (feed == null) {
                downloadDidFail(previous, error != null ? error.getMessage() : "not an Atom feed");
                return;
            }
            ArrayList<URL> pages = new ArrayList<>();
            for (AtomEntry page : feed.entries()) {
                URL pageURL = page.linkWithRel("alternate");
                if (pageURL != null && !pages.contains(pageURL)) pages.add(pageURL);
            }
            downloadPages(feed, data, pages, 0, previous);
        });
    }

    private void downloadPages(final AtomFeed feed, final byte[] feedData, final ArrayList<URL> pages, final int index, final int previous) {
        if (index >= pages.size()) {
            finishDownload(feed, feedData);
            return;
        }
        final URL page = pages.get(index);
        new AsynchronousDownloader(requestFor(page), (response, data, error) -> {
            if (error != null || data == null || !cache.setData(data, page)) {
                downloadDidFail(previous, error != null ? error.getMessage() : "could not store " + page);
                return;
            }
            setDownloadProgress((index + 1) / (float) (pages.size() + 1));
            downloadPages(feed, feedData, pages, index + 1, previous);
        });
    }

    private void finishDownload(AtomFeed feed, byte[] feedData) {
        setState(STATE_PROCESSING);
        cache.setData(feedData, sourceURL());
        Date updated = entry.updatedDate();
        long stamp = updated != null ? updated.getTime() : System.currentTimeMillis();
        DataUtils.writeToURL(Long.toString(stamp).getBytes(StandardCharsets.UTF_8), fileURL(new File(cache.root(), DOWNLOADED_MARKER)));
        AtomFeedDataSource feedDataSource = new AtomFeedDataSource(feed);
        feedDataSource.setCache(cache);
        setDataSourceCache(feedDataSource);
        setDownloadProgress(1f);
        setState(STATE_DOWNLOADED);
        Log.log("Document %s: downloaded %d pages", uuid(), feed.entries().size());
    }

    private void downloadDidFail(int previous, String reason) {
        Log.log("Document %s: download failed: %s", uuid(), reason);
        downloadFailed = true;
        setState(previous == STATE_UPDATED || previous == STATE_DOWNLOADED ? previous : STATE_NEW);
    }

    /**
     * Deletes the downloaded content.
     */
    public void clearContent() {
        setState(STATE_CLEARING);
        cache.removeAllData();
        if (imageStore != null) imageStore.releaseMemory();
        setDataSourceCache(null);
        downloadProgress = 0f;
        setState(STATE_NEW);
    }

    // MARK: Content

    /**
     * The pages of the downloaded edition, or null when it is not downloaded.
     */
    public DocumentDataSource dataSource() {
        if (dataSource == null && (state == STATE_DOWNLOADED || state == STATE_UPDATED)) {
            URL source = sourceURL();
            AtomFeed feed = source == null ? null : AtomFeed.feedWithData(cache.dataForURL(source), source);
            if (feed != null) {
                AtomFeedDataSource feedDataSource = new AtomFeedDataSource(feed);
                feedDataSource.setCache(cache);
                dataSource = feedDataSource;
            }
        }
        return dataSource;
    }

    public void setDataSourceCache(DocumentDataSource dataSourceCache) {
        dataSource = dataSourceCache;
        observers.didChangeValueForKey("dataSource");
    }

    public FileURLCache cache() {
        return cache;
    }

    public DocumentImageStore imageStore() {
        if (imageStore == null) imageStore = new DocumentImageStore();
        return imageStore;
    }

    /**
     * A pane manager of the given DocumentPaneManagement class over the edition's pages.
     */
    public DocumentPaneManagement paneManagerWithClass(Class<?> paneManagerClass) {
        try {
            DocumentPaneManagement manager = (DocumentPaneManagement) paneManagerClass.getDeclaredConstructor().newInstance();
            manager.setDataSource(dataSource());
            return manager;
        } catch (Exception e) {
            Log.log("Document: cannot make pane manager %s: %s", paneManagerClass, e.getMessage());
            return null;
        }
    }

    /**
     * The cover from the catalogue's image link. Null until it has been fetched; observers of
     * "coverImage" are told when it arrives.
     */
    public Bitmap coverImage() {
        if (coverImage != null) return coverImage;
        URL coverURL = entry.linkWithRel(IMAGE_REL);
        if (coverURL == null) coverURL = entry.linkWithRel(THUMBNAIL_REL);
        if (coverURL == null) return null;
        byte[] cached = cache.dataForURL(coverURL);
        if (cached != null) {
            coverImage = BitmapUtils.decodeByteArray(cached);
            return coverImage;
        }
        if (!loadingCover) {
            loadingCover = true;
            final URL url = coverURL;
            new AsynchronousDownloader(new URLRequest(url), (response, data, error) -> {
                loadingCover = false;
                if (error == null && data != null) {
                    cache.setData(data, url);
                    coverImage = BitmapUtils.decodeByteArray(data);
                    observers.didChangeValueForKey("coverImage");
                }
            });
        }
        return null;
    }

    // MARK: Observable

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        observers.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        observers.removeObserver(observer, keyPath);
    }

    @Override
    public String toString() {
        return "Document(" + uuid() + ", state " + state + ")";
    }
}
