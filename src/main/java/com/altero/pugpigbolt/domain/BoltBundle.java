/*
 * Finds and loads the files of a content bundle, either packaged under "bundle/" in the app assets
 * (version 0) or stored on disk under the files directory in bundles/<version>/bundle/. In both
 * places a locale subfolder is checked before the bundle root. The constructor fixes localeTag by
 * checking which configured locales have a strings.xml, and every path lookup afterwards includes
 * that tag. Text, typeface and image loaders build on the two path resolvers. Localisable URLs and
 * srcsets are rewritten relative to the folder that holds strings.xml. validate parses the
 * strings, configuration and themes to decide whether a bundle is usable.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.Nullable;

import com.altero.pugpig.util.XMLDOMParser;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.io.TextStoreAssets;
import com.altero.pugpigbolt.net.DownloaderUtils;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.FileUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Node;

public class BoltBundle {

    /**
     * Static and so shared by the whole process; this class declares it but never reads or assigns
     * it.
     */
    public static BoltBundle activeBundle;

    /**
     * 0 selects the packaged assets; any other value selects the on-disk folder
     * bundles/<version>/.
     */
    public int version;

    /**
     * Lowercase tag naming the locale override subfolder, set only by setLocale.
     */
    public String localeTag;

    public Locale preferredLocale; //eg. en-GB, fr, es

    public BoltBundle(int bundleVersion) {
        version = bundleVersion;

        // Must run before any path lookup, since every resolver builds paths from localeTag.
        revalidateLocales();
    }

    /**
     * Checks run in order and the first failure logs its reason and returns false; the theme
     * checks need the BoltConfig built earlier, and any Throwable from parsing counts as a
     * failure.
     */
    public boolean validate() {
        Map<String, String> strings = null;
        try { strings = loadLocalizedStringBundle(); } catch (Throwable t) {
            App.getLog().d("Bundle %d validation failed: malformed string bundle - %s", version, t);
            return false;
        }
        // A bundle whose strings.xml has no resources/string nodes yields null and fails here, as
        // does one without an app_name entry.
        if (strings == null || strings.isEmpty() || !strings.containsKey("app_name")) {
            App.getLog().d("Bundle %d validation failed: malformed string bundle", version);
            return false;
        }

        BoltConfig config = null;
        try { config = new BoltConfig(this); } catch (Throwable t) {
            App.getLog().d("Bundle %d validation failed: malformed configuration - %s", version, t);
            return false;
        }

        try { new BoltTheme(this, config, "theme.json", true); } catch (Throwable t) {
            App.getLog().d("Bundle %d validation failed: malformed theme - %s", version, t);
            return false;
        }

        // darkTheme.json is required only when the configuration has a darkmode settings item;
        // otherwise it is neither checked nor parsed.
        if (config.hasSettingsItem("darkmode")) {
            if (!fileExists("darkTheme.json")) {
                App.getLog().d("Bundle %d validation failed: missing dark theme and darkmode settings item is enabled", version);
                return false;
            }
            try { new BoltTheme(this, config, "darkTheme.json", true); } catch (Throwable t) {
                App.getLog().d("Bundle %d validation failed: malformed dark theme - %s", version, t);
                return false;
            }
        }

        return true;
    }

    public final Map<String, String> loadLocalizedStringBundle() {
        return loadLocalizedStringsFromFile(getFileAsString("strings.xml"));
    }

    /**
     * For a downloaded bundle, a file missing on disk (resolveBundlePath returns null) falls back
     * to the packaged asset copy. For example, with version 5 and no theme.json on disk, this
     * reads bundle/<locale>/theme.json or bundle/theme.json from the assets.
     */
    public String getFileAsString(String relativePath) {
        TextStore store = null;
        if (version != 0) {
            String fullPath = resolveBundlePath(relativePath);
            if (fullPath != null) {
                store = new TextStore(new File(fullPath));
            }
        }
        if (store == null) {
            store = new TextStoreAssets(App.getContext(), resolveAssetBundlePath(relativePath));
        }
        return store.read();
    }

    /**
     * Returns null when the file is not found; unlike getFileAsString there is no asset fallback
     * for a nonzero version, and TextUtils.isEmpty covers both the null (disk) and "" (asset)
     * not-found results.
     */
    public Typeface createTypeface(String relativePath) {
        String path;
        if (version == 0) {
            path = resolveAssetBundlePath(relativePath);
            return TextUtils.isEmpty(path) ? null : Typeface.createFromAsset(App.getContext().getAssets(), path);
        } else {
            path = resolveBundlePath(relativePath);
            return TextUtils.isEmpty(path) ? null : Typeface.createFromFile(path);
        }
    }

    /**
     * Checks only the source picked by version, with no asset fallback for downloaded bundles.
     */
    public boolean fileExists(String relativePath) {
        String path = (version == 0) ? resolveAssetBundlePath(relativePath) : resolveBundlePath(relativePath);
        return !TextUtils.isEmpty(path);
    }

    //relative path to subscription bundle or asset res folder
    public BitmapDrawable getImageDrawable(String path) {
        // -1 leaves the decoded bitmap's density unchanged.
        return getImageDrawable(path, -1);
    }

    /**
     * Returns null, after logging, when the path is null, the file is not found, or an IOException
     * occurs while opening or decoding.
     */
    public BitmapDrawable getImageDrawable(String path, int forcedDensity) {
        if (path == null) return null;

        try {
            Context context = App.getContext();
            InputStream in = null;
            BitmapFactory.Options options = null;
            if (version == 0) {
                in = context.getAssets().open(resolveAssetBundlePath(path));
            } else {
                String filePath = resolveBundlePath(path);
                if (!TextUtils.isEmpty(filePath)) {
                    in = new BufferedInputStream(new FileInputStream(filePath));
                    // The disk file is opened a second time so BitmapUtils can read the bitmap
                    // options separately from the decoding stream; asset images pass null options.
                    options = BitmapUtils.loadBitmapOptions(new FileInputStream(filePath));
                }
            }
            if (in != null) {
                // The bitmap is scaled against the screen's pixel width and height.
                final Bitmap bitmap = BitmapUtils.loadScaledBitmap(in,
                        options,
                        context.getResources().getDisplayMetrics().widthPixels,
                        context.getResources().getDisplayMetrics().heightPixels);
                // A positive forcedDensity overrides the bitmap density, which changes how large
                // BitmapDrawable draws it.
                if (forcedDensity > 0) {
                    bitmap.setDensity(forcedDensity);
                }
                return new BitmapDrawable(context.getResources(), bitmap);
            }

            App.getLog().i("image load error: %s (not in package)", path);
        } catch (IOException exception) {
            App.getLog().i("image load error: %s, %s", path, exception.getLocalizedMessage());
        }

        return null;
    }

    public void getBitmapDrawable(String path, IRunnableWith<BitmapDrawable> callback) {
        getBitmapDrawable(path, null, callback);
    }

    // note: if path points to an http resource, the image is downloaded and decoded using fitsIn
    public void getBitmapDrawable(String path, @Nullable Size fitsIn, IRunnableWith<BitmapDrawable> callback) {
        // Local paths are loaded on the calling thread and the callback runs at once; a null path
        // throws NullPointerException here, unlike getImageDrawable.
        if (!path.startsWith("http://") && !path.startsWith("https://")) {
            callback.run(getImageDrawable(path));
            return;
        }

        // Remote images are downloaded and decoded to fit fitsIn, and the callback is posted to
        // the main thread; it receives null when decoding yields no bitmap.
        App.getDownloader().download(path, (response, ex) ->
            DownloaderUtils.decodeBitmapFromResponse(response, fitsIn, bitmap -> new Handler(Looper.getMainLooper()).post(
                () -> callback.run(bitmap == null ? null : new BitmapDrawable(App.getContext().getResources(), bitmap))))
        );
    }

    // gets a localisable URL from strings using the given {@code name}
    public String getNamedLocalisableUrl(String name) {
        String urlString = StringUtils.getNamedLocalisableString(name);

        String bundleFilePath;
        String protocol;
        if (version == 0) {
            bundleFilePath = resolveAssetBundlePath("strings.xml");
            protocol = "file:///android_asset/";
        }
        else {
            bundleFilePath = resolveBundlePath("strings.xml");
            protocol = "file://";
        }

        if (bundleFilePath != null) {
            try {
                // An absolute http or https value resolves to itself and skips the protocol
                // prefix; URI.create throws IllegalArgumentException on malformed input, and the
                // method then returns "".
                URI url = URI.create(bundleFilePath).resolve(urlString);
                String urlToLoad = url.toString();
                if (!urlToLoad.startsWith("https://") && !urlToLoad.startsWith("http://")) {
                    urlToLoad = protocol + urlToLoad;
                }
                return urlToLoad;
            }
            catch (IllegalArgumentException ignored) {}
        }

        return "";
    }

    // gets a localisable SrcSet from strings using the given {@code name} - the SrcSet will contain paths relative to the bundle
    // examples:
    // srcSet could be "foo/1.png 1x,foo/2.png 2x" which would result in "images/foo/1.png 1x,images/foo/2.png 2x" if strings.xml was in the {@code images} folder
    // srcSet could be "../foo/1.png 1x,../foo/2.png 2x" which would result in "foo/1.png 1x,foo/2.png 2x" if strings.xml was in the {@code images} folder
    // srcSet could be "/images/foo/1.png 1x,/images/foo/2.png 2x" which would result in "images/foo/1.png 1x,images/foo/2.png 2x" if strings.xml was in the bundle root folder
    // srcSet could be "https://example.com/foo/1.png 1x,https://example.com/foo/2.png 2x" which would result in "https://example.com/foo/1.png 1x,https://example.com/foo/2.png 2x" if strings.xml was in the bundle root folder
    public String getNamedLocalisableSrcSet(String name) {
        String srcSetString = StringUtils.getNamedLocalisableString(name);
        if (TextUtils.isEmpty(srcSetString)) {
            return "";
        }

        try {
            // Canonical form of the on-disk bundle folder, used below to turn absolute disk paths
            // back into bundle-relative ones.
            String localBundlePath = getLocalBundlePathForVersion(version);
            String prefix = new File(localBundlePath).getCanonicalPath() + "/";

            String bundleFilePath;
            if (version == 0) {
                bundleFilePath = resolveAssetBundlePath("strings.xml");
            }
            else {
                bundleFilePath = resolveBundlePath("strings.xml");
            }
            if (bundleFilePath != null) {
                // get the path to the folder that contains the requested file (we remove the last 11 characters of the path, i.e. `strings.xml`)
                String originalPath = bundleFilePath.substring(0, bundleFilePath.length() - 11);

                StringBuilder pathBuilder = new StringBuilder();

                String[] sources = srcSetString.split(",");
                for (String source : sources) {
                    //extract url and size
                    String[] elements = source.trim().split(" ");
                    // Each entry must be a URL or a URL plus one descriptor; a double space
                    // between them produces an empty middle element, three parts, and an exception
                    // that makes the whole result "".
                    if (elements.length != 1 && elements.length != 2) {
                        throw new IllegalArgumentException("Malformed SrcSet");
                    }

                    if (pathBuilder.length() > 0) {
                        pathBuilder.append(',');
                    }

                    String url = elements[0];

                    if (url.startsWith("https://") || url.startsWith("http://")) {
                        pathBuilder.append(url);
                    }
                    else {
                        // create canonical path to file
                        String fullPath = new File(originalPath + url).getCanonicalPath();

                        // strip off unnecessary parts of path
                        if (fullPath.startsWith("/bundle/")) {
                            fullPath = fullPath.substring("/bundle/".length());
                        }
                        else if (fullPath.startsWith(prefix)) {
                            fullPath = fullPath.substring(prefix.length());
                        }
                        // Removing the locale folder makes the result relative to the bundle root
                        // without the locale part. For example, bundle/en-gb/ plus img/a.png
                        // becomes en-gb/img/a.png and then img/a.png.
                        if (fullPath.startsWith(localeTag + "/")) {
                            fullPath = fullPath.substring(localeTag.length() + "/".length());
                        }

                        pathBuilder.append(fullPath);
                    }

                    if (elements.length == 2) {
                        pathBuilder.append(' ').append(elements[1]);
                    }
                }
                return pathBuilder.toString();
            }
        }
        catch (Exception ignored) {}

        return "";
    }

    /**
     * Returns the locale override path, then the root path, or null. For example, with version 3,
     * localeTag fr and theme.json, it tries .../bundles/3/bundle/fr/theme.json and then
     * .../bundles/3/bundle/theme.json.
     */
    private String resolveBundlePath(String relativePath) {
        final String localOverridePath = getLocalBundlePathForVersion(version) + localeTag + "/" + relativePath;
        if (FileUtils.fileExistsAtPath(localOverridePath)) {
            return localOverridePath;
        }
        else {
            String basePath = getLocalBundlePathForVersion(version) + relativePath;
            if (FileUtils.fileExistsAtPath(basePath)) {
                return basePath;
            }
        }

        return null;
    }

    /**
     * Existence is tested by opening and closing the asset; any IOException counts as absent.
     */
    public static boolean assetExistsAtPath(String path) {
        try {
            App.getContext().getAssets().open(path).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private String resolveAssetBundlePath(String relativePath) {
        final String localOverridePath = "bundle/" + localeTag + "/" + relativePath;
        if (assetExistsAtPath(localOverridePath)) {
            return localOverridePath;
        }
        else {
            String basePath = "bundle/" + relativePath;
            if (assetExistsAtPath(basePath)) {
                return basePath;
            }
        }
        // Returns "" rather than null when the asset is missing, so callers test the result with
        // TextUtils.isEmpty.
        return "";
    }

    public void revalidateLocales() {
        String[] locales = getSupportedLocaleTagsForBundle();
        setLocale(locales);
    }

    private String[] getSupportedLocaleTagsForBundle() {
        List<String> result = new ArrayList<>();
        Context context = App.getContext();
        // Tags are lowercased, and a tag is kept only when its own strings.xml exists in its
        // locale folder.
        String[] locales = context.getString(R.string.locales).toLowerCase().split(";");
        for (String tag: locales) {
            boolean match = version == 0 ?
                    assetExistsAtPath("bundle/" + tag + "/strings.xml") :
                    FileUtils.fileExistsAtPath(getLocalBundlePathForVersion(version) + tag + "/strings.xml");
            if (match) {
                result.add(tag);
            }
        }
        if (result.isEmpty()) {
            App.getLog().d("Bundle detected NO available locales: defaulting to en-gb");
            // The en-gb fallback is used even without an en-gb folder, so lookups then drop
            // through to the bundle root; this also keeps the returned array non-empty for
            // setLocale.
            return new String[] { "en-gb" };
        }

        App.getLog().d("Bundle detected available locales: %s", TextUtils.join(", ", result));
        return result.toArray(new String[0]);
    }

    public static String getLocalBundleContainerPathForVersion(int bundleVersion) {
        Context context = App.getContext();
        return FileUtils.appendPath(context.getFilesDir().getAbsolutePath(), "bundles/" + bundleVersion + "/");
    }

    private static String getLocalBundlePathForVersion(int bundleVersion) {
        return getLocalBundleContainerPathForVersion(bundleVersion) + "bundle/";
    }

    /**
     * Duplicate name attributes keep the last value; a string node without a name attribute throws
     * NullPointerException, which validate catches.
     */
    private static Map<String, String> loadLocalizedStringsFromFile(String contents) {
        XMLDOMParser parser = new XMLDOMParser(contents.getBytes());
        Node[] strings = parser.nodesFromQuery("resources/string");

        if (strings != null) {
            HashMap<String, String> stringsMap = new HashMap<String, String>();
            for (Node string : strings) {
                stringsMap.put(string.getAttributes().getNamedItem("name").getTextContent(), string.getTextContent());
            }
            return stringsMap;
        }

        return null;
    }

    /**
     * R.string.bundle_locale wins only when it exactly matches an available tag; otherwise the
     * first available tag is chosen. For example, with available tags [fr] and bundle_locale
     * en-gb, the result is fr.
     */
    private void setLocale(String[] localeTags) {
        String localeTag = App.getContext().getString(R.string.bundle_locale);
        Locale preferredLocale = null;
        // The comparison is exact and case-sensitive against lowercased tags, so bundle_locale
        // only matches when written in lowercase.
        if (Arrays.asList(localeTags).contains(localeTag)) {
            preferredLocale = Locale.forLanguageTag(localeTag);
        }
        else {
            localeTag = null;
        }

        if (localeTag == null) {
            localeTag = localeTags[0];
            preferredLocale = Locale.forLanguageTag(localeTag);
        }

        App.getLog().d("Bundle selected locale %s and device locale %s", localeTag, preferredLocale.toLanguageTag().toLowerCase());

        this.localeTag = localeTag;
        this.preferredLocale = preferredLocale;
    }
}
