/*
 * Launch screen that downloads a remote config as text and then picks the next screen from that
 * config and two stored flags. loadConfig wraps ConfigDownloader's callbacks in a Flowable. On
 * success it builds Config from the text and opens SignInFakeActivity, the code dialog or
 * MainActivity. On failure it opens MainActivity if data was turned on in an earlier launch, and
 * otherwise shows an offline view whose retry button runs loadConfig again. The flags
 * isDataOnBefore and isOverRobot live in the default shared preferences, and the subscription is
 * held in a CompositeDisposable that is disposed in onDestroy.
 */
package obvelor.com.mangaauto.ui.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.transition.Fade
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.common.android.ui.extensions.ioToMainThread
import com.common.android.ui.extensions.showToast
import com.data.remote.config.download.ConfigDownloader
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import obvelor.com.mangaauto.utils.AppLogger
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.data.db.entity.Config
import obvelor.com.mangaauto.ui.fake.signIn.SignInFakeActivity
import obvelor.com.mangaauto.ui.main.MainActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Holds the config subscription so that onDestroy can cancel a download that is still running.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // When the launcher starts this again while the task already has activities, this copy
        // finishes at once so that the existing task is shown instead of a second splash.
        if (!isTaskRoot) {
            val intentAction = intent.action

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intentAction) {
                AppLogger.logWithTag("SplashActivity", "SplashActivity is not the root.  Finishing SplashActivity instead of launching.")
                finish()
                return
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // inform the system that we'd like to apply the fancy new transition
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        }

        // Set the exit transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Set an exit transition
            window.exitTransition = Fade()
        }

        // Window features must be requested before setContentView, which is why the transition
        // setup above comes first.
        setContentView(R.layout.activity_splash)

        val offlineView = findViewById<ConstraintLayout>(R.id.offline_view)
        // Hidden at start so that the offline message appears only after a failed load.
        offlineView.visibility = View.GONE

        val tryAgainView = findViewById<LinearLayout>(R.id.btn_try_again)
        tryAgainView.setOnClickListener {
            offlineView.visibility = View.GONE
            loadConfig()
        }
        loadConfig()
    }

    private fun loadConfig() {
        // Turns the callback API into one stream: success emits the raw config text and completes,
        // and failure emits an error; the isCancelled checks stop a callback that arrives after
        // disposal from emitting into a cancelled stream.
        val configFlow = Flowable.create<String>(FlowableOnSubscribe { emitter ->
            ConfigDownloader.download(System.getProperty("manga.config.url", "https://files.example/s/manga_config.json?dl=1")
                    , this@SplashActivity
                    , { res ->
                if (!emitter.isCancelled) {
                    emitter.onNext(res)
                    emitter.onComplete()
                }
            }
                    , {
                if (!emitter.isCancelled) {

                    // The message is only logged; the failure branch below does not use it to
                    // decide anything.
                    emitter.onError(Throwable("Internet Offline"))
                }
            })
        }, BackpressureStrategy.BUFFER)

        val configLoad = configFlow.ioToMainThread()
                .subscribe(object : Consumer<String> {
                    override fun accept(config: String?) {

                        AppLogger.log("Config : $config")
                        config?.apply {
                            // Built from the downloaded text here; showAdultCodeDialog later calls
                            // the no-argument getInstance for its code and message.
                            val liveConfig = Config.getInstance(this)
                            // Both flags are read before isDataOnBefore may be written below, so
                            // the branch sees the value from earlier launches, while this launch's
                            // isDataOn is checked directly.
                            val isDataOnBefore = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                    .getBoolean("isDataOnBefore", false)

                            val isOverRobot = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                                    .getBoolean("isOverRobot", false)
                            if (liveConfig.isDataOn) {
                                PreferenceManager.getDefaultSharedPreferences(this@SplashActivity).edit()
                                        .putBoolean("isDataOnBefore", true)
                                        .apply()
                            }

                            // If isDataOn is false and was never true before, SignInFakeActivity
                            // opens; otherwise the dialog shows only when isOverRobot is false and
                            // isShowRobotDialog is true, and every other case opens MainActivity;
                            // finishAffinity also closes the activities below this one in the
                            // task.
                            if (!liveConfig.isDataOn && !isDataOnBefore) {
                                AppLogger.log("Data Temp")
                                startActivity(Intent(this@SplashActivity, SignInFakeActivity::class.java))
                                finishAffinity()
                            } else {

                                when {
                                    !isOverRobot && liveConfig.isShowRobotDialog -> showAdultCodeDialog()
                                    else -> {
                                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                                        finishAffinity()
                                    }
                                }
                            }
                        }

                    }
                }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {

                // A config that was already enabled once lets the app start without a connection
                val isDataOnBefore = PreferenceManager.getDefaultSharedPreferences(this@SplashActivity)
                        .getBoolean("isDataOnBefore", false)
                if (isDataOnBefore) {
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                    finishAffinity()
                } else {
                    AppLogger.log(t.message)
                    showToast(getString(R.string.the_internet_connection_appears_to_be_offline))

                    // Shows the view whose retry button hides it again and reruns loadConfig.
                    val offlineView = findViewById<ConstraintLayout>(R.id.offline_view)
                    offlineView.visibility = View.VISIBLE
                }

            }
        })
        addDisposable(configLoad)
    }

    /**
     * The dialog cannot be cancelled, so the user must either enter the code or leave through
     * Cancel.
     */
    private fun showAdultCodeDialog() {


        val code = Config.getInstance().keyRobot
        val codeMess = Config.getInstance().keyRobotMess

        val builder = AlertDialog.Builder(this, R.style.DialogLight)
        builder.setTitle(R.string.warning)
        builder.setCancelable(false)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.dialog_adult_code, null)

        val tvMess = dialogView.findViewById<TextView>(R.id.tv_key_18_mess)
        tvMess.text = codeMess

        val edtAdultCode = dialogView.findViewById<EditText>(R.id.edt_adult_code)

        builder.setView(dialogView)

        // Cancel closes only the splash and sets no flag, so the dialog appears again on the next
        // launch while the config still asks for it.
        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            dialog.dismiss()
            finish()
        }.setPositiveButton(R.string.ok) { dialog, which ->

            val inputCode = edtAdultCode.text.toString()
            // The match ignores case and trims spaces from the input, so " abc " matches "ABC"; a
            // mismatch shows a toast and builds a fresh dialog, because the clicked one has
            // already been dismissed.
            if (!code.equals(inputCode.trim(), true)) {
                showToast(getString(R.string.code_invalid))
                showAdultCodeDialog()
            } else {
                // Saving isOverRobot makes loadConfig skip this dialog on later launches.
                PreferenceManager.getDefaultSharedPreferences(this@SplashActivity).edit()
                        .putBoolean("isOverRobot", true)
                        .apply()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finishAffinity()
            }
        }
        val alertDialog = builder.create()

        alertDialog.show()

    }

    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * Disposing cancels an unfinished config download, so a result that arrives later is not
     * delivered to the subscriber.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
