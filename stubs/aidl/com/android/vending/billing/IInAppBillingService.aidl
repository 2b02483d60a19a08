// Google Play in-app billing v3 interface (the Play Store's side; not a Maven artifact), with only the methods
// the app calls. The ids keep the real interface's transaction codes (isBillingSupported, not called, is 0).
package com.android.vending.billing;

import android.os.Bundle;

interface IInAppBillingService {
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle) = 1;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) = 2;
}
