// Stand-in for Fabric's crash reporter com.crashlytics.android.Crashlytics (not served): reports
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
