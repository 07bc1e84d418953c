/*
 * Activity helpers that place fragments through the support fragment manager, look a fragment up
 * by container id or tag before falling back to a new instance, show or hide it, show short toasts
 * and build view models with the app's factory. The usual flow is to find or create a fragment and
 * then hand it to attachFragment, which adds it only when it has not been added yet.
 */
package com.common.android.ui.extensions

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import obvelor.com.mangaauto.R
import obvelor.com.mangaauto.app.AppViewModelFactory
import obvelor.com.mangaauto.app.MainApplication

fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) {
    val transaction = supportFragmentManager.beginTransaction()
    // Tagging by class name lets findOrCreateFragmentByTag with fragment.javaClass.name find this
    // fragment later.
    transaction.replace(frameId, fragment, fragment.javaClass.name)
    transaction.commit()
}

fun AppCompatActivity.findOrCreateFragmentById(
    fragmentId: Int,
    clazz: Class<out Fragment>
): Fragment {
    // A new instance needs a public no-argument constructor and is returned unattached.
    return supportFragmentManager.findFragmentById(fragmentId) ?: clazz.newInstance()
}

fun AppCompatActivity.findOrCreateFragmentByTag(
    tag: String,
    clazz: Class<out Fragment>
): Fragment {
    return supportFragmentManager.findFragmentByTag(tag) ?: clazz.newInstance()
}

fun AppCompatActivity.attachFragment(
    fragment: Fragment,
    fragmentId: Int,
    tag: String,
    keepShow: Boolean
) {
    // When the fragment is already added, only its visibility changes, with fade animations;
    // otherwise it is added under tag and shown or hidden without them.
    if (fragment.isAdded) {
        val tr = supportFragmentManager.beginTransaction()
        tr.setCustomAnimations(R.animator.fragment_animation_fade_in, R.animator.fragment_animation_fade_out)
        if (keepShow){
            tr.show(fragment)
        } else {
            tr.hide(fragment)
        }
        tr.commit()
    } else {
        val tr = supportFragmentManager.beginTransaction()
        tr.add(fragmentId, fragment, tag)
        if (keepShow){
            tr.show(fragment)
        } else {
            tr.hide(fragment)
        }
        tr.commit()
    }
}

fun AppCompatActivity.showToast(msg: String) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

fun <T:ViewModel> AppCompatActivity.obtainViewModel(viewModelClass:Class<T>) : T {
    val factory = AppViewModelFactory(application as MainApplication)
    return ViewModelProviders.of(this, factory).get(viewModelClass)
}
