/*
 * A set of Android helpers: fragment toasts and view models, a shared-preferences edit block, a
 * debounced click listener, RxJava scheduling shortcuts, a connectivity check, attribute readers
 * that refuse missing values, asset and file text readers and small math helpers. Each function
 * stands alone and keeps no shared state.
 */
package com.common.android.ui.extensions

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.text.StaticLayout
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication

fun Fragment.showToastRes(resId: Int) {
    Toast.makeText(activity, resId, Toast.LENGTH_LONG).show()
}

fun Fragment.showToast(message: String) {
    Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
}

/**
 * With sharedWithActivity true the view model is scoped to the host activity, so every fragment of
 * that activity asking for the same class gets one instance; otherwise it is scoped to this
 * fragment. Both paths call requireActivity, which throws when the fragment is not attached, and
 * cast the application to MainApplication.
 */
fun <T: ViewModel> Fragment.obtainViewModel(viewModelClass:Class<T>, sharedWithActivity : Boolean = false): T {
    var viewModel : T
    if (sharedWithActivity) {
        val activity = requireActivity()
        val factory = AppViewModelFactory(activity.application as MainApplication)
        viewModel = ViewModelProviders.of(activity, factory).get(viewModelClass)
    } else {
        val factory = AppViewModelFactory(requireActivity().application as MainApplication)
        viewModel = ViewModelProviders.of(this, factory).get(viewModelClass)
    }
    return viewModel
}

fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    // Inside this block edit() resolves to the member SharedPreferences.edit(), not this
    // extension, so it does not recurse; apply() then writes the changes to disk asynchronously.
    edit().apply {
        action()
        apply()
    }
}

fun Context.getNotificationManager(): NotificationManager {
    return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}

fun View.onClickDebounced(action: (View) -> Unit) {
    // throttleFirst passes the first click and drops any others within the next 500 ms: clicks at
    // 0, 200 and 600 ms run action at 0 and 600 ms.
    RxView.clicks(this).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe {
        action(this)
    }
}

/** Simple extension that does IO scheduling by default. */
fun <T : Any> Observable<T>.ioToMainThread(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Simple extension that does IO scheduling by default. */
fun <T : Any> Flowable<T>.ioToMainThread(): Flowable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Simple extension that does IO scheduling by default. */
fun Completable.ioToMainThread(): Completable =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun isNetworkConnected(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = cm.activeNetworkInfo
    // False when there is no active network at all, and also when one exists but is not connected.
    return activeNetwork != null && activeNetwork.isConnected
}

/** Returns the maximum line width of this layout. */
fun StaticLayout.getMaxLineWidth() =
    (0 until lineCount).fold(0.0f) { maxWidth, lineIndex ->
        maxWidth.coerceAtLeast(getLineWidth(lineIndex))
    }.toInt()

/** Throws if the [TypedArray] attribute is not defined at the given [index]. */
private fun TypedArray.requireAttribute(index: Int) {
    // Every getXOrThrow below calls this first, so their default arguments of 0 or 0f are never
    // returned for a missing attribute.
    if (!hasValue(index)) throw IllegalArgumentException("Attribute not defined in set.")
}

/** Returns the color if the [TypedArray] attribute is defined at the given [index], otherwise throws. */
fun TypedArray.getColorOrThrow(index: Int): Int {
    requireAttribute(index)
    return getColor(index, 0)
}

/** Returns the dimension if the [TypedArray] attribute is defined at the given [index], otherwise throws. */
fun TypedArray.getDimensionOrThrow(index: Int): Float {
    requireAttribute(index)
    return getDimension(index, 0f)
}

/** Returns the dimension pixel size if the [TypedArray] attribute is defined at the given [index], otherwise throws. */
fun TypedArray.getDimensionPixelSizeOrThrow(index: Int): Int {
    requireAttribute(index)
    return getDimensionPixelSize(index, 0)
}

/** Returns the drawable if the [TypedArray] attribute is defined at the given [index], otherwise throws. */
fun TypedArray.getDrawableOrThrow(index: Int): Drawable {
    requireAttribute(index)
    return getDrawable(index)
}

/**
 * Scans entries in the map's iteration order and returns the key of the first entry whose value
 * equals value by ==, or null when none match; with duplicate values only that first key is
 * returned.
 */
public inline fun <K, V> Map<K, V>.findKeyByValue(value: V): K? {
    for (entry in this) {
        if (entry.value == value) {
            return entry.key
        }
    }
    return null
}

fun loadAssetText(context: Context, name: String): String? {
    // Declared outside the try so finally can close it; it stays null when opening the asset
    // throws.
    var reader: BufferedReader? = null
    try {
        val buf = StringBuilder()
        val `is` = context.assets.open(name)
        reader = BufferedReader(InputStreamReader(`is`))

        // A newline is written only before each line after the first, so lines a and b give a,
        // newline, b, and a trailing line break in the asset is not kept.
        var isFirst = true
        var str = reader.readLine()
        while (str != null) {
            if (isFirst) {
                isFirst = false
            } else {
                buf.append('\n')
            }
            buf.append(str)
            str = reader.readLine()
        }

        // Returning here still runs the finally block, which closes the reader.
        return buf.toString()
    } catch (e: IOException) {
        Log.e("loadAssetTextAsString", "Error opening asset $name")
    } finally {

        try {
            reader?.close()
        } catch (e: IOException) {
            Log.e("loadAssetTextAsString", "Error closing asset $name")
        }

    }

    // Reached only after an IOException, so null means the asset could not be read.
    return null
}

fun readFileText(context: Context, filename: String): String {
    // Any exception is logged and the function then returns an empty string.
    try {
        val fis = FileInputStream(File(filename))
        val isr = InputStreamReader(fis)
        val bufferedReader = BufferedReader(isr)
        val sb = StringBuilder()
        var line = bufferedReader.readLine()
        while (line != null) {
            // Lines are appended with no separator between them.
            sb.append(line)
            line = bufferedReader.readLine()
        }
        fis.close()
        return sb.toString()
    } catch (fileNotFound: FileNotFoundException) {
        Log.e("login activity", "File not found: $fileNotFound")
    } catch (ioException: IOException) {
        Log.e("login activity", "Can not read file: $ioException")
    } catch (e: Exception) {
        Log.e("login activity", e.message)
    }
    return ""
}

/** Linearly interpolates between [start] and [end] by [fraction]. */
fun lerp(start: Float, end: Float, fraction: Float): Float {
    // Fraction 0 gives start and 1 gives end; start 10, end 20, fraction 0.25 gives 12.5, and
    // fractions outside 0..1 extrapolate.
    return start + (end - start) * fraction
}
