/*
 * Sets up process-wide services at startup: crash reporting, app-event logging, the Dagger
 * component, a notification channel for downloads and a periodic background job run by
 * WorkManager. onCreate stores the instance in the companion before anything else, so code reading
 * MainApplication.instance after startup finds it. appComponent is lateinit and is only assigned
 * in onCreate, so reading it before then throws.
 */
package obvelor.com.mangaauto.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.crashlytics.android.Crashlytics
import com.facebook.appevents.AppEventsLogger
import io.fabric.sdk.android.Fabric
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.domain.worker.LoadChapworker
import java.util.concurrent.TimeUnit

class MainApplication : MultiDexApplication() {

    lateinit var appComponent: AppComponent

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate, so classes outside the main dex can be
        // loaded during startup.
        MultiDex.install(this)
    }

    companion object {
        /**
         * Renames the Java getter to instanceRef so it does not clash with the explicit static
         * getInstance() below.
         */
        @get:JvmName("instanceRef")
        lateinit var instance: MainApplication
            private set

        @JvmStatic
        fun getInstance(): MainApplication = instance
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // Fabric Crashlytics
        Fabric.with(this, Crashlytics())

        // Facebook appevent
        AppEventsLogger.activateApp(this)

        // Initialize Dagger 2 AppComponent class
        // @formatter:off
        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        appComponent.inject(this)
        // @formatter:on

        createDownloadChannel()

        // Initializes WorkManager with a default configuration before the next line asks for its
        // instance.
        WorkManager.initialize(this, Configuration.Builder().build())
        // KEEP leaves an already scheduled "check_new_chapter" request in place, so running
        // onCreate on every launch does not restart the six-hour period. The work runs only while
        // the network is connected.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("check_new_chapter", ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(LoadChapworker::class.java, 6, TimeUnit.HOURS)
                        .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build())
    }

    private fun createDownloadChannel() {
        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.downloads)
            val description = getString(R.string.downloads_notifications_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("download_channel", name, importance)
            channel.description = description

            // register the channel with the system
            val notificationManager = getSystemService(
                    Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }
}
