/*
 * Bridges Google Play Billing to native code: each public request stores a native request handle,
 * runs the billing call, and later reports the outcome through one of the static native methods
 * with that handle. m_requestHandle is a single slot shared by every operation; when set() refuses
 * a new handle, the call is answered at once with the request-in-flight error using the caller's
 * own handle. init must run first, since it builds m_billingClient and drives the supported flags
 * that canPurchase and doPurchase read. Product and purchase queries walk the in-app type and then
 * the subscription type, accumulating results before a single callback. Purchases finish in
 * onPurchasesUpdated rather than in doPurchase.
 */
package com.eltanix.bf_iap.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Registered as a lifecycle listener by the constructor and set as the billing client's purchase
 * listener in init, so billing flow results arrive in onPurchasesUpdated.
 */
public class IAP extends LifecycleListener implements PurchasesUpdatedListener {
    /**
     * Each code is the index of its message in m_platformErrorMessages; the REVERSE codes 23 to 25
     * are the slots that negative billing codes land on after IAP_RESPONSE_REVERSE_CODE_ADDER is
     * added.
     */
    public static final int IAP_RESPONSE_CODE_BAD_RESPONSE = 15;
    public static final int IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE = 11;
    public static final int IAP_RESPONSE_CODE_BILLING_UNAVAILABLE = 3;
    public static final int IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION = 20;
    public static final int IAP_RESPONSE_CODE_DEVELOPER_ERROR = 5;
    public static final int IAP_RESPONSE_CODE_ERROR = 6;
    public static final int IAP_RESPONSE_CODE_INIT_NOT_REQUESTED = 14;
    public static final int IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE = 13;
    public static final int IAP_RESPONSE_CODE_INVALID_CONSUMPTION = 18;
    public static final int IAP_RESPONSE_CODE_ITEM_ALREADY_OWNED = 7;
    public static final int IAP_RESPONSE_CODE_ITEM_UNAVAILABLE = 4;
    public static final int IAP_RESPONSE_CODE_JSON_EXCEPTION_PARSING_PURCHASE_DATA = 17;
    public static final int IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL = 12;
    public static final int IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN = 19;
    public static final int IAP_RESPONSE_CODE_NOT_OWNED = 8;
    public static final int IAP_RESPONSE_CODE_NULL_DATA_RESPONSE_FOR_PURCHASE = 16;
    public static final int IAP_RESPONSE_CODE_OK = 0;
    public static final int IAP_RESPONSE_CODE_REMOTE_EXCEPTION = 21;
    public static final int IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT = 10;
    public static final int IAP_RESPONSE_CODE_SERVICE_UNAVAILABLE = 2;
    public static final int IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED = 9;
    public static final int IAP_RESPONSE_CODE_USER_CANCELED = 1;
    /**
     * Added to a negative response code to reach the last three table slots: -1 becomes 25, -2
     * becomes 24 and -3 becomes 23.
     */
    public static final int IAP_RESPONSE_REVERSE_CODE_ADDER = 26;
    public static final int IAP_RESPONSE_REVERSE_CODE_FEATURE_NOT_SUPPORTED = 24;
    public static final int IAP_RESPONSE_REVERSE_CODE_SERVICE_DISCONNECTED = 25;
    public static final int IAP_RESPONSE_REVERSE_CODE_SERVICE_TIMEOUT = 23;
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /**
     * Null until init builds it; acknowledgePurchase and consumePurchase check for null, while the
     * query and purchase paths call it directly, so init must have run before them.
     */
    private BillingClient m_billingClient;
    /**
     * Kept in a field so onBillingServiceDisconnected can pass the same listener back to
     * startConnection.
     */
    private BillingClientStateListener m_stateListener;

    /**
     * Set by init and never cleared, so only the first init call on an instance gets past its
     * first guard; onPurchasesUpdated rejects results while it is false.
     */
    private boolean m_startupRequested = false;

    /**
     * Written by the connection callbacks and read by the public getters, all under
     * m_billingServiceLock.
     */
    private boolean m_billingSupported = false;
    private boolean m_subscriptionsSupported = false;
    private final Object m_billingServiceLock = new Object();

    /**
     * Holds the native handle of the one pending request; each path that reports a result after a
     * successful set() passes swap().get() as the handle.
     */
    private final NativeHandle m_requestHandle = new NativeHandle();

    /**
     * Filled by getProducts; doPurchase can only buy a SKU found here, so a product must be
     * fetched before it is purchased.
     */
    private ArrayList<SkuDetails> m_skuDetailsList = new ArrayList<SkuDetails>();
    /**
     * Null until getPurchases replaces it with a fresh list, which _getPurchases fills across both
     * purchase types.
     */
    private ArrayList<Purchase> m_purchaseList;
    
    /**
     * Indexed by response code, or by code plus 26 when negative; for example code 7 gives Item
     * Already Owned and code -2 gives index 24, Feature Not Supported.
     */
    private final String[] m_platformErrorMessages = {

            "Ok",
            "User Canceled",
            "Service Unavailable",
            "Billing Unavailable",
            "Item unavailable",
            "Devloper Error",
            "Unknown error",
            "Item Already Owned",
            "Item Not Owned",
            "Subscriptions not supported",
            "Request in flight",
            "Billing service not available",
            "Main activity null",
            "Invalid bundle resposne code",
            "Initialization not requested",
            "Bad response",
            "Null data from purchase response",
            "Json exception parsing purchase data",
            "Invalid consumption",
            "Missing purchase token",
            "Cannot retrieve application from runtime store",
            "Remote Exception Occured",
            "x",
            "Service Timeout",
            "Feature Not Supported",
            "Service Disconnected",

            // Entries are looked up by error code index, so new entries go at the end.
    };


    /**
     * Private, so instances come from getInstance; registering with the provider lets lifecycle
     * events reach this listener.
     */
    private IAP(LifecycleProvider provider) {
        super();
        provider.addLifecycleListener(this);
    }

    /**
     * Queries one purchase type and chains: a successful INAPP query triggers the SUBS query, and
     * only the SUBS result delivers the combined list, so a successful getPurchases produces one
     * native callback. A failing query reports its error and ends the chain, and purchases
     * gathered so far are not delivered.
     */
    private void _getPurchases(final String type) {
        m_billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    nativeGetPurchasesFinished(createPlatformError(result.getResponseCode(), result.getDebugMessage()),
                            null,
                            m_requestHandle.swap().get());
                } else {
                    m_purchaseList.addAll(purchases);
                    if (type.equals(BillingClient.SkuType.INAPP)) {
                        _getPurchases(BillingClient.SkuType.SUBS);
                    } else {
                        // The presized array receives every accumulated purchase; for example 2
                        // in-app and 1 subscription purchase give a 3-element array.
                        long nativeRequestHandle = m_requestHandle.swap().get();
                        Purchase[] pArray = new Purchase[m_purchaseList.size()];
                        pArray = m_purchaseList.toArray(pArray);
                        nativeGetPurchasesFinished(null, pArray, nativeRequestHandle);
                    }
                }
            }
        });
    }

    /**
     * Only codes from -26 to 25 map inside the 26-entry table; any other code throws
     * ArrayIndexOutOfBoundsException.
     */
    private PlatformError createPlatformError(int responseCode) {
        // Because purchase responses can contain negative values, add 26
        int messageIndex = responseCode;
        if(messageIndex < 0)
            messageIndex += IAP_RESPONSE_REVERSE_CODE_ADDER;
        return new PlatformError("iap", m_platformErrorMessages[messageIndex], responseCode);
    }

    /**
     * On success nothing is reported here: the handle stays set and the result comes back through
     * onPurchasesUpdated. Each early exit reports an error with swap().get() as its handle.
     */
    private void doPurchase(String pid, String type, long nativeRequesteHandle) {

        boolean errorOnIAPCall = false;

        // set() is checked under this object's monitor, as in acknowledgePurchase,
        // consumePurchase, getProducts and getPurchases.
        synchronized (this) {
            if (!m_requestHandle.set(nativeRequesteHandle)) {
                errorOnIAPCall = true;
            }
        }

        if(errorOnIAPCall) {
            // The slot holds another request's handle here, so the caller's own handle is used
            // instead of swap().
            nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT), null, nativeRequesteHandle);
        } else {
            Activity act = ApplicationContext.getMainActivityInstance();
            if (act == null) {
                long handle = m_requestHandle.swap().get();
                nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_MAIN_ACTIVITY_NULL), null, handle);
                return;
            }

            // type is used only for this check; the SKU lookup below matches by id alone.
            if (type.equals(BillingClient.SkuType.SUBS) && !m_subscriptionsSupported) {
                long handle = m_requestHandle.swap().get();
                nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_SUBSCRIPTIONS_NOT_SUPPORTED), null, handle);
                return;
            }

            SkuDetails product = null;

            // Linear search of the details cached by the last getProducts; an id not fetched there
            // ends with the invalid-bundle code.
            for (SkuDetails pDetail : m_skuDetailsList) {
                if (pDetail.getSku().equals(pid)) {
                    product = pDetail;
                    break;
                }
            }

            if (product == null) {
                nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_INVALID_BUNDLE_RESPONSE_CODE), null, m_requestHandle.swap().get());
                return;
            }

            BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(product).build();
            // launchBillingFlow only tells whether the flow started; a non-OK result ends the
            // request here, otherwise the handle waits for onPurchasesUpdated.
            BillingResult purchaseResult = m_billingClient.launchBillingFlow(act, purchaseParams);

            if (purchaseResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                long handle = m_requestHandle.swap().get();
                nativePurchaseFinished(createPlatformError(purchaseResult.getResponseCode(), purchaseResult.getDebugMessage()), null, handle);
            }
        }
    }

    /**
     * Each call constructs and registers a new instance, so a caller wanting shared state must
     * keep the returned object.
     */
    static public IAP getInstance() {
        return new IAP(ApplicationContext.getLifecycleProvider());
    }

    /**
     * Recursive steps over type: INAPP queries productIds, then SUBS queries productSubIds, then
     * any other type (the code passes Unset) reports the accumulated m_skuDetailsList once. An
     * empty id array skips its query; for example empty productIds and productSubIds {gold} go
     * from INAPP to SUBS, query gold, then report its details at the Unset step.
     */
    private void getProductDetails(final String type, final String[] productIds, final String[] productSubIds) {

        if(type.equals(BillingClient.SkuType.INAPP) && productIds.length == 0) {
            getProductDetails(BillingClient.SkuType.SUBS, productIds, productSubIds);
            return;
        }

        if(type.equals(BillingClient.SkuType.SUBS) && productSubIds.length == 0) {
            getProductDetails("Unset", productIds, productSubIds);
            return;
        }

        if(!type.equals(BillingClient.SkuType.INAPP) && !type.equals(BillingClient.SkuType.SUBS)) {

            SkuDetails[] productDetails;
            // Terminal step: reports whatever details accumulated, which is an empty array when
            // both id arrays were empty.
            long handle = m_requestHandle.swap().get();

            productDetails = new SkuDetails[m_skuDetailsList.size()];
            productDetails = m_skuDetailsList.toArray(productDetails);

            nativeGetProductsFinished(null, productDetails, handle);
            return;
        }

        ArrayList<String> skuList;

        if (type.equals(BillingClient.SkuType.INAPP)) {
            skuList = new ArrayList<String>(Arrays.asList(productIds));
        }
        else {
            skuList = new ArrayList<String>(Arrays.asList(productSubIds));
        }

        SkuDetailsParams.Builder params_builder = SkuDetailsParams.newBuilder();
        params_builder.setSkusList(skuList).setType(type);

        // A failed query reports only the error; details stored by an earlier step stay in
        // m_skuDetailsList but are not delivered.
        m_billingClient.querySkuDetailsAsync(params_builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    nativeGetProductsFinished(createPlatformError(result.getResponseCode(), result.getDebugMessage()), null, m_requestHandle.swap().get());
                    return;
                }

                m_skuDetailsList.addAll(skuDetailsList);

                if (type.equals(BillingClient.SkuType.INAPP)) {
                    getProductDetails(BillingClient.SkuType.SUBS, productIds, productSubIds);
                } else {
                    getProductDetails("Unset", productIds, productSubIds);
                }
                }
            });
    }

    /**
     * Only a PURCHASED, not yet acknowledged purchase reaches the billing client; a missing token,
     * a missing client or any other state is reported at once as an error.
     */
    void acknowledgePurchase(final Purchase purchase, long nativeRequestHandle){

        boolean errorOnIAPCall = false;

        synchronized (this) {
            if (!m_requestHandle.set(nativeRequestHandle)) {
                errorOnIAPCall = true;
            }
        }

        if(errorOnIAPCall) {
            nativeAcknowledgePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT), null, nativeRequestHandle);
        }
        else{
            String requestToken = purchase.getPurchaseToken();
            // Only the empty string counts as a missing token.
            if(requestToken.equals(""))
            {
                long handle = m_requestHandle.swap().get();
                nativeAcknowledgePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN), null, handle);
            }
            else if(m_billingClient == null)
            {
                long handle = m_requestHandle.swap().get();
                nativeAcknowledgePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE), null, handle);
            }
            else if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()){
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        // The handle is taken before the result is checked, so both outcomes
                        // answer the same request.
                        long handle = m_requestHandle.swap().get();
                        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK){
                            nativeAcknowledgePurchasesFinished(createPlatformError(result.getResponseCode(), result.getDebugMessage()), null, handle);
                        }
                        else {
                            nativeAcknowledgePurchasesFinished(null, purchase, handle);
                        }
                    }
                });
            }
            else {
                long handle = m_requestHandle.swap().get();
                // The two-argument overload composes the text, giving Unknown error: Purchase not
                // purchased or already acknowledged.
                nativeAcknowledgePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_ERROR, "Purchase not purchased or already acknowledged"), null, handle);
            }
        }
    }

    /**
     * True only once init has built the client and a setup finished OK; a disconnect makes it
     * false until the next successful setup.
     */
    public boolean canPurchase() {
        synchronized (m_billingServiceLock) {
            return (m_billingClient != null) && m_billingSupported;
        }
    }

    /**
     * Consumes without checking purchase state or acknowledgement, unlike acknowledgePurchase; the
     * billing client's answer decides the outcome.
     */
    public void consumePurchase(final Purchase purchase, long nativeRequestHandle){

        boolean errorOnIAPCall = false;

        synchronized (this) {
            if (!m_requestHandle.set(nativeRequestHandle)) {
                errorOnIAPCall = true;
            }
        }

        if(errorOnIAPCall){
            nativeConsumePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT), null, nativeRequestHandle);
        }
        else{
            String requestToken = purchase.getPurchaseToken();
            if(requestToken.equals(""))
            {
                long handle = m_requestHandle.swap().get();
                nativeConsumePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_MISSING_PURCHASE_TOKEN), null, handle);
            }
            else if(m_billingClient == null)
            {
                long handle = m_requestHandle.swap().get();
                nativeConsumePurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_BILLING_SERVICE_NOT_AVAILABLE), null, handle);
            }
            else {
                ConsumeParams consumePurchaseParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // On success the Purchase passed in is returned to native code; the purchaseToken
                // argument of the callback is not read.
                m_billingClient.consumeAsync(consumePurchaseParams,
                        new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                                long handle = m_requestHandle.swap().get();
                                if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                    nativeConsumePurchasesFinished(createPlatformError(result.getResponseCode(), result.getDebugMessage()), null, handle);
                                }
                                else {
                                    nativeConsumePurchasesFinished(null, purchase, handle);
                                }
                            }
                        });
            }
        }
    }

    /**
     * The details cache is replaced before querying, so a later purchase of an id fetched only by
     * an earlier call is no longer found.
     */
    public void getProducts(final String[] productIds, final String[] productSubIds, long nativeRequestHandle) {

        boolean errorOnIAPCall = false;

        synchronized (this) {
            if (!m_requestHandle.set(nativeRequestHandle)) {
                errorOnIAPCall = true;
            }
        }
        if(errorOnIAPCall){
            nativeGetProductsFinished(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT), null, nativeRequestHandle);
        }
        else{

            m_skuDetailsList = new ArrayList<SkuDetails>();
            // getProductDetails treats this string as the in-app step only when it equals
            // BillingClient.SkuType.INAPP.
            getProductDetails("inapp", productIds, productSubIds);
        }
    }

    /**
     * Resets the accumulator and starts the in-app then subscription chain in _getPurchases.
     */
    public void getPurchases(long nativeRequestHandle) {
        boolean errorOnIAPCall = false;
        synchronized (this) {
            if (!m_requestHandle.set(nativeRequestHandle)) {
                errorOnIAPCall = true;
            }
        }
        if(errorOnIAPCall){
            nativeGetPurchasesFinished(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT), null, nativeRequestHandle);
        }
        else{
            m_purchaseList = new ArrayList<Purchase>();
            _getPurchases(BillingClient.SkuType.INAPP);
        }
    }

    /**
     * Starts the billing connection once per instance; the outcome arrives in
     * onBillingSetupFinished, which reports through nativeBillingServiceAvailable with the stored
     * handle. Early failures here answer with the caller's handle, and set() is not taken under a
     * monitor in this method.
     */
    public void init(long nativeRequestHandle) {
        // Prevent double-starting
        if (m_startupRequested) {
            nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight."), nativeRequestHandle);
            return;
        }

        // The application instance is checked, but the client below is built from the main
        // activity instance.
        if (ApplicationContext.getMainApplicationInstance() == null) {
            nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_CANNOT_RETRIEVE_APPLICATION), nativeRequestHandle);
            return;
        }

        if(!m_requestHandle.set(nativeRequestHandle)) {
            nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_REQUEST_IN_FLIGHT, "Init request already in flight."), nativeRequestHandle);
            return;
        }

        // Marked before the client exists, so onPurchasesUpdated accepts results from here on and
        // a repeated init is refused by the first guard.
        m_startupRequested = true;
        System.out.println("NB Starting billing client");
        // Create the billing client
        m_billingClient = BillingClient.newBuilder(ApplicationContext.getMainActivityInstance())
                .enablePendingPurchases()
                .setListener(this)
                .build();

        // A disconnect clears both flags and reconnects at once with this same listener, so setup
        // callbacks can run more than once per init.
        m_stateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Disable IAP purchase ability upon disconnecting
                synchronized (m_billingServiceLock) {
                    Log.d("IAP", "Service Disconnected");

                    m_billingSupported = false;
                    m_subscriptionsSupported = false;

                    m_billingClient.startConnection(m_stateListener);
                }

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                synchronized (m_billingServiceLock) {
                    // Subscriptions are probed only after a successful setup; a failed setup
                    // leaves both flags as they were.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        m_billingSupported = true;

                        // Check if subscriptions supported. Update if supported
                        if (m_billingClient.isFeatureSupported("subscriptions").getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            m_subscriptionsSupported = true;
                        }

                        nativeBillingServiceAvailable(null, m_requestHandle.swap().get());
                    } else {
                        long handle = m_requestHandle.swap().get();
                        nativeBillingServiceAvailable(createPlatformError(IAP_RESPONSE_CODE_BILLING_UNAVAILABLE), handle);
                    }
                }
            }
        };

        m_billingClient.startConnection(m_stateListener);
    }

    /**
     * Read under m_billingServiceLock because the connection callbacks write the flag;
     * isSubscriptionSupported does the same.
     */
    public boolean isBillingSupported() {
       synchronized (m_billingServiceLock) {
           return m_billingSupported;
       }
    }

    public boolean isSubscriptionSupported() {
        synchronized (m_billingServiceLock) {

            return m_subscriptionsSupported;
        }
    }

    /**
     * Receives the results of billing flows started by doPurchase. A non-OK result becomes one
     * error callback; USER_CANCELED maps to the user-canceled code without the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Prevent responses from coming back before we tried to start it
        if (!m_startupRequested) {
            long handle = m_requestHandle.swap().get();
            nativePurchaseFinished(createPlatformError(IAP_RESPONSE_CODE_INIT_NOT_REQUESTED,
                    "onActivityResult called but init not requested"), null, handle);
            return;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PlatformError err;
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                err = createPlatformError(IAP_RESPONSE_CODE_USER_CANCELED);
            else
                err = createPlatformError(billingResult.getResponseCode(), billingResult.getDebugMessage());

            nativePurchaseFinished(err, null, m_requestHandle.swap().get());
            return;
        }

        // Each PURCHASED entry triggers its own nativePurchaseFinished with swap().get(); a null
        // entry is skipped, and entries in any state other than PURCHASED or PENDING produce no
        // callback.
        for (Purchase purchase : list) {
            // Purchase is null
            if(purchase == null) continue;

            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                nativePurchaseFinished(null, purchase, m_requestHandle.swap().get());
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase releases the request handle without a native callback.
                m_requestHandle.swap();
            }
        }
    }

    /**
     * Both purchase entry points share doPurchase; the type they pass matters only for the
     * subscription support check.
     */
    public void purchaseProduct(String pid, long requestHandle) {
        doPurchase(pid, BillingClient.SkuType.INAPP, requestHandle);
    }

    public void purchaseSubscription(String pid, long requestHandle) {
        doPurchase(pid, BillingClient.SkuType.SUBS, requestHandle);
    }

    /**
     * Same index mapping as the one-argument overload, with the description appended after a
     * colon; for example code -3 with description d gives Service Timeout: d, and a null
     * description appears as the text null.
     */
    private PlatformError createPlatformError(int responseCode, String description) {
        // Because purchase responses can contain negative values, add 26
        int messageIndex = responseCode;
        if(messageIndex < 0)
            messageIndex += IAP_RESPONSE_REVERSE_CODE_ADDER;
        return new PlatformError("iap", m_platformErrorMessages[messageIndex] + ": " + description, responseCode);
    }

    /**
     * Implemented on the native side; each reporting path calls one of these with the handle of
     * the request it answers.
     */
    public static native void nativePurchaseFinished(PlatformError _error, Purchase _purchase, long _handle);
    public static native void nativeBillingServiceAvailable(PlatformError _error, long _handle);

    public static native void nativeGetProductsFinished(PlatformError _error, SkuDetails[] _skuDetailsResult, long _handle);
    public static native void nativeGetPurchasesFinished(PlatformError _error, Purchase[] _purchases, long _handle);
    public static native void nativeAcknowledgePurchasesFinished(PlatformError _error, Purchase _purchase, long _handle);
    public static native void nativeConsumePurchasesFinished(PlatformError _error, Purchase _purchase, long _handle);

}
