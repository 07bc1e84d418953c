package obvelor.com.mangaauto.data.db.entity

import b.a.a_2
import com.common.android.ui.extensions.b_2
import com.google.gson.Gson
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.MainApplication

/**
 * Gson fills this class by its property names, so renaming a property changes which JSON key it
 * reads. The no-arg constructor runs every initializer, so keys missing from the JSON keep these
 * defaults. Those initializers call MainApplication.getInstance(), so parsing needs the
 * application to exist.
 */
public class Config {
    var CurrentVersion: Int = 0
    var ForceUpdateMinVersion: Int = 0
    var IsDataOn: Boolean = false
    var IsShowAds: Boolean = false
    /**
     * The private setter limits Kotlin callers only, because Gson writes the field directly.
     */
    var IsShowRemoveAds: Boolean = false
        private set
    var IsShowRobotDialog: Boolean = false
        private set
    var ReadTurn: Int = 3
    var TurnToShowInterstitial: Int = 2
    var NewUpdate: String = ""
    var DownloadEnable = true
    var Key18: String = "123456"
    var IsShowBannerCore: Boolean = true
    var IsShowFbBanner: Boolean = true
    var IsShowFbNative: Boolean = true
    var IsShowFbInterstitial: Boolean = true

    var IsShowAbmobBanner: Boolean = true
    var IsShowAbmobInterstitial: Boolean = true
    var IsShowAbmobRewarded: Boolean = true

    val KeyRobot: String = "123456"
    var MopubIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)
    var MopubIdInterstitial: String = MainApplication.getInstance().getString(R.string.mopub_interstitial_id)
    var MopubIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)
    var MopubIdRewarded: String = MainApplication.getInstance().getString(R.string.mopub_rewarded_id)
    var MopubOnlyIdBanner: String = MainApplication.getInstance().getString(R.string.mopub_banner_id)
    var MopubOnlyIdNative: String = MainApplication.getInstance().getString(R.string.mopub_native_id)


    var FacebookIdBanner: String = MainApplication.getInstance().getString(R.string.facebook_banner_id)
    var FacebookIdNative: String = MainApplication.getInstance().getString(R.string.facebook_native_id)
    var FacebookIdInterstitial: String = MainApplication.getInstance().getString(R.string.facebook_interstitial_id)
    val FirstAdsPos: Int = 4
    val AdsInterval: Int = 10



    var AdmobIdBanner: String = MainApplication.getInstance().getString(R.string.admob_banner_id)
    var AdmobIdInterstitial: String = MainApplication.getInstance().getString(R.string.admob_interstitial_id)
    var AdmobIdRewarded: String = MainApplication.getInstance().getString(R.string.admob_rewarded_id)

    var UrlApp: String = "https://play.google.com/store/apps/details?id=" + MainApplication.getInstance().getPackageName()
    var Key18Message: String = MainApplication.getInstance().getString(R.string.key_18_message)
    val KeyRobotMess: String = MainApplication.getInstance().getString(R.string.key_robot_mess)


    val MoreStream: List<Int> =
            listOf<Int>(21)
    val WebUrlRemoveAds: String = "https://play.google.com/store/apps/details?id=obvelor.com.mangaauto"
    val BaseUrl: String = "https://mangapark.net"

    companion object {
        private var instance: Config? = null

        /**
         * A non-null string replaces the cached config for every later caller. With null, this
         * returns the cached config and throws if none has been loaded yet.
         */
        fun getInstance(s: String?): Config {

            if (s != null) {
                instance = Gson().fromJson(s, Config::class.java)
            }

            return instance!!
        }

        fun getInstance(): Config {
            // On first use, the config is read from filesDir/data/config.json and then kept until
            // getInstance(s) replaces it.
            if (instance == null) {
                val localConfig = MainApplication.getInstance().filesDir.run {
                    b_2.b(MainApplication.getInstance(), "$absolutePath/data/config.json")
                }
                a_2.a("localConfig : $localConfig")
                instance = Gson().fromJson(localConfig, Config::class.java)
            }
            return instance!!
        }


    }

}
