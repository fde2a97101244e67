/*
 * Sets up Firebase for the app and tags Crashlytics reports with version values. initialise
 * registers the Firebase app, logs the installation ID, subscribes to two messaging topics and
 * sets a version key; the other calls check isFirebaseAvailable before touching Crashlytics.
 */
package com.altero.pugpigbolt.net.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.altero.pugpigbolt.App;

public class AppFirebase {

	/**
	 * True once at least one Firebase app is registered for the application context, as after a
	 * successful initialise.
	 */
	public static boolean isFirebaseAvailable() {
		return !FirebaseApp.getApps(App.getContext()).isEmpty();
	}

	public static void setBoltTimelineVersionKey() {
		if (isFirebaseAvailable()) {
			App.INSTANCE.backgroundExecutor.execute(() -> FirebaseCrashlytics.getInstance().setCustomKey("BoltTimelineVersion", App.getBoltTimelineVersion()));
		}
	}

	public static void initialise() {
		try {
			// Initialize the SDK
			FirebaseApp.initializeApp(App.getContext());

			// The ID arrives asynchronously, and success or failure is only logged.
			FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (!task.isSuccessful()) {
						App.getLog().i("Firebase ID fetch failed " + task.getException());
						return;
					}
					App.getLog().i("Firebase installation ID " + task.getResult());
				}
			});
			FirebaseMessaging.getInstance().subscribeToTopic("contentpushes");
			FirebaseMessaging.getInstance().subscribeToTopic("Android");
			if (isFirebaseAvailable()) {
				FirebaseCrashlytics.getInstance().setCustomKey("BoltVersion", "5.4.3");
			}
		} catch (Exception e) {
			App.getLog().w("FCM init error: %s", e.getLocalizedMessage());
		}
	}
}
