// Stand-in for the store's billing service interface (IInAppBillingService), which no registry
// serves. Nothing in the app serves it, so nothing is bought: only a Stub that a caller binds
// for the store's intent itself can answer.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
