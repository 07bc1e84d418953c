/*
 * Gives view models a shared CompositeDisposable that is emptied when the view model is cleared,
 * plus two public LiveData fields for integer and boolean results.
 */
package obvelor.com.mangaauto.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BaseViewModel : ViewModel() {
    private val compositeDisposable: CompositeDisposable
    private val stateBoolean: MutableLiveData<Boolean>
    val intResult: MutableLiveData<Int>
    val boolResult: MutableLiveData<Boolean>

    init {
        this.compositeDisposable = CompositeDisposable()
        this.stateBoolean = MutableLiveData()
        this.intResult = MutableLiveData()
        this.boolResult = MutableLiveData()
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun onCleared() {
        // clear disposes every added subscription but, unlike dispose, still accepts new ones
        // afterward.
        compositeDisposable.clear()
    }
}
