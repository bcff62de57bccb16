/*
 * Bridges the Amazon in-app purchasing SDK to the game's native code. Loading the class registers
 * a factory with AndroidApp, and each constructed observer registers itself with
 * PurchasingManager. The game starts requests through getPurchases, initiatePurchase and
 * initiateItemDataRequest, which return SDK request ids. The SDK callbacks then post their results
 * to native methods on the game thread, keyed by those ids. Purchase and purchase-update flows end
 * with closeRequest.
 */
package com.mirevo.engine.amazon;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.mirevo.engine.AndroidActivity;
import com.mirevo.engine.AndroidApp;
import com.mirevo.engine.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subclass for Amazon purchasing observer.
 */
public class PhobicAmazonObserverImpl
extends BasePurchasingObserver
implements PhobicAmazonObserver
{
    /**
     * Lets AndroidApp create observers through the PhobicAmazonFactory interface once this class
     * has been loaded.
     */
    private static class Factory implements PhobicAmazonFactory {
        @Override
        public PhobicAmazonObserver getInstance(AndroidActivity activity) {
            return new PhobicAmazonObserverImpl(activity);
        }
    }

    static {
        // Runs once, when the class is first initialised, so the factory exists only after
        // something loads this class.
        AndroidApp.registerAmazonFactory(new Factory());
    }
	private AndroidActivity mActivity;
	  /**
     * Creates the observer for the given activity and registers it with the PurchasingManager.
     */
    public PhobicAmazonObserverImpl(AndroidActivity activity) {
		super(activity);
		// Assigned before register() because every callback forwards its results through
		// mActivity.
		mActivity = activity;
		register();
	}
    /**
     * Called in response to initiateGetUserIdRequest. Only logs the request id.
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) {
    	Logger.v("Amazon GetUserIdResponse: " + response.getRequestId());
    }

    /**
     * Called in response to initiateItemDataRequest. Logs the available and unavailable SKUs
     * and passes the item data to the game thread.
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse response) {
    	Logger.v("Amazon ItemDataResponse: " + response.getRequestId() + " " + response.getItemDataRequestStatus());

		for (final String s : response.getItemData().keySet()) {
		  Logger.v("SKU: " + s);
		  Logger.v("Title: " + response.getItemData().get(s).getTitle());
		  Logger.v("Price: " + response.getItemData().get(s).getPrice());
		  Logger.v("Description: " + response.getItemData().get(s).getDescription());
		  Logger.v("Type: " + response.getItemData().get(s).getItemType());
		}

		for (final String s : response.getUnavailableSkus()) {
		  Logger.v("Unavailable SKU: " + s);
		}

		// Logging happens on the SDK callback thread, while the native handoff is posted to the
		// game thread.
		mActivity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				// The SKU array comes from the map's own key set, so each entry in it has a
				// matching Item in itemData.
				receivedItemInformation(response.getRequestId(), response.getItemData().keySet().toArray(), response.getItemData());
			}
		});
	  }

    /**
     * Called in response to initiatePurchaseRequest. Reports the entitlement or the failure
     * on the game thread and closes the request.
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
    	mActivity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
		    	final Receipt receipt = response.getReceipt();

		    	// The four cases cover every purchase status. Each one reports either an
		    	// entitlement or a failure before the request is closed.
		    	switch (response.getPurchaseRequestStatus()) {
		    	case SUCCESSFUL:
				  	updateEntitlement(response.getRequestId(), receipt.getSku(), receipt.getPurchaseToken(), true, response.getUserId());
					break;
				// An already-owned item is reported to the game as a failed purchase, not as a
				// grant.
				case ALREADY_ENTITLED:
					Logger.e("Logic error: Already entitled, signalling failure");
					purchaseFailed(response.getRequestId());
					break;
				case INVALID_SKU:
					Logger.e("Logic error: Invalid SKU");
					// fall through...
				case FAILED:
					purchaseFailed(response.getRequestId());
					break;
		    	}
		    	// Closing comes after the outcome call, so the native side sees the result before
		    	// the request ends.
		    	closeRequest(response.getRequestId());
			}
    	});
    }
    /**
     * Called in response to initiatePurchaseUpdatesRequest. Restores entitlements and
     * subscriptions and requests further pages while more updates are available.
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
    	Logger.v("Amazon PurchaseUpdatesResponse: " + response.getRequestId());

    	mActivity.runOnGameThread(new Runnable() {
			@Override
			public void run() {

		    	if (response.getPurchaseUpdatesRequestStatus() == PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED) {
		    		Logger.w("Purchase Updates unsuccessful");
		    		// On failure, the receipts are not read and the request is closed at once.
		    		closeRequest(response.getRequestId());
		    	} else {
			    	for (final Receipt r : response.getReceipts()) {
			    		switch (r.getItemType()) {
			        	  // Consumables are skipped. Only entitlements and subscriptions are
			        	  // restored here.
			        	  case CONSUMABLE:
			        		  Logger.w("Logic error: Consumable in Amazon restore transactions, ignoring");
			        		  break;
			        	  case ENTITLED:
						  	updateEntitlement(response.getRequestId(), r.getSku(), r.getPurchaseToken(), true, response.getUserId());
			        	  break;
			        	case SUBSCRIPTION:
						  	// The subscription end date is passed as milliseconds since the epoch,
						  	// through Date.getTime().
						  	updateSubscription(response.getRequestId(), r.getSku(), r.getPurchaseToken(), r.getSubscriptionPeriod().getEndDate().getTime());
							break;
			        	}
					}

			    	// Updates have not been fully processed
			    	if (response.isMore()) {
			    		// retrieve the offset and pass into initiatePurchaseUpdatesRequest
			    		PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
					} else {
			    		// Reached only on the last page. The request id returned for each
			    		// follow-up page is not kept, so this closes the id carried by the final
			    		// page's response.
			    		closeRequest(response.getRequestId());
					}
		    	}
	    	}
    	});
    }
	/**
	 * Logs the sandbox flag, asks for the user id (whose response is only logged), and then tells
	 * the native side on the game thread that billing can be used.
	 */
	@Override
	public void onSdkAvailable(boolean isSandboxMode) {
		Logger.v("Amazon Sandbox: " + isSandboxMode);
		PurchasingManager.initiateGetUserIdRequest();
		mActivity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				billingAvailable();
			}
		});
	}

	private void register() {
		PurchasingManager.registerObserver(this);
		Logger.v("AmazonObserver registered");
	}

	/**
	 * Offset.BEGINNING replays all past receipts. Results arrive page by page in
	 * onPurchaseUpdatesResponse.
	 */
	@Override
	public String getPurchases() {
		Logger.v("Getting Amazon purchases");
		return PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
	}

	@Override
	public String initiatePurchase(String sku) {
		Logger.v("Attempting to purchase " + sku);
		return PurchasingManager.initiatePurchaseRequest(sku);
	}

	/**
	 * The SDK takes a Set, so duplicate SKUs collapse: {"a","b","a"} becomes a request for a and
	 * b.
	 */
	@Override
	public String initiateItemDataRequest(String[] productIdentifiers) {
		Logger.v("Requesting Item Data");
		Set<String> set = new HashSet<String>(productIdentifiers.length);
		for (String sku : productIdentifiers) {
			Logger.v("SKU: " + sku);
			set.add(sku);
		}
		return PurchasingManager.initiateItemDataRequest(set);
	}

	/**
	 * Implemented in native code. Every call from this class is made inside a runnable posted with
	 * runOnGameThread.
	 */
	private native void billingAvailable();
	private native void closeRequest(String requestId);
	private native void purchaseFailed(String requestId);
	/**
	 * Both call sites pass true for purchase, for new purchases and for restored entitlements
	 * alike.
	 */
	private native void updateEntitlement(String requestId, String entitlementSku, String token, boolean purchase, String userId);
	private native void updateSubscription(String requestId, String sku, String token, long timestamp);
	private native void receivedItemInformation(String requestId, Object[] itemList, Map<String, Item> itemData);
}
