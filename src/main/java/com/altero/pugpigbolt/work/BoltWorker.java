package com.altero.pugpigbolt.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.domain.FeedSuccess;
import com.altero.pugpigbolt.net.DownloadMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Background update: refreshes the timelines catalog, then refreshes the assets of every edition
 * the reader has downloaded. startBackgroundUpdate schedules it periodically (when the config's
 * enable_background_fetch is on) on any network; forceBackgroundUpdate runs it once now.
 */
public class BoltWorker extends Worker {
    static final String PERIODIC_WORK_NAME = "BoltBackgroundUpdate";
    static final String FORCED_WORK_NAME = "BoltForcedBackgroundUpdate";
    static final long PERIOD_HOURS = 4;
    static final long CATALOG_WAIT_SECONDS = 60;

    public BoltWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    private static Constraints constraints() {
        return new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
    }

    /** Schedules the periodic update, or cancels it when background fetch is disabled. */
    public static void startBackgroundUpdate() {
        WorkManager workManager = WorkManager.getInstance(App.getContext());
        if (!App.getConfig().enableBackgroundFetch) {
            workManager.cancelUniqueWork(PERIODIC_WORK_NAME);
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(BoltWorker.class, PERIOD_HOURS, TimeUnit.HOURS)
                .setConstraints(constraints())
                .setInitialDelay(PERIOD_HOURS, TimeUnit.HOURS)
                .build();
        workManager.enqueueUniquePeriodicWork(PERIODIC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** Runs the update once, now, replacing any forced run still pending. */
    public static void forceBackgroundUpdate() {
        App.getLog().i("Forcing background update");
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BoltWorker.class)
                .setConstraints(constraints())
                .build();
        WorkManager.getInstance(App.getContext()).enqueueUniqueWork(FORCED_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        App.awaitReady();
        App.getLog().i("Background update starting");

        CatalogFeed catalogFeed = App.getCatalogFeed();
        FeedResult result = refreshCatalog(catalogFeed);
        if (!(result instanceof FeedSuccess)) {
            App.getLog().w("Background update: catalog unavailable (%s)", String.valueOf(result));
            return Result.retry();
        }

        EditionLibrary library = App.getEditionLibrary();
        List<String> downloaded;
        synchronized (library.getDownloadedIdentifiers()) {
            downloaded = new ArrayList<>(library.getDownloadedIdentifiers());
        }
        for (String identifier : downloaded) {
            library.prefetch(identifier, DownloadMethod.Heuristic);
        }
        App.getLog().i("Background update done; %d downloaded editions refreshed", downloaded.size());
        return Result.success();
    }

    /**
     * Asks the catalog to update and waits for the next state it publishes. An unchanged catalog
     * publishes nothing, so after the wait the current state is taken.
     */
    private FeedResult refreshCatalog(CatalogFeed catalogFeed) {
        CountDownLatch published = new CountDownLatch(1);
        Handler main = new Handler(Looper.getMainLooper());
        final boolean[] skipReplay = {false};
        Observer<FeedResult> observer = value -> {
            // observeForever replays the current value at once; only a later one is new.
            if (skipReplay[0]) {
                skipReplay[0] = false;
                return;
            }
            published.countDown();
        };
        main.post(() -> {
            skipReplay[0] = catalogFeed.getState().getValue() != null;
            catalogFeed.getState().observeForever(observer);
        });
        catalogFeed.update();
        try {
            published.await(CATALOG_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        main.post(() -> catalogFeed.getState().removeObserver(observer));
        return catalogFeed.getSynchronousState();
    }
}
