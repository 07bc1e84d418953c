/*
 * Keeps the app's settings (ad switches, ad unit ids, version gates and keys) as one process-wide
 * Config cached in the companion object. getInstance(String) replaces the cache from a JSON
 * string. getInstance() loads data/config.json under the app's files directory on first use and
 * falls back to defaults when parsing gives null. Both paths share the cached field, so later
 * callers see whatever the last load produced until a non-null string is passed again.
 */
package obvelor.com.mangaauto.data.db.entity

import com.common.android.ui.extensions.readFileText
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication
import obvelor.com.mangaauto.utils.AppLogger

/**
 * Gson fills this class by its property names in UpperCamel form (isShowAds reads "IsShowAds"), so
 * renaming a property changes which JSON key it reads. The no-arg constructor runs every
 * initializer, so keys missing from the JSON keep these defaults. Those initializers call
 * MainApplication.getInstance(), so parsing needs the application to exist.
 */
public class Config {
    var currentVersion: Int = 0
    var forceUpdateMinVersion: Int = 0
    var isDataOn: Boolean = false
    var isShowAds: Boolean = false
    var isShowRemoveAds: Boolean = false
        /**
         * The private setter only restricts Kotlin callers. Gson writes the backing field
         * directly, so the JSON can still set this flag.
         */
        private set
    var isShowRobotDialog: Boolean = false
        private set
    var readTurn: Int = 3
    var turnToShowInterstitial: Int = 2
    var newUpdate: String = ""
    var downloadEnable = true
    var key18: String = "123456"
    var isShowBannerCore: Boolean = true
    var isShowFbBanner: Boolean = true
    var isShowFbNative: Boolean = true
    var isShowFbInterstitial: Boolean = true

    var isShowAbmobBanner: Boolean = true
    var isShowAbmobInterstitial: Boolean = true
    var isShowAbmobRewarded: Boolean = true

    val keyRobot: String = "123456"
    var mopubIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)
    var mopubIdInterstitial: String = MainApplication.getInstance().getString(R.string.mopub_interstitial_id)
    var mopubIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)
    var mopubIdRewarded: String = MainApplication.getInstance().getString(R.string.mopub_rewarded_id)
    var mopubOnlyIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)
    var mopubOnlyIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)


    var facebookIdBanner: String = MainApplication.getInstance().getString(R.string.facebook_banner_id)
    var facebookIdNative: String = MainApplication.getInstance().getString(R.string.facebook_native_id)
    var facebookIdInterstitial: String = MainApplication.getInstance().getString(R.string.facebook_interstitial_id)
    val firstAdsPos: Int = 4
    val adsInterval: Int = 10



    var admobIdBanner: String = MainApplication.getInstance().getString(R.string.admob_banner_id)
    var admobIdInterstitial: String = MainApplication.getInstance().getString(R.string.admob_interstitial_id)
    var admobIdRewarded: String = MainApplication.getInstance().getString(R.string.admob_rewarded_id)

    /**
     * Built from the running app's package name when the object is created, so its default follows
     * the installed application id.
     */
    var urlApp: String = "https://play.google.com/store/apps/details?id=" + MainApplication.getInstance().getPackageName()
    var key18Message: String = MainApplication.getInstance().getString(R.string.key_18_message)
    val keyRobotMess: String = MainApplication.getInstance().getString(R.string.key_robot_mess)


    val moreStream: List<Int> =
            listOf<Int>(21)
    val webUrlRemoveAds: String = "https://play.google.com/store/apps/details?id=obvelor.com.mangaauto"
    val baseUrl: String = "https://mangapark.net"

    companion object {
        private var cached: Config? = null

        /**
         * The getter is renamed for the JVM because its default name would clash with the
         * no-argument getInstance() below. Java callers reach this property as instanceRef().
         */
        @get:JvmName("instanceRef")
        val instance: Config get() = getInstance()

        /**
         * Passing null skips parsing and returns the current cache, so a null call before any load
         * throws at the !! below.
         */
        fun getInstance(s: String?): Config {

            if (s != null) {
                // Unlike the no-argument path, there is no fallback to Config() here. JSON that
                // parses to null leaves cached null, and the !! below throws.
                cached = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(s, Config::class.java)
            }

            return cached!!
        }

        fun getInstance(): Config {
            // Only the first call reads the file. After that, the cached object is returned until
            // getInstance(String) replaces it.
            if (cached == null) {
                val localConfig = MainApplication.getInstance().filesDir.run {
                    readFileText(MainApplication.getInstance(), "$absolutePath/data/config.json")
                }
                AppLogger.log("localConfig : $localConfig")
                // The elvis covers a null parse result, such as empty file text, by using all
                // defaults. Malformed JSON still throws out of this call.
                cached = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create().fromJson(localConfig, Config::class.java) ?: Config()
            }
            return cached!!
        }


    }

}
