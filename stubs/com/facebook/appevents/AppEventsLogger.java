// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger: facebook-core 4.41.0 is
// served but can't run under Robolectric (see the README's Stand-ins). It logs nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
