/*
 * Handles Firebase token refreshes by reading the current token, logging it, and passing it to the
 * app's push provider.
 */
package com.altero.pugpig.net.pushnotification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.PPLog;

public class KGFirebaseInstanceIDService extends FirebaseInstanceIdService
{
	@Override
	public void onTokenRefresh() {
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		PPLog.Log("KGFirebaseInstanceIDService: Refreshed token: %s", refreshedToken);
		
		final KGPushProvider pushProvider = (((AppDelegate)Application.delegate())).pushProvider;
		// A null provider fails instanceof, so it is skipped, as is any provider that does not
		// implement KGFirebaseEvents.
		if (pushProvider instanceof KGFirebaseEvents) {
			((KGFirebaseEvents)pushProvider).onTokenRefresh(refreshedToken);
		}
	}
}
