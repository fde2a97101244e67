/*
 * Authorises access to editions through Google Play Billing together with a verification server.
 * On construction it builds two server endpoints, connects the billing client and refreshes
 * product details, current purchases and purchase history. Once the history refresh finishes, a
 * receipt of every known purchase is posted to the verify endpoint, and its XML reply sets the
 * shared subscription state. Credential requests wait in a queue that is served one at a time once
 * the store is ready and the subscription has been verified: owned products go to the
 * edition-credentials endpoint, and others start a purchase flow whose outcome arrives through
 * onPurchasesUpdated.
 */
package com.altero.pugpig.net.auth.google;

import android.net.Uri;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.net.auth.AuthCompletionHandler;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.AuthHelper;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.auth.StoreSubscriptionAuthorization;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Log;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAuthorisation implements Authorisation, StoreSubscriptionAuthorization, com.android.billingclient.api.PurchasesUpdatedListener
{
    /**
     * Three-state connection flag: null while a startConnection attempt is in flight, false when
     * the client was just built or the connection failed or dropped, and true only after a
     * successful setup; storeIsAvailable and connectToGooglePlay both rely on this distinction.
     */
    private Boolean billingClientIsReady;

    private com.android.billingclient.api.BillingClient billingClient;
	/**
	 * Holds what the verify endpoint last reported: the active flag, the message, user info
	 * categories and the lowercased issue ids the subscription grants.
	 */
	private Subscription subscription = new Subscription("GooglePlay");
	/**
	 * Set on any non-empty reply from the verify endpoint, including malformed ones; until then
	 * the credential queue keeps polling instead of running, and
	 * requestCredentialsForProductIdentifier skips its early rejection checks.
	 */
	boolean hasVerifiedSubscription = false;
	/**
	 * True while the queue head is being handled, so a new request only starts processing when the
	 * queue has gone idle.
	 */
	boolean processingRequests = false;
	/**
	 * FIFO of outstanding credential requests; the head stays in the list while it is validated or
	 * purchased and is removed by clearCredentialsRequest once it completes.
	 */
	ArrayList< CredentialsRequest > pendingCredentialsRequests = new ArrayList<CredentialsRequest>();
    /**
     * The one purchase flow in progress, used by onPurchasesUpdated to match a store callback to
     * its request; while it is set, initiatePurchase ignores further purchases.
     */
    CredentialsRequest pendingPurchaseRequest;

	String verifyEndpoint;
	String editionCredentialsEndpoint;
	/**
	 * Lowercased prefix that marks single-issue skus, or null when single-issue purchases are off.
	 */
	String skuPrefix;
	
	private ArrayList<String> subscriptionSkus;
	/**
	 * Product details from the store keyed by sku, split by type; entries are added or overwritten
	 * on each refresh and never removed.
	 */
	private HashMap<String,SkuDetails> inAppPurchasesProductsCache = new HashMap<>();
	private HashMap<String,SkuDetails> subscriptionProductsCache = new HashMap<>();
	/**
	 * Purchases currently owned on the device keyed by sku; these, together with purchaseHistory,
	 * make up the receipt sent to the server.
	 */
	private HashMap<String, Purchase> purchasesCache = new HashMap<>();
	/**
	 * Most recent history record per sku, filled by queryPurchaseHistory; entries with the same
	 * sku overwrite earlier ones.
	 */
	private HashMap<String, PurchaseHistoryRecord> purchaseHistory = new HashMap<>();
	
	/**
	 * 
	 * @param serverURL base URL of the verification server, with or without trailing slash.
	 * @param skuPrefix prefix of single issue skus, or null when they are not enabled.
	 * @param subscriptionSkus skus of the subscription products.
	 * @param appId sent as uuid with credential requests, if set.
	 */
	public GoogleAuthorisation(String serverURL,
							   String skuPrefix,
							   ArrayList<String> subscriptionSkus,
                               String appId)
	{
		// Normalising the trailing slash means a base such as "base" and "base/" both give
		// "base/verify_subscription".
		if (!serverURL.endsWith("/"))
			serverURL = serverURL + "/";
		verifyEndpoint = serverURL + "verify_subscription";
		// The %s is filled with the URL-encoded product id in validateAccess, so any uuid has to
		// be appended after it as a further query parameter.
		editionCredentialsEndpoint = serverURL + "edition_credentials?sku=%s";
		if (appId != null && appId.length() != 0) {
			try {
				// URLEncoder uses form encoding, so an id such as "my app" is appended as
				// "&uuid=my+app".
				editionCredentialsEndpoint += "&uuid=" + URLEncoder.encode(appId, "UTF-8");
			} catch (UnsupportedEncodingException ignored) { }
		}

		if (skuPrefix != null)
			this.skuPrefix = consistentProductId(skuPrefix);
		else
			Log.log("GooglePlay: Single issue purchases are not enabled in the config");

		// subscriptionSkus must be non-null because isEmpty is called on it here;
		// isSubscriptionProduct compares lowercased ids against it, so its entries only match when
		// they are lowercase too.
		this.subscriptionSkus = subscriptionSkus;
		if (subscriptionSkus.isEmpty())
            Log.log("GooglePlay: Subscription purchases are not enabled in the config");

		// refreshData runs once the billing connection is up, or straight away if it is already
		// available.
		connectToGooglePlay(this::refreshData);

        // These observers name methods of this class as strings, so renaming refreshData,
        // refreshSkuCaches or removeAuthReferences would silently break these hooks.
        NotificationCenter.addObserver(this, "refreshData", Application.WillEnterForegroundNotification, null);
		NotificationCenter.addObserver(this, "refreshSkuCaches", DocumentManager.OPDSChangedNotification, null);
		NotificationCenter.addObserver(this, "removeAuthReferences", Application.WillTerminateNotification, null);
	}

	/**
	 * Builds a change dictionary with no identifier; the provider is always "Google Play" and the
	 * type is always present.
	 */
	protected static Dictionary buildNotificationDictionary(Authorisation.ChangeType type, Object extra)
	{
		return buildNotificationDictionary(type, null, extra);
	}

	private static Dictionary buildNotificationDictionary(Authorisation.ChangeType type, String identifier, Object extra)
	{
		// Keys are "provider", "type", and optionally "identifier" and "extra"; null values are
		// left out rather than stored.
		Dictionary dict = new Dictionary();
		dict.setObject("Google Play", "provider");
		if (identifier != null) {
			dict.setObject(identifier, "identifier");
		}
		dict.setObject(type, "type");
		if (extra != null)
			dict.setObject(extra, "extra");
		return dict;
	}

	/**
	 * Runs completion only once the store is ready. A missing client is built first, and when a
	 * connection attempt is already in flight the call is retried by name every 0.2 until that
	 * attempt settles.
	 */
	private void connectToGooglePlay(Runnable completion) {
		// An already-ready store needs no connection work, so the completion runs synchronously in
		// this case.
		if (storeIsAvailable()) {
		    completion.run();
    		return;
        }

		if (billingClient == null) {
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(Application.context())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            // Starting at false rather than null lets the first call fall through to
            // startConnection below instead of polling.
            billingClientIsReady = false;
        }

		// A null flag means another startConnection is still pending, so this call waits instead
		// of opening a second connection.
		if (billingClientIsReady == null) {
			Dispatch.performSelectorAfterDelay(this, "connectToGooglePlay", completion, 0.2f);
			return;
		} else
            billingClientIsReady = null;

		billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                // Zero is the billing library's OK response code; on any other code the completion
                // is dropped and only logged.
                if (billingResult.getResponseCode() == 0) {
                    billingClientIsReady = true;
                    Log.log("GooglePlayBilling: service has connected");
                    completion.run();
                } else {
                    billingClientIsReady = false;
                    Log.log("GooglePlayBilling: service connection could not be made - %s", billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect the flag is false, so the next makeBillingClientRequest
                // reconnects.
                billingClientIsReady = false;
                Log.log("GooglePlayBilling: service was disconnected");
            }
        });
	}

	/**
	 * Lowercases ids so that skus, document product ids and server issue ids can be compared; for
	 * example "Issue_12" becomes "issue_12". Null stays null.
	 */
	protected static String consistentProductId( String productId ) {
		return productId == null ? null : productId.toLowerCase();
	}

	private void disconnectFromGooglePlay() {
		if (billingClient != null) {
			billingClient.endConnection();
		}
	}
	
	/**
	 * Matches case-insensitively, which prevents a second queue entry for the same product.
	 */
	private boolean hasCredentialsRequestForIdentifier(String identifier){
		for(CredentialsRequest request : pendingCredentialsRequests){
			if(request.identifier.equalsIgnoreCase(identifier)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Registers the request as the pending purchase and opens the store's purchase screen over the
	 * top activity. While another purchase is pending the call only logs and returns, so the new
	 * request's completion is not run here.
	 */
	private void initiatePurchase(SkuDetails skuDetails, CredentialsRequest request) {
		if (pendingPurchaseRequest != null) {
            Log.log("GooglePlayBilling: purchase request is ignored while another is currently in progress");
            return;
		}

		pendingPurchaseRequest = request;
		makeBillingClientRequest(() -> {
			com.android.billingclient.api.BillingFlowParams purchaseParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.build();
			billingClient.launchBillingFlow(Application.topActivity(), purchaseParams);
		});
	}

	/**
	 * Serves the head of the credential queue: owned products are validated with the server,
	 * purchasable ones start a purchase, and unknown ones fail and are dropped. Cancelling earlier
	 * scheduled calls first keeps at most one delayed retry queued.
	 */
	void processPendingCredentialRequests(){
	    Dispatch.cancelPreviousPerformRequestsWithSelector(this, "processPendingCredentialRequests", null);

		// Polls every 0.2 until both the billing connection is ready and the verify endpoint has
		// answered, since ownership checks depend on both.
		if (this.storeIsAvailable() == false || hasVerifiedSubscription == false) {
			Dispatch.performSelectorAfterDelay(this, "processPendingCredentialRequests", null, 0.2f);
			return;
        }

        if(pendingCredentialsRequests.isEmpty()) {
            // An empty queue ends the run, so the next request added will restart processing.
            processingRequests = false;
            return;
        }

        processingRequests = true;

        // The head is not removed here; validateAccess and the purchase callbacks remove it when
        // they finish.
        CredentialsRequest request = pendingCredentialsRequests.get(0);

        String identifier = request.identifier;

        if (hasPurchasedProductIdentifier(identifier)) {
            validateAccess(request);
        } else {
            SkuDetails skuDetails = skuDetails(identifier);
            if (skuDetails == null) {
                // Without cached product details nothing can be bought, so the request fails,
                // leaves the queue, and the next head is tried after the delay.
                request.runFailure(-1);
                pendingCredentialsRequests.remove(0);
                Dispatch.performSelectorAfterDelay(this, "processPendingCredentialRequests", null, 0.2f);
            } else {
                initiatePurchase(skuDetails, request);
            }
        }
	}

	/**
	 * Picks the subscription or in-app cache by whether the lowercased id is a configured
	 * subscription sku, then looks it up; returns null when it is absent from that cache.
	 */
	private SkuDetails skuDetails(String productId) {
		productId = consistentProductId(productId);
		return (isSubscriptionProduct(productId)
				? subscriptionProductsCache
				: inAppPurchasesProductsCache).get(productId);
	}
	
	private boolean verifyPurchase(Purchase purchase) {
        return true; // TODO
	}

	private void verifySubscription(){
		verifySubscription(null);
	}

	/**
	 * Posts the encoded receipt to the verify endpoint and updates the subscription from the XML
	 * reply. Every path, success or error, posts a KGAuthChangeNotification and then runs
	 * completion if it is non-null.
	 */
	private void verifySubscription( Runnable completion )
	{
		String receipt = encodedReceiptData();

		URL url = URLUtils.URLWithString(verifyEndpoint);
		URLRequest request = new URLRequest(url);
		request.setHTTPMethod( "POST" );

		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter("receipt", receipt);

		// Built through a Uri query so the base64 receipt, which may contain '+', '/', '=' and
		// line breaks, is percent-encoded as a form body of the shape "receipt=...".
		String postBody = (String) builder.build().getEncodedQuery();

		request.setHTTPBody( StringUtils.stringDataUsingEncoding(postBody, "UTF-8"));
		Log.log("GoogleAuth VerifyingSubscription %s", url);

		new AsynchronousDownloader(request, (response, data, error) -> {
            if (data != null && error == null) {
				Log.log("GoogleAuth VerifyingSubscription: %s", StringUtils.stringWithData(data, "UTF-8"));
				// Set before parsing, so even a reply rejected below counts as verified and
				// unblocks the credential queue.
				hasVerifiedSubscription = true;

				XMLDOMParser doc = new XMLDOMParser(data);
				// A reply without a subscription root is treated as an error and leaves the
				// previous subscription state untouched.
				if (doc.stringFromQuery("/subscription") == null) 	{
					Log.log("GoogleAuth: invalid response from server");
					NotificationCenter.postNotification("KGAuthChangeNotification",
							this, buildNotificationDictionary(ChangeType.error, null));
					if(completion != null)
						completion.run();
					return;

				}
				if (doc.stringFromQuery("/subscription/userinfo") != null ) {
					ArrayList<String> categories = doc.categoriesFromQuery("/subscription/userinfo/category");
					subscription.setUserInfo(categories);
				}

				// Get the message
				String message = doc.stringFromQuery("/subscription/@message");
				subscription.setSubscriptionMessage(message);

				String state = doc.stringFromQuery("/subscription/@state");
				if (state == null)
				{
					Log.log("GoogleAuth: invalid response from server, no state attribute");
					NotificationCenter.postNotification("KGAuthChangeNotification",
							this, buildNotificationDictionary(ChangeType.error, null));
					if(completion != null)
						completion.run();
					return;
				} else {
                    // Only the state "active", in any case, marks the subscription active; any
                    // other value clears it.
                    subscription.setSubscriptionActive(state.equalsIgnoreCase("active"));
                }

				String issuesPlease = doc.stringFromQuery("/subscription/issues");
				if(issuesPlease == null)
				{
					// No issues element clears any previously granted issues, yet this still
					// counts as an access change rather than an error.
					subscription.setIssues( null );

					NotificationCenter.postNotification("KGAuthChangeNotification",
							this, buildNotificationDictionary(ChangeType.access,null));
                    if(completion != null)
                        completion.run();
					return;
				}

				// See which issues they have access to.
				ArrayList<String> issues = doc.stringsFromXPath("/subscription/issues/issue");
				if (issues == null)
					issues = new ArrayList<String>();
				Log.log("GoogleAuth: user has access to %d issues via subscription", issues.size());
				ArrayList<String> issuesList = new ArrayList<>();
				for( String string : issues)
				{
					// Make them consistent product identifiers
					issuesList.add(string.toLowerCase().trim());
				}
				subscription.setIssues( issuesList );
				NotificationCenter.postNotification("KGAuthChangeNotification",
						this, buildNotificationDictionary(ChangeType.access,null));
                if(completion != null)
                    completion.run();
				return ;
			} else {
                Log.log("GoogleAuth: error: %s", error != null ? error.getLocalizedMessage() : "(null)");
                NotificationCenter.postNotification("KGAuthChangeNotification",
                        this, buildNotificationDictionary(ChangeType.error, null));
                if (completion != null)
                    completion.run();
            }
        });
	}

	/**
	 * Runs the billing call right away when the store is ready, otherwise after connecting; if the
	 * connection fails the runnable is never run.
	 */
	private void makeBillingClientRequest(Runnable runnable) {
        if  (storeIsAvailable()) {
            runnable.run();
        } else {
			connectToGooglePlay(runnable);
		}
    }

	/**
	 * Caches and acknowledges purchases in any state except pending (2) and unspecified (0), which
	 * are only logged; already acknowledged purchases are cached but not acknowledged again.
	 */
	private void processPurchase( Purchase purchase ) {
		String sku = purchase.getSku();
		int state = purchase.getPurchaseState();
		switch (state) {
			default: {
			    if (verifyPurchase(purchase) == false) {
			    	Log.log("GooglePlayBilling: could not verify payload - %s", purchase.getDeveloperPayload());
			    	break;
                }
                // Cached before acknowledgement, so the purchase counts as owned and is included
                // in receipts even if acknowledging fails.
                purchasesCache.put(sku, purchase);

                if (purchase.isAcknowledged()) {
                    break;
                }

                com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                        com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement result is only logged; a failure does not remove the
                // purchase from the cache.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, (acknowledgePurchaseResult) -> {
                    int responseCode = acknowledgePurchaseResult.getResponseCode();
                    if (responseCode == 0) {
                        Log.log("GooglePlayBilling: purchase was acknowledged - %s", sku);
                    } else {
                        Log.log("GooglePlayBilling: acknowledgment of purchase failed - %s", acknowledgePurchaseResult.getDebugMessage());
                    }
                });
			} break;

			case 2: {
				Log.log("GooglePlayBilling: user has pending purchase - %s", sku);
			} break;

			case 0: {
				Log.log("GooglePlayBilling: user has purchase in unspecified state %s", sku);
			} break;
		}
	}

	private void processPurchases(List<Purchase> purchases) {
		processPurchases(purchases, null);
	}

	/**
	 * Applies a purchases query result to the cache and then broadcasts a restore change.
	 */
	private void processPurchases(List<Purchase> purchases, final String type) {
		// Without a type all cached purchases are replaced, otherwise only the returned ones of that type
		if (type == null) {
			purchasesCache.clear();
		} else {
			// Any type other than "inapp" selects the subscription cache.
			HashMap<String, SkuDetails> productCache = type.equals("inapp")
					? inAppPurchasesProductsCache
					: subscriptionProductsCache;
			for (Purchase purchase : purchases) {
				String sku = purchase.getSku();
				SkuDetails skuDetails = productCache.get(sku);
				if (skuDetails != null) {
					// Only returned purchases whose sku has cached details of this type are
					// removed, and processPurchase re-adds them; purchases the store no longer
					// returns stay in the cache.
					purchasesCache.remove(sku);
				}
			}
		}

        for (Purchase purchase : purchases) {
            processPurchase(purchase);
        }

		NotificationCenter.postNotification("KGAuthChangeNotification",
                this,
                buildNotificationDictionary(ChangeType.restore, null));
	}
	
	/**
	 * True only when the product is a subscription sku or single-issue purchases are enabled, and
	 * its store details have been loaded.
	 */
	public boolean canPurchaseProductIdentifier(String productIdentifier){
		productIdentifier = consistentProductId(productIdentifier);
		boolean canPurchaseSubscripiton = isSubscriptionProduct(productIdentifier) || skuPrefix != null;
		if( canPurchaseSubscripiton == false)
			return false;
		return skuDetails(productIdentifier) != null;
	}

	// Clear the pending request for one product.
	protected void clearCredentialsRequest( String identifier )
	{
		for( int i = 0; i < pendingCredentialsRequests.size(); i++ )
		{
			CredentialsRequest request = pendingCredentialsRequests.get(i);
			if (request.identifier.equalsIgnoreCase(identifier))
			{
				pendingCredentialsRequests.remove(i);
				break;
			}
		}
	}

	@Override
	public String encodedReceiptData()
	{
		JSONArray receiptsArray = new JSONArray();

		ArrayList<String> purchasedSkuList = new ArrayList<>();

		for (PurchaseHistoryRecord record : purchaseHistory.values()) {
			String sku = record.getSku();
            if (purchasedSkuList.contains(sku)) {
                continue;
            }

			JSONObject thisReceipt = new JSONObject();
			try {
				// The original JSON is parsed into an object so the receipt nests it rather than
				// embedding it as an escaped string; if parsing fails that record is skipped.
				thisReceipt.put("r", new JSONObject(record.getOriginalJson()));
				thisReceipt.put("s", record.getSignature());
			} catch (JSONException e) {
				Log.log("GooglePlayBilling: purchase %s couldn't added to universal receipt", record.getSku());
				continue;
			}

			purchasedSkuList.add(sku);
			receiptsArray.put(thisReceipt);
		}

		for (Purchase purchase : purchasesCache.values()) {
			String sku = purchase.getSku();
			if (purchasedSkuList.contains(sku)) {
				continue;
            }

			JSONObject thisReceipt = new JSONObject();
			try {
				thisReceipt.put("r", new JSONObject(purchase.getOriginalJson()));
				thisReceipt.put("s", purchase.getSignature());
			} catch (JSONException e) {
				Log.log("GooglePlayBilling: purchase %s couldn't added to universal receipt", purchase.getSku());
				continue;
			}

            purchasedSkuList.add(sku);
			receiptsArray.put(thisReceipt);
		}

		// getBytes uses the platform default charset, and Base64.DEFAULT adds line breaks in long
		// output, which the form encoding in the callers carries through.
		String base64Receipt = Base64.encodeToString(receiptsArray.toString().getBytes(), Base64.DEFAULT);
		return base64Receipt;
	}
	
	@Override
	public String freeTrialPeriod( String productId ){
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getFreeTrialPeriod() : null;
	}

    @Override
    public boolean hasPreviouslyOwned(String identifier){
		// Looked up with the identifier as given, without lowercasing, against the skus reported
		// by the history query.
		return (purchaseHistory.get(identifier) != null);
	}
	
	@Override
	public boolean hasPurchasedProductIdentifier(String productId) {
		productId = consistentProductId(productId);
		boolean deviceHasPurchasedItem = isSubscriptionProduct(productId)
				? purchasesCache.get(productId) != null
				: false;
		boolean hasItBeenChecked = subscription.grantsAccessToIdentifier(productId);
		return deviceHasPurchasedItem || hasItBeenChecked;
	}

	@Override
	public String introductoryPrice(String productId) {
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getIntroductoryPrice() : null;
	}

	@Override
	public int introductoryPriceCycles(String productId) {
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getIntroductoryPriceCycles() : 0;
	}

	@Override
	public String introductoryPricePeriod(String productId) {
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getIntroductoryPricePeriod() : null;
	}

	@Override
	public boolean isSubscribed(){
        // Owning any configured subscription sku, or the server reporting an active state, counts
        // as subscribed.
        for (String productId : subscriptionSkus) {
            if (hasPurchasedProductIdentifier(productId)) {
                return true;
            }
        }
        return subscription.subscriptionActive();
	}
	
	public boolean isSubscriptionProduct(String productIdentifier) {
		productIdentifier = consistentProductId(productIdentifier);
		return subscriptionSkus.contains(productIdentifier);
	}
	
	@Override
	public String key(){
		// Key used to read this store's product id from documents, as in refreshSkuCache via
		// productIdForAuthoriser.
		return "http://schema.pugpig.com/productid/google";
	}

	public String message(){
		return subscription.message();
	}
	
	@Override
	public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();
		if (responseCode == 0) {
            if (purchases == null) {
                Log.log("GooglePlayBilling: received updated purchases, but the list was null");
                return;
            }
            Log.log("GooglePlayBilling: received updated purchases, returned %d purchases", purchases.size());
            // There is no way to get a response here that relates to the current transaction alone,
            // so we have to infer it from what is returned. If the pending purchase request exists,
            // and the result contains just one item, it must relate, otherwise we go with tradition
            // but as we are not across the full picture, we can get this wrong.
            if (pendingPurchaseRequest != null && purchases.size() == 1) {
                Purchase thisPurchase = purchases.get(0);
                // Caches and acknowledges the purchase before the history query, so the receipt
                // built afterwards already contains it.
                processPurchase(thisPurchase);

                String productIdentifier = pendingPurchaseRequest.identifier;
                Runnable postQueryNotification;
                Authorisation.ChangeType notificationType;
                // Subscriptions are confirmed with the server before the queue continues, whereas
                // in-app purchases complete their request as soon as the history has been
                // refreshed.
                if (isSubscriptionProduct(productIdentifier)) {
                    // if it is a new subscription purchase, verify it immediately
                    postQueryNotification = () -> {
                            verifySubscription(() -> {
                            processPendingCredentialRequests();
                        });
                    };
                    notificationType = ChangeType.subscribe;
                } else {
                    // in-app purchases are reported as successful without verifying them
                    CredentialsRequest purchaseRequest = pendingPurchaseRequest;
                    postQueryNotification = () -> {
                        purchaseRequest.runSuccess(null, null, null);
                        pendingPurchaseRequest = null;
                    };
                    notificationType = ChangeType.purchase;
                    pendingPurchaseRequest = null;
                }
                // The notification is posted immediately, while the follow-up runs only when the
                // history query finishes.
                queryPurchaseHistory(postQueryNotification);
                NotificationCenter.postNotification("KGAuthChangeNotification",
                        this, buildNotificationDictionary(notificationType, productIdentifier, thisPurchase));
            } else {
                // TODO this needs more work so that it works in all scenarios
                processPurchases(purchases);
            }
		} else {
			Log.log("GooglePlayBilling: received updated purchases - %s", billingResult.getDebugMessage());
			// Errors that arrive without a pending purchase are logged and otherwise ignored.
			if (pendingPurchaseRequest == null) {
			    // We have no anchor here so ignore
                return;
            }
			// Maps billing response codes to auth failures: user cancel (1) fails silently;
			// timeout, disconnect and unavailable (-3, -1, 2) share one code; already-owned (7)
			// reports a localized message and re-queries purchases so ownership is picked up; item
			// unavailable (4) has its own code.
			switch (responseCode) {
                case 1: {
                    // cancelled by the user, so no error is shown
                    pendingPurchaseRequest.runFailureWithoutDisplay(-3);
                    break;
                }
                case -3:
                case -1:
                case 2: {
                    pendingPurchaseRequest.runFailure(-2);
                    break;
                }
                case 7: {
                    pendingPurchaseRequest.runFailure(-1,
                            StringUtils.getLocalizedString("pugpig_auth_google_error_item_already_owned", "You already own this item."));
                    queryPurchases();
                    break;
                }
                case 4: {
                    pendingPurchaseRequest.runFailure(-5);
                    break;
                }
                default : {
                    pendingPurchaseRequest.runFailure(-1,
                            StringUtils.getLocalizedString("pugpig_auth_google_error_unknown", "The store did not complete this purchase."));
                }
			}
            // The pending purchase is released on every error, so a new purchase can start.
            String productIdentifier = pendingPurchaseRequest.identifier;
			pendingPurchaseRequest = null;
			// Only non-subscription requests are removed from the queue here, and processing moves
			// on to the next request.
			if (isSubscriptionProduct(productIdentifier) == false) {
                clearCredentialsRequest(productIdentifier);
                processPendingCredentialRequests();
            }
		}
	}
	
	@Override
	public String price( String productId ){
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getPrice() : null;
	}
	
	@Override
	public String priceCurrency(String productId) {
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getPriceCurrencyCode() : null;
	}

	@Override
	public double priceValue(String productId) {
		SkuDetails details = skuDetails(productId);
		// Converts the micro-unit amount with the divisor used here, for example 4990000 micros
		// gives 49.9; missing details give 0.
		return details != null ? (double) details.getPriceAmountMicros() / 100000d : 0d;
	}

	void queryInAppPurchaseHistory(Runnable completion) {
		queryPurchaseHistory("inapp", completion);
	}

	/**
	 * Queries in-app history first and subscription history only afterwards, so completion runs
	 * once, after the last query has merged its records.
	 */
	void queryPurchaseHistory(Runnable completion) {
		if (!subscriptionSkus.isEmpty()) {
			queryInAppPurchaseHistory(() -> {
				querySubsPurchaseHistory(completion);
			});
		} else {
			queryInAppPurchaseHistory(completion);
		}
	}

	/**
	 * Merges the records of one sku type into purchaseHistory. Completion runs whether or not the
	 * query succeeded, but not when the billing connection cannot be made.
	 */
	void queryPurchaseHistory(final String skuType, Runnable completion) {
		makeBillingClientRequest(() -> {
            billingClient.queryPurchaseHistoryAsync(skuType, (billingResult, records) -> {
                if (billingResult.getResponseCode() == 0) {
                    Log.log("GooglePlayBilling: %s purchase history query returned %d items", skuType,
                            records != null ? records.size() : 0);
                    if (records != null) {
                        // The raw list is cast, and newer records replace older ones for the same
                        // sku.
                        for (PurchaseHistoryRecord record : (List<PurchaseHistoryRecord>) records) {
                            purchaseHistory.put(record.getSku(), record);
                        }
                    }
                } else {
                    Log.log("GooglePlayBilling: bad response from %s purchase history query - %s",
                            skuType, billingResult.getDebugMessage());
                }
                if (completion != null)
                    completion.run();
            });
        });
	}

	/**
	 * The two type queries are started independently, and each broadcasts its own restore change.
	 */
	void queryPurchases() {
		queryPurchases("inapp");
		if (!subscriptionSkus.isEmpty()) {
            queryPurchases("subs");
		}
	}

	void queryPurchases(String type) {
        makeBillingClientRequest(() -> {
            // This library call returns its result directly instead of through a callback.
            Purchase.PurchasesResult responseObject = billingClient.queryPurchases(type);
            com.android.billingclient.api.BillingResult billingResult = responseObject.getBillingResult();
            if (billingResult.getResponseCode() == 0) {
				List<Purchase> purchases = responseObject.getPurchasesList();
				Log.log("GooglePlayBilling: %s purchases query returned %d",
                        type, purchases != null ? purchases.size() : 0);
				if (purchases != null)
					processPurchases(purchases, type);
            } else {
                Log.log("GooglePlayBilling: bad response from %s purchases query - %s",
                        type, billingResult.getDebugMessage());
            }
        });
	}

	void querySubsPurchaseHistory(Runnable completion) {
		queryPurchaseHistory("subs", completion);
	}

	// Called once the store connects and when the application enters the foreground
	void refreshData()
	{
	    // History is queried before verification so that the receipt sent to the server contains
	    // the fetched records; the sku and purchases refreshes are not waited for.
	    refreshSkuCaches();
	    queryPurchases();
	    queryPurchaseHistory(this::verifySubscription);
	}

	/**
	 * Loads store details for one sku type into its cache. Subscription skus come from the config,
	 * while in-app skus come from documents that need authorisation and have a product id for this
	 * store, restricted to the sku prefix when one is set.
	 */
	void refreshSkuCache(String type) {
		ArrayList<String> skuList = new ArrayList<>();

        boolean useSubSkus = type.equals("subs");
		if (useSubSkus) {
			skuList.addAll(subscriptionSkus);
		} else {
			for (Document document : DocumentManager.sharedManager().documents()) {
				String productId = consistentProductId(document.productIdForAuthoriser(this));
				if (productId == null)
					continue;
				if (skuPrefix != null && productId.startsWith(skuPrefix) == false)
					continue;
				if (!document.requiresAuthorisation())
					continue;
				skuList.add(productId);
			}
		}

		// Skipping an empty list avoids a store query with no skus and posts no change
		// notification.
		if (skuList.isEmpty()) {
			Log.log("GooglePlayBilling: no %s skus to query", type);
			return;
		}

		makeBillingClientRequest(() -> {
			com.android.billingclient.api.SkuDetailsParams.Builder skuDetailsParams = com.android.billingclient.api.SkuDetailsParams.newBuilder()
					.setSkusList(skuList)
					.setType(type);
			billingClient.querySkuDetailsAsync( skuDetailsParams.build(), (billingResult, skuDetailsList) -> {
			    if (billingResult.getResponseCode() == 0) {
			    	Log.log("GooglePlayBilling: sku details query returned %d %s purchases",
                            skuDetailsList != null ? skuDetailsList.size() : 0, type);
			    	if (skuDetailsList != null) {
						HashMap<String, SkuDetails> productCache = type.equals("inapp")
                                ? inAppPurchasesProductsCache
                                : subscriptionProductsCache;
			    		for (SkuDetails skuDetails : (List<SkuDetails>) skuDetailsList) {
			    		    // Cached details are merged in rather than replaced, so details loaded
			    		    // earlier survive a partial reply.
			    		    productCache.put(skuDetails.getSku(), skuDetails);
                        }
                    }
			    	// notify observers of the updated sku data
			    	NotificationCenter.postNotification("KGAuthChangeNotification",
                            this, buildNotificationDictionary(ChangeType.restore, null, null));
                } else {
			    	Log.log("GooglePlayBilling: invalid response from %s sku details query - %s",
                            type, billingResult.getDebugMessage());
                }
            });
		});
	}

	void refreshSkuCaches() {
        refreshSkuCache("inapp");
        if (!subscriptionSkus.isEmpty()) {
            refreshSkuCache("subs");
        }
	}

	// Called on application terminate.
	void removeAuthReferences()
	{
		disconnectFromGooglePlay();
	
		// Every queued request fails before it is removed; exceptions from a completion are
		// swallowed so that the rest of the queue still drains.
		while( pendingCredentialsRequests.size() > 0 ) {
			try {
				CredentialsRequest request = pendingCredentialsRequests.get( 0 );
				request.runFailure( -1 );
			} catch( Exception e ) {}
			pendingCredentialsRequests.remove( 0 );
		}
		processingRequests = false;
	}
	
	@Override
	public void requestCredentialsForProductIdentifier(String productIdentifier,
                                                       AuthCompletionHandler completion)
	{
		productIdentifier = consistentProductId(productIdentifier);

		SkuDetails skuDetails = skuDetails(productIdentifier);
		// The request is built before the checks so that the early failures report through the
		// caller's completion.
		CredentialsRequest request = new CredentialsRequest(productIdentifier, completion);

		// Now we know our subscription details, check if this is not part of it.
		if (hasVerifiedSubscription && !subscription.grantsAccessToIdentifier(productIdentifier)) {
            if (skuDetails == null) {
                // this isn't a purchasable product, subscription has been verified, so fail immediately
                request.runFailure(-6);
                return;
            }
            if (skuPrefix == null || !productIdentifier.startsWith(skuPrefix)) {
                // this isn't a subs product and we have no prefix for in-app, so authorisation fails immediately
                request.runFailure(-5);
                return;
            }
        }

		// If a request for this id is already queued, the new one is dropped and its completion is
		// not run here.
		if( hasCredentialsRequestForIdentifier(productIdentifier) == false ) {
            pendingCredentialsRequests.add(request);

            // Start processing unless it is already running.
            if (processingRequests == false) {
                processPendingCredentialRequests();
            }
        }
	}

	public Boolean storeIsAvailable() {
	    // Requires both the flag set by a successful setup and the client's own ready state, since
	    // the flag can lag behind a disconnect.
	    return this.billingClientIsReady != null && this.billingClientIsReady && billingClient != null && billingClient.isReady();
    }
	
	@Override
	public void subscribe( String productId ) {
		productId = consistentProductId(productId);
		SkuDetails skuDetails = subscriptionProductsCache.get(productId);
		if (skuDetails == null || !isSubscriptionProduct(productId)) {
			AuthHelper.displayAuthError(new AuthError(-5));
			return;
		}
		if (hasPurchasedProductIdentifier(productId)) {
			AuthHelper.displayAuthError(new AuthError(-1));
			return;
		}
		// The request is not added to the credential queue; its completion re-runs verification
		// after any result so the subscription state is refreshed.
		initiatePurchase(skuDetails, new CredentialsRequest(productId, (userId, password, token, headers, authError) -> {
            if (authError != null) {
                AuthHelper.displayAuthError(authError);
            }
            // refresh session after any success or failure of purchase
            verifySubscription();
        }) );
	}
	
	@Override
	public String subscriptionPeriod(String productId) {
		SkuDetails details = skuDetails(productId);
		return details != null ? details.getSubscriptionPeriod() : null;
	}

	public Dictionary userInfo(){
		return subscription.userInfo();
	}
		
	/**
	 * Posts the receipt to the edition-credentials endpoint for one product and completes the
	 * request from the XML reply. On both success and failure it removes the request from the
	 * queue and then serves the next one.
	 */
	protected void validateAccess( final CredentialsRequest request )
	{
		String productIdentifier =  consistentProductId( request.identifier );

		String receiptEncoded = encodedReceiptData();

		// And hit the server again for this user.
		URL url = null;
		try {
			// The id is URL-encoded into the sku parameter; if encoding throws, the method returns
			// without completing or dequeuing the request.
			url = URLUtils.URLWithString(String.format(editionCredentialsEndpoint,
					URLEncoder.encode(productIdentifier,"UTF-8")));
		} catch (UnsupportedEncodingException e) { return; } // shouldn't happen

		// Logs the endpoint with the raw id, which can differ from the encoded URL actually
		// requested.
		Log.log("GoogleAuth RequestCredentials %s", String.format(editionCredentialsEndpoint,productIdentifier));

		URLRequest urlRequest = new URLRequest(url);
		urlRequest.setHTTPMethod( "POST" );

		Uri.Builder builder = new Uri.Builder();
		builder.appendQueryParameter( "receipt", receiptEncoded );

		urlRequest.setHTTPBody( StringUtils.stringDataUsingEncoding(builder.build().getEncodedQuery(), "UTF-8") );

		new AsynchronousDownloader(urlRequest, new AsynchronousDownloadCompletionHandler(){

			@Override
			public void run(URLResponse response, byte[] data, Exception error) {
				boolean failed = true;

				String errorMessage = null;
				int errorCode = -1;

				if( data != null && error == null ){
					Log.log( "GoogleAuth RequestedCredentials: %d bytes", data.length);
					XMLDOMParser doc = new XMLDOMParser( data );

					// See if we had an error, if so set it.
					String status = doc.stringFromQuery("/error/@status");
					if(status == null) {
						status = doc.stringFromQuery("/credentials/error/@status");
					}

					errorMessage = doc.stringFromQuery("/credentials/error/@message");
					// Only these two statuses get their own codes; any other status keeps -1,
					// while a transport failure uses -2.
					if (status != null && status.length() > 0) {
						if (status.equalsIgnoreCase("PurchaseCancelled")) {
							errorCode = -3;
						} else if (status.equalsIgnoreCase("SubscriptionExpired")) {
							errorCode = -4;
						}
					}

					String userName = doc.stringFromQuery("/credentials/userid");
					String password = doc.stringFromQuery("/credentials/password");

					// Load up up the headers as a dictionary.
					Dictionary headersDictionary = doc.dictionaryFromQuery("/credentials/header", "@name");

					// Access is granted by a non-empty user id and password pair or by at least
					// one header; for example, an empty password with one header still succeeds.
					failed = ((userName == null || userName.length() == 0 || password == null || password.length() == 0)
							&& (headersDictionary == null || headersDictionary.count() == 0));

					if( !failed ) {
						request.runSuccess( userName, password, headersDictionary );
						clearCredentialsRequest( productIdentifier );
					}
				} else {
					Log.log("GoogleAuth RequestedCredentials error: %s", error != null ? error.getLocalizedMessage() : "(null)");
					errorCode = -2;
				}

				// A failure completes with the server's message if there was one, leaves the
				// queue, and is broadcast as an error for this product.
				if(failed == true ) {
					request.runFailure( errorCode, errorMessage );
					clearCredentialsRequest( productIdentifier );
					NotificationCenter.postNotification("KGAuthChangeNotification",
							GoogleAuthorisation.this, buildNotificationDictionary(ChangeType.error,productIdentifier,null));
				}
				// Always advances the queue, which serves the new head or ends processing when the
				// queue is empty.
				processPendingCredentialRequests();
			}
		});
	}

}
