// Stand-in for the Android Market in-app billing service's interface (billing v2, an AIDL interface of the Play
// Store app, not served): the one call the engine makes on it, and Stub.asInterface over a binder in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
  Bundle sendBillingRequest(Bundle request) throws RemoteException;

  abstract class Stub extends Binder implements IMarketBillingService {
    private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

    public Stub() { attachInterface(this, DESCRIPTOR); }

    public static IMarketBillingService asInterface(IBinder binder) {
      return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
    }

    @Override public IBinder asBinder() { return this; }
  }
}
