/*
 * Keeps one remote answer per story id for the life of the process: read() fills the decisions map
 * from the background executor, while isLocked and isPaywallUnlocked only read it, so a story
 * counts as let through once its stored answer is a grant. Completion is always posted to the main
 * looper, and dropped if the lifecycle has been destroyed by then.
 */
package com.altero.pugpigbolt.net.paywall;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.domain.ZephrPaywallParameters;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A paywall whose decisions come from a remote decision engine. For a story that is locked by its
 * entitlements, read() POSTs {"sdkFeatureSlug", "storyId", "feedId", "url", "authenticated",
 * "token"} as JSON to the configured endpoint; an answer {"outputValue": true} (or "allow") lets
 * that story through for this run of the app. Until an answer arrives, and on any failure, the
 * story stays locked.
 */
public class ZephrPaywallManager implements PaywallManager {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final ZephrPaywallParameters parameters;
    /** story id to granted */
    private final Map<String, Boolean> decisions = new ConcurrentHashMap<>();

    public ZephrPaywallManager(ZephrPaywallParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public void read(Story story, Lifecycle lifecycle, Runnable completion) {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable finish = () -> {
            if (lifecycle == null || lifecycle.getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
                completion.run();
            }
        };
        // Unlocked stories need no answer, and a stored answer of either kind is reused, so a
        // refused or failed story is not asked about again in this run.
        if (!story.isLocked() || decisions.containsKey(story.getId())) {
            main.post(finish);
            return;
        }
        App.INSTANCE.backgroundExecutor.execute(() -> {
            // The answer is stored before finish is posted, so code run by completion already sees
            // the new isLocked result; the map is concurrent because it is written here and read
            // on the main thread.
            decisions.put(story.getId(), requestDecision(story));
            main.post(finish);
        });
    }

    private boolean requestDecision(Story story) {
        try {
            JSONObject body = new JSONObject();
            body.put("sdkFeatureSlug", parameters.getSdkFeatureSlug());
            body.put("storyId", story.getId());
            body.put("feedId", story.getFeedId());
            body.put("url", story.getUrl());
            body.put("authenticated", App.getAuth().isAuthorisedByThirdParty());
            String token = App.getAuth().activeThirdPartyToken();
            if (token != null) body.put("token", token);
            Request request = new Request.Builder()
                    .url(parameters.getEndpoint())
                    .post(RequestBody.create(body.toString(), JSON))
                    .build();
            // try-with-resources closes the response, and with it the body, on every path.
            try (Response response = App.okHttpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    App.getLog().w("Zephr decision failed: HTTP %d", response.code());
                    return false;
                }
                Object output = new JSONObject(response.body().string()).opt("outputValue");
                // A Boolean true, or the strings "true" or "allow", grant; anything else,
                // including a missing outputValue (opt gives null), refuses, e.g.
                // {"outputValue":"deny"} gives false.
                return Boolean.TRUE.equals(output) || "true".equals(output) || "allow".equals(output);
            }
        } catch (IOException | JSONException e) {
            App.getLog().w("Zephr decision failed: %s", e.getLocalizedMessage());
            // Network and parse failures count as a refusal, which read() then caches.
            return false;
        }
    }

    @Override
    public boolean isLocked(Story story) {
        if (!story.isLocked()) return false;
        // A locked story with no stored answer gets null here and so stays locked.
        return !Boolean.TRUE.equals(decisions.get(story.getId()));
    }

    @Override
    public boolean isPaywallUnlocked(Story story) {
        return story.isLocked() && Boolean.TRUE.equals(decisions.get(story.getId()));
    }

    @Override
    public Fragment getFragment(Story story) {
        return new PaywallFragment(story);
    }

    @Override
    public Fragment getBannerFragment(Story story) {
        return null;
    }
}
