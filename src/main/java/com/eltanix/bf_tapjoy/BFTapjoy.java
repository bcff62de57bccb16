/*
 * Connects to Tapjoy for an "Offerwall" placement and turns the user's Tapjoy currency into
 * credits for native code. After setting privacy flags, the constructor connects. On success it
 * requests placement content and queries the balance. Any positive balance is spent in full, and
 * the spend response reports that amount to native code. Dismissing the offerwall checks the
 * balance again and requests new content, so the cycle repeats after every viewing.
 */
package com.eltanix.bf_tapjoy;

import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class BFTapjoy implements TJPlacementListener, TJGetCurrencyBalanceListener, TJSpendCurrencyListener
{
    static final String TAG = "BFTapjoy";

    /**
     * The same object as this. It is used in the anonymous connect listener, where this would
     * refer to the listener.
     */
    private final TJPlacementListener placementListener = this;

    private long m_nativeServicePtr = 0;

    private String  m_appkey  = "";
    private String  m_userid  = "";
    private Context m_context = null;
    private TJPlacement placement;
    /**
     * Carries the amount from the latest positive balance response until the spend response
     * reports it to native code.
     */
    private int m_currentBalance = 0;

    public BFTapjoy(long nativeServicePtr, String AppKey, String UserId)
    {
        // Taken from the main activity at construction. ConnectTapjoyAndRequestPlacement falls
        // back to the application context only if this is null.
        m_context = ApplicationContext.getMainActivityInstance().getBaseContext();
        m_appkey = AppKey;
        m_userid = UserId;
        m_nativeServicePtr = nativeServicePtr;

        TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();

        // Consent is granted and the user is marked as not below the consent age for every
        // instance, before connecting.
        privacyPolicy.setUserConsent(TJStatus.TRUE);
        privacyPolicy.setBelowConsentAge(TJStatus.FALSE);

        // The first letter represents user notice information.
        // The second letter represents user opt out.
        privacyPolicy.setUSPrivacy("1YN-");

        // Connecting starts as soon as the object is built, so the app key and user ID must
        // already be valid.
        ConnectTapjoyAndRequestPlacement();
    }

    private void ConnectTapjoyAndRequestPlacement()
    {
        if (m_context == null)
        {
            m_context = ApplicationContext.getMainActivityInstance().getApplicationContext();
        }
        Hashtable<String, Object> connectFlags = new Hashtable<>();
        // The user ID is supplied both as a connect flag and, after the connect call, through
        // setUserID.
        connectFlags.put("TJC_OPTION_USER_ID", m_userid);

        Tapjoy.connect(m_context, m_appkey, connectFlags, new TJConnectListener(){
            @Override
            public void onConnectSuccess() {

                // The placement is only assigned here, so until the connection succeeds
                // isOfferwallAvailable returns false and showOfferwall does nothing.
                placement = Tapjoy.getPlacement("Offerwall", placementListener);
                placement.requestContent();
                Tapjoy.getCurrencyBalance(BFTapjoy.this);

            }

            @Override
            public void onConnectFailure(int code, String msg) {
                // Failure and warning only defer to the default listener behaviour. No retry is
                // made and native code is not told.
                super.onConnectFailure(code, msg);
            }

            @Override
            public void onConnectWarning(int code, String msg) {
                super.onConnectWarning(code, msg);
            }
        });

        Tapjoy.setUserID(m_userid, null);
    }

    public boolean isOfferwallAvailable()
    {
        return (placement != null && placement.isContentReady());
    }

    public void showOfferwall()
    {
        // Showing content is posted to the main handler, so the caller's thread never touches the
        // placement UI.
        ApplicationContext.getMainHandlerInstance().post(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (BFTapjoy.this)
                {
                    // Checked again when the runnable runs, because readiness can change between
                    // the post and its execution.
                    if (placement != null && placement.isContentReady())
                    {
                        placement.showContent();
                    }
                }
            }
        });
    }

    public void checkOfferwallCredits() { Tapjoy.getCurrencyBalance(this); }

    /**
     * The error argument is always null in the shown calls. creditBalance is the amount that was
     * just spent.
     */
    private static native void nativeNewCreditsCallback(long nativeServicePtr, PlatformError error, int creditBalance);

    // TJGetCurrencyBalanceListener
    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int amount)
    {
        // With a balance of 0 nothing is stored or spent and native code is not called. For
        // example, 50 is stored and then spent in full.
        if (amount > 0)
        {
            m_currentBalance = amount;
            Tapjoy.spendCurrency(amount, this);
        }
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error ) {}

    // TJSpendCurrencyListener
    @Override
    public void onSpendCurrencyResponse( String currencyName, int balanceAmount)
    {
        // Reports the stored amount before overwriting it with the remaining balance. For example,
        // with 50 spent and 0 left, native code gets 50 and the field becomes 0.
        nativeNewCreditsCallback(m_nativeServicePtr, null, m_currentBalance);
        m_currentBalance = balanceAmount;
    }

    @Override
    public void onSpendCurrencyResponseFailure(String error) {}

    /**
     * Notifies the delegate that a content request has succeeded.
     */
    @Override
    public void onRequestSuccess(TJPlacement placement) {
    }

    /**
     * Notifies the delegate with the error details if a content request fails.
     */
    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
    }

    /**
     * Callback to track when content is available to be displayed and remove a progress
     * indicator.
     */
    @Override
    public void onContentReady(TJPlacement placement) {
    }

    /**
     * Callback to let developers know that the content has been shown successfully, and perform
     * any market-specific focus adjustments.
     */
    @Override
    public void onContentShow(TJPlacement placement) {
    }

    /**
     * Callback to let developers know that the user has closed the placement and the placement is
     * attempting to be dismissed. Perform any market-specific focus adjustments.
     */
    @Override
    public void onContentDismiss(TJPlacement placement)
    {
        // Uses the field this.placement, not the parameter, and requests new content so the
        // offerwall becomes ready again for the next showOfferwall.
        Tapjoy.getCurrencyBalance(this);
        this.placement.requestContent();
    }

    /**
     * The following listener methods aren't typically used for rewarded video or Offerwall
     * content.
     */
    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String item, int quantity) {
    }

    /**
     * The following listener methods aren't typically used for rewarded video or Offerwall
     * content.
     */
    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
    }

    /**
     * The following listener methods aren't typically used for rewarded video or Offerwall
     * content.
     */
    @Override
    public void onClick(TJPlacement placement) {
        TJPlacementListener.super.onClick(placement);
    }

    public void userIdChangedWithUserIdAs64CharAlphaNumericString(String userId)
    {
        // The ID is passed on unchanged, and its length and characters are not checked here.
        Tapjoy.setUserID(userId, null);
    }
}
