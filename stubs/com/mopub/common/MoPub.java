// Stand-in for the MoPub SDK's com.mopub.common.MoPub (not served): initializeSdk reports back at
// once, and no ad is ever served.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;

public final class MoPub {

    private MoPub() {
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        if (sdkInitializationListener != null) {
            sdkInitializationListener.onInitializationFinished();
        }
    }

    public static void onDestroy(Activity activity) {
    }
}
