/*
 * Keeps one sign-in to a publisher's auth service. login and verify run on one shared background
 * thread and parse the XML replies. They keep the token, subscription state, granted issues and
 * user info in fields guarded by the object's lock. Every change is followed by save, and withKey
 * reads the record back, so the key has to be set before the restored state means anything. The
 * getters answer from these cached fields without a network call, and areaPassUrl builds download
 * URLs from the current token.
 */
package com.altero.pugpig.net.auth;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A token-based sign-in against a publisher's auth service.
 * <p>
 * Endpoints are format strings: the sign-in endpoint takes the credentials as request parameters
 * (POSTed as a form when {@code shouldPOSTRequests}, otherwise as the query) and answers
 * {@code <token>T</token>} or {@code <error message="..."/>}. The token endpoint holds one
 * {@code %s} for the URL-encoded token and answers
 * {@code <subscription state="active|inactive|stale" message="..." token="renewed?" paywall_override="...">
 * <issues><issue>feedId</issue>…</issues><userinfo><entry key="…" value="…"/>…</userinfo></subscription>}.
 * An active subscription without an {@code issues} element grants every feed; with one it grants
 * only the listed ids. HTTP 401/403 from the token endpoint means the token has expired.
 * <p>
 * State (token, last verified subscription) is kept in UserDefaults under a prefix made from the
 * provider key, so it survives restarts. Completion handlers run on the main thread.
 */
public class PugpigAuthorisation implements Authorisation {

    public enum AuthSessionType {standard, requiredAuth, register, voucher}

    public interface PugpigAuthorisationLoginCompletionHandler {
        /** error is null on success */
        void run(AuthError error);
    }

    /**
     * One thread shared by all instances. Logins and verifications from every provider run one at
     * a time in submission order, so a verify queued after a login sees that login's token.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "com.altero.pugpig.auth"));

    protected String activeToken;

    /**
     * Empty until withKey sets it; it is also the suffix of prefsKey.
     */
    private String key = "";
    private String signInEndpoint;
    private String tokenEndpoint;
    private String areaPassEndpoint;
    private String appCredentials;
    private boolean shouldPOSTRequests;
    private OkHttpClient client = new OkHttpClient();

    /**
     * isSubscribed accepts only "active". Any other value, including the empty start value, means
     * not subscribed.
     */
    private String subscriptionState = "";
    private String subscriptionMessage = "";
    /**
     * Null when the server sent no paywall_override or an empty one.
     */
    private String paywallOverride = null;
    /** null means every feed (active subscription without an issues list) */
    private Set<String> issues = Collections.emptySet();
    /**
     * Filled from the entry elements by verifyBlocking, and replaced whole rather than merged.
     */
    private Map<String, String> userInfo = new HashMap<>();

    public PugpigAuthorisation() {
    }

    /**
     * Convenience for a provider whose endpoints sit under one base URL: sign_in,
     * verify_subscription?token=%s, edition_credentials?product_id=%s&amp;token=%s and
     * sign_out?token=%s.
     */
    public static String[] endpointsForBaseUrl(String baseUrl) {
        // "api" and "api/" give the same endpoints. The edition endpoint takes the product id
        // before the token, which matches the argument order in areaPassUrl.
        String base = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        return new String[]{
                base + "sign_in",
                base + "verify_subscription?token=%s",
                base + "edition_credentials?product_id=%s&token=%s",
                base + "sign_out?token=%s"
        };
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public Object initWithEndpoints(String endpoint, String tokenEndpoint, String areaPassEndpoint, String appCredentials, boolean shouldPOSTRequests) {
        // Only stores the values and sends nothing; withKey loads any saved state afterwards.
        this.signInEndpoint = endpoint;
        this.tokenEndpoint = tokenEndpoint;
        this.areaPassEndpoint = areaPassEndpoint;
        this.appCredentials = appCredentials;
        this.shouldPOSTRequests = shouldPOSTRequests;
        return this;
    }

    public PugpigAuthorisation withKey(String key) {
        // A null key is treated as "". restore runs at once under the new key, and a saved record
        // there overwrites the current state.
        this.key = key != null ? key : "";
        restore();
        return this;
    }

    public void setHttpClient(OkHttpClient client) {
        // Used by every later request this instance makes.
        this.client = client;
    }

    @Override
    public String key() {
        return key;
    }

    public synchronized String activeToken() {
        return activeToken;
    }

    public synchronized boolean isLoggedIn() {
        return !TextUtils.isEmpty(activeToken);
    }

    @Override
    public synchronized boolean isSubscribed() {
        // The check is case-sensitive, so "Active" or "stale" counts as not subscribed.
        return isLoggedIn() && "active".equals(subscriptionState);
    }

    public boolean hasPurchasedSubscription() {
        return isSubscribed();
    }

    @Override
    public synchronized boolean hasPurchasedProductIdentifier(String productId) {
        if (!isSubscribed() || productId == null) return false;
        // Null issues grant every product. Otherwise the id must match exactly, so "Feed1" does
        // not match "feed1".
        return issues == null || issues.contains(productId);
    }

    public synchronized String subscriptionMessage() {
        // When signed out this returns an empty message whatever the field holds; paywallOverride
        // and userInfo below work the same way.
        return isLoggedIn() ? subscriptionMessage : "";
    }

    public synchronized String subscriptionState() {
        return subscriptionState;
    }

    public synchronized String paywallOverride() {
        return isLoggedIn() ? paywallOverride : null;
    }

    public synchronized Map<String, String> userInfo() {
        // Returns a copy, so callers cannot change the cached user info.
        return isLoggedIn() ? new HashMap<>(userInfo) : new HashMap<>();
    }

    /**
     * Signs in with a subscriber's credentials, then verifies the new token.
     */
    public void loginWithSubscriberData(Dictionary data, PugpigAuthorisationLoginCompletionHandler handler) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String k : data.allKeys()) {
            Object v = data.objectForKey(k);
            // Each value is sent as its toString(). A null value becomes "", so its key is still
            // sent.
            params.put(k, v != null ? v.toString() : "");
        }
        login(params, handler);
    }

    public void login(Map<String, String> params, PugpigAuthorisationLoginCompletionHandler handler) {
        // The whole exchange runs on the shared executor, and its result reaches the handler
        // through complete on the main thread.
        executor.execute(() -> {
            AuthError error;
            try {
                Request request = signInRequest(params);
                try (Response response = client.newCall(request).execute()) {
                    byte[] body = response.body().bytes();
                    Element root = parse(body);
                    // Fails on a non-2xx status, unparseable XML, a root other than token, or
                    // blank token text. For example, <error message="Wrong password"/> gives a
                    // SIGN_IN error with that text. A reply with no message attribute gets a null
                    // message, because getAttribute returns "" for a missing attribute.
                    if (!response.isSuccessful() || root == null || !"token".equals(root.getTagName()) || TextUtils.isEmpty(root.getTextContent().trim())) {
                        String message = root != null ? root.getAttribute("message") : null;
                        error = new AuthError(AuthError.SIGN_IN, TextUtils.isEmpty(message) ? null : message);
                    } else {
                        synchronized (this) {
                            // The token is stored before verifyBlocking, which reads it back
                            // through activeToken().
                            activeToken = root.getTextContent().trim();
                        }
                        // Verification runs right away on the same thread, and its error becomes
                        // the login's result. save comes after it, so the record holds the
                        // verified state and any renewed token; if verification cleared the token,
                        // save removes the record.
                        error = verifyBlocking();
                        save();
                    }
                }
            } catch (IOException e) {
                // An unknown host is reported as NO_INTERNET; any other I/O failure is reported as
                // NETWORK.
                error = new AuthError(e instanceof java.net.UnknownHostException ? AuthError.NO_INTERNET : AuthError.NETWORK, e.getLocalizedMessage());
            }
            complete(handler, error);
        });
    }

    /**
     * Adopts a token obtained elsewhere (a web sign-in), then verifies it.
     */
    public void loginWithToken(String token, PugpigAuthorisationLoginCompletionHandler handler) {
        // State and issues are reset so the previous token's grants do not apply before the new
        // token is checked. The save right after keeps the token even if verification never
        // finishes.
        synchronized (this) {
            activeToken = token;
            subscriptionState = "";
            issues = Collections.emptySet();
        }
        save();
        verify(handler);
    }

    /**
     * Re-reads the subscription state for the active token. Does nothing but complete when there
     * is no token.
     */
    public void verify(PugpigAuthorisationLoginCompletionHandler handler) {
        executor.execute(() -> {
            // Saves even when verification fails; with no token, save removes the stored record.
            AuthError error = verifyBlocking();
            save();
            complete(handler, error);
        });
    }

    private AuthError verifyBlocking() {
        String token = activeToken();
        // With no token or no token endpoint, nothing is requested and success (null) is returned
        // with the state unchanged.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(tokenEndpoint)) return null;
        try {
            // The token is URL-encoded into the single %s; for example, "a b+c" becomes "a+b%2Bc".
            String url = String.format(tokenEndpoint, URLEncoder.encode(token, "UTF-8"));
            Request request = new Request.Builder().url(url).header("Cache-Control", "no-cache").build();
            try (Response response = client.newCall(request).execute()) {
                // Only 401 and 403 end the sign-in. Other failures keep the cached state, so a
                // subscriber keeps access while the server cannot be reached.
                if (response.code() == 401 || response.code() == 403) {
                    clearState();
                    return new AuthError(AuthError.EXPIRED);
                }
                if (!response.isSuccessful()) {
                    return new AuthError(AuthError.NETWORK, "HTTP " + response.code());
                }
                Element root = parse(response.body().bytes());
                if (root == null || !"subscription".equals(root.getTagName())) {
                    return new AuthError(AuthError.BAD_RESPONSE);
                }
                // Issues stay null, meaning every feed, when there is no issues element. An empty
                // issues element gives an empty set, which grants no feed.
                Set<String> newIssues = null;
                NodeList issuesNodes = root.getElementsByTagName("issues");
                if (issuesNodes.getLength() > 0) {
                    newIssues = new HashSet<>();
                    // Only the first issues element is read, and each issue id is trimmed.
                    NodeList issueNodes = ((Element) issuesNodes.item(0)).getElementsByTagName("issue");
                    for (int i = 0; i < issueNodes.getLength(); i++) {
                        newIssues.add(issueNodes.item(i).getTextContent().trim());
                    }
                }
                Map<String, String> info = new HashMap<>();
                // getElementsByTagName searches every descendant, so entry elements anywhere under
                // the root count. For a duplicate key, the later entry wins.
                NodeList entries = root.getElementsByTagName("entry");
                for (int i = 0; i < entries.getLength(); i++) {
                    Element entry = (Element) entries.item(i);
                    info.put(entry.getAttribute("key"), entry.getAttribute("value"));
                }
                // All fields are swapped in one locked block, so readers never see old and new
                // answers mixed. A missing state attribute reads as "", which means not
                // subscribed.
                synchronized (this) {
                    subscriptionState = root.getAttribute("state");
                    subscriptionMessage = root.getAttribute("message");
                    String override = root.getAttribute("paywall_override");
                    paywallOverride = TextUtils.isEmpty(override) ? null : override;
                    issues = newIssues;
                    userInfo = info;
                    String renewed = root.getAttribute("token");
                    // A renewed token replaces the current one only when it is non-empty; the
                    // caller saves it afterwards.
                    if (!TextUtils.isEmpty(renewed)) {
                        activeToken = renewed;
                    }
                }
                return null;
            }
        } catch (IOException e) {
            return new AuthError(e instanceof java.net.UnknownHostException ? AuthError.NO_INTERNET : AuthError.NETWORK, e.getLocalizedMessage());
        }
    }

    /**
     * The edition-credentials URL for a product, or null when the provider has none or is signed
     * out.
     */
    public String areaPassUrl(String productId) {
        String token = activeToken();
        // Returns null when there is no endpoint or the user is signed out.
        if (TextUtils.isEmpty(areaPassEndpoint) || TextUtils.isEmpty(token)) return null;
        try {
            // The product id fills the first %s and the token the second, each URL-encoded, so
            // "issue 7" becomes "issue+7". The catch covers UnsupportedEncodingException, which is
            // an IOException.
            return String.format(areaPassEndpoint, URLEncoder.encode(productId, "UTF-8"), URLEncoder.encode(token, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public void logout() {
        // Clears only local state and the stored record; no request is sent to the server.
        clearState();
    }

    private void clearState() {
        // save runs outside this block because save takes the same lock itself.
        synchronized (this) {
            activeToken = null;
            subscriptionState = "";
            subscriptionMessage = "";
            paywallOverride = null;
            issues = Collections.emptySet();
            userInfo = new HashMap<>();
        }
        save();
    }

    private Request signInRequest(Map<String, String> params) {
        HttpUrl url = HttpUrl.get(signInEndpoint);
        Map<String, String> all = new LinkedHashMap<>(params);
        // app_credentials is added after the caller's parameters, so it replaces a caller
        // parameter with the same name.
        if (!TextUtils.isEmpty(appCredentials)) {
            all.put("app_credentials", appCredentials);
        }
        // With shouldPOSTRequests the parameters go as a form body; otherwise they are added to
        // the query of a GET.
        if (shouldPOSTRequests) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : all.entrySet()) form.add(e.getKey(), e.getValue());
            return new Request.Builder().url(url).post(form.build()).build();
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        return new Request.Builder().url(builder.build()).build();
    }

    private static Element parse(byte[] data) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are not expanded and external entities are disallowed. Any parse
            // failure returns null, which callers treat as a failed reply.
            factory.setExpandEntityReferences(false);
            XMLDOMParser.disallowExternalEntities(factory);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static void complete(PugpigAuthorisationLoginCompletionHandler handler, AuthError error) {
        if (handler == null) return;
        // The handler is posted to the main looper, so it runs after the background task returns.
        // A null handler is skipped.
        new Handler(Looper.getMainLooper()).post(() -> handler.run(error));
    }

    // Persistence

    private String prefsKey() {
        // Key "news" gives "com.altero.pugpig.net.auth.PugpigAuthorisation.news". All instances
        // with the empty key share one record.
        return "com.altero.pugpig.net.auth.PugpigAuthorisation." + key;
    }

    private void restore() {
        SharedPreferences settings = UserDefaults.settings;
        // With no settings or no stored record, the fields keep their current values.
        if (settings == null) return;
        String stored = settings.getString(prefsKey(), null);
        if (stored == null) return;
        try {
            JSONObject json = new JSONObject(stored);
            synchronized (this) {
                // A missing token reads as null, which is signed out.
                activeToken = json.optString("token", null);
                subscriptionState = json.optString("state");
                subscriptionMessage = json.optString("message");
                paywallOverride = json.has("paywall_override") ? json.getString("paywall_override") : null;
                JSONArray issuesJSON = json.optJSONArray("issues");
                if (issuesJSON == null) {
                    // Without an issues array, all_issues true restores null (every feed);
                    // otherwise issues become an empty set (no feed).
                    issues = json.optBoolean("all_issues") ? null : Collections.emptySet();
                } else {
                    issues = new HashSet<>();
                    for (int i = 0; i < issuesJSON.length(); i++) issues.add(issuesJSON.getString(i));
                }
                userInfo = new HashMap<>();
                JSONObject info = json.optJSONObject("userinfo");
                if (info != null) {
                    for (java.util.Iterator<String> it = info.keys(); it.hasNext(); ) {
                        String k = it.next();
                        userInfo.put(k, info.getString(k));
                    }
                }
            }
        } catch (JSONException e) {
            // A corrupt record is treated as signed out
            activeToken = null;
        }
    }

    private synchronized void save() {
        SharedPreferences settings = UserDefaults.settings;
        if (settings == null) return;
        // When signed out the record is removed, so the next restore finds nothing.
        if (TextUtils.isEmpty(activeToken)) {
            settings.edit().remove(prefsKey()).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("token", activeToken);
            json.put("state", subscriptionState);
            json.put("message", subscriptionMessage);
            if (paywallOverride != null) json.put("paywall_override", paywallOverride);
            // Null issues are saved as the all_issues flag, because a JSON array cannot express
            // null; restore turns the flag back into null. apply writes in the background.
            if (issues == null) {
                json.put("all_issues", true);
            } else {
                json.put("issues", new JSONArray(issues));
            }
            json.put("userinfo", new JSONObject(userInfo));
            settings.edit().putString(prefsKey(), json.toString()).apply();
        } catch (JSONException e) {
            // Not reachable with string values
        }
    }
}
