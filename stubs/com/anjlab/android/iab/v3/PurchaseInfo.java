// Stand-in for the anjlab in-app billing library (the version with PurchaseInfo is not served):
// the details of a purchase.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
