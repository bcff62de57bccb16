/*
 * Drives an Activity's in-app billing path under Robolectric, with the store as a local
 * MarketBillingService. In start(), each test gets a fresh app and a settled GameActivity, and the
 * recorded engine calls are cleared. bind() then hands the activity a Service whose connected call
 * gives the engine the store's interface. send() issues requests on that interface, and received()
 * reads back, in order, the broadcasts the engine got through the Receiver. Each test must call
 * bind() first, because stop() disconnects the service it sets.
 */
package com.mirevo.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingService;
import com.eltanix.android.dragonvale.GameActivity;
import com.eltanix.bf_core.application.TestApp;
import enginestub.EngineCalls;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/** Market billing v2: the engine binds the store through GoogleIAPManager.Service; the store's broadcasts reach it through the Receiver. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIAPManagerTest {
  /**
   * The shadow matches bindService calls on this exact intent and answers them with STORE and the
   * binder passed to bind().
   */
  private static final Intent BIND = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
  private static final ComponentName STORE = new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");
  private ActivityController<GameActivity> controller;
  private GameActivity activity;
  private GoogleIAPManager.Service service;

  @Before public void start() {
    TestApp.restart();
    // The activity runs through visible() so its SurfaceView is attached and surfaceCreated() can
    // find it.
    controller = Robolectric.buildActivity(GameActivity.class).create().start().resume().visible();
    activity = controller.get();
    GameThread.settle(activity);
    // Clearing after the settle drops the startup calls, so later counts and last() see only calls
    // made by the test.
    EngineCalls.clear();
  }

  @After public void stop() {
    service.onServiceDisconnected(STORE);
    controller.pause().stop().destroy();
    // Settling after destroy waits for the game thread to quit: once a post fails,
    // GameThread.settle joins that thread.
    GameThread.settle(activity);
  }

  /** As the engine does: a Service on the activity binds the store; the engine is handed the store's interface. */
  private IMarketBillingService bind(MarketBillingService store) {
    shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BIND, STORE, store);
    service = new GoogleIAPManager.Service(activity);
    assertTrue(service.bindService(BIND, service, Context.BIND_AUTO_CREATE));
    GameThread.settle(activity);
    // args[0] of the latest connected call is the interface the engine was given; assertSame on
    // its binder shows it wraps this very store object.
    IMarketBillingService market = (IMarketBillingService) EngineCalls.last("GoogleIAPManager$Service.connected").args[0];
    assertSame(store, market.asBinder());
    return market;
  }

  /** The engine's request; the store answers at once, then by broadcast. */
  private Bundle send(IMarketBillingService market, String method, String item, String... notifyIds) throws Exception {
    Bundle request = new Bundle();
    request.putString("BILLING_REQUEST", method);
    request.putInt("API_VERSION", 2);
    request.putString("PACKAGE_NAME", activity.getPackageName());
    request.putString("ITEM_ID", item);
    request.putLong("NONCE", 7);
    request.putStringArray("NOTIFY_IDS", notifyIds);
    Bundle response = market.sendBillingRequest(request);
    // Only the synchronous answer is checked here; the broadcasts that follow are handled on the
    // game thread, which the settle lets run.
    assertEquals(GoogleIAPManager.RESULT_OK, response.getInt("RESPONSE_CODE"));
    GameThread.settle(activity);
    return response;
  }

  private void surfaceCreated() {
    SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
    // Each registered callback is fired by hand with the view's holder, as the platform would do
    // when the surface appears.
    for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(view.getHolder());
    GameThread.settle(activity);
  }

  /** The broadcasts the engine received through the Receiver, in order. */
  private static List<Intent> received() {
    List<Intent> out = new ArrayList<>();
    for (EngineCalls.Call call : EngineCalls.all())
      if (call.name.equals("GoogleIAPManager$Receiver.nativeReceive")) out.add((Intent) call.args[1]);
    return out;
  }

  @Test public void purchaseEndsCancelledOnceTheSurfaceIsThereAndNothingIsOwned() throws Exception {
    IMarketBillingService market = bind(new MarketBillingService(activity.getApplication()));
    // The REQUEST_ID from the synchronous reply is the value the later broadcast must carry as
    // request_id.
    long id = send(market, "REQUEST_PURCHASE", "gems").getLong("REQUEST_ID");
    assertEquals(List.of(), received()); // held until the engine has a surface
    surfaceCreated();
    Intent answer = received().get(0);
    assertEquals("com.android.vending.billing.RESPONSE_CODE", answer.getAction());
    assertEquals(id, answer.getLongExtra("request_id", -1));
    assertEquals(GoogleIAPManager.RESULT_USER_CANCELED, answer.getIntExtra("response_code", -1));

    send(market, "RESTORE_TRANSACTIONS", null);
    JSONObject owned = new JSONObject(received().get(1).getStringExtra("inapp_signed_data"));
    // An empty orders array means the default store reports nothing owned; the count of 3 shows
    // one more broadcast followed the restore data.
    assertEquals(0, owned.getJSONArray("orders").length());
    assertEquals(3, received().size());

    service.onServiceDisconnected(STORE); // the store went away: later broadcasts are dropped
    GameThread.settle(activity);
    assertEquals(1, EngineCalls.count("GoogleIAPManager$Service.disconnected"));
    // The store still answers RESULT_OK synchronously, but no new broadcast reaches the engine, so
    // the count stays at 3.
    send(market, "REQUEST_PURCHASE", "gems");
    assertEquals(3, received().size());
  }

  @Test public void paidPurchaseIsAnnouncedAndItsOrderReachesTheEngine() throws Exception {
    IMarketBillingService market = bind(new MarketBillingService(activity.getApplication()) {
      // Overriding paid() makes every purchase succeed, so the store announces it with
      // IN_APP_NOTIFY.
      @Override protected boolean paid(String itemId) { return true; }
    });
    // With the surface created first, broadcasts arrive at once: the notify comes at index 0 and
    // the OK response code at index 1.
    surfaceCreated();
    send(market, "REQUEST_PURCHASE", "gems");
    Intent notify = received().get(0);
    assertEquals("com.android.vending.billing.IN_APP_NOTIFY", notify.getAction());
    assertEquals(GoogleIAPManager.RESULT_OK, received().get(1).getIntExtra("response_code", -1));

    // The notification_id from the notify goes in NOTIFY_IDS. The third broadcast then carries the
    // signed orders, whose first entry must be "gems" with purchaseState 0.
    send(market, "GET_PURCHASE_INFORMATION", null, notify.getStringExtra("notification_id"));
    JSONObject order = new JSONObject(received().get(2).getStringExtra("inapp_signed_data")).getJSONArray("orders").getJSONObject(0);
    assertEquals(List.of("gems", 0), List.of(order.getString("productId"), order.getInt("purchaseState")));
  }
}
