/*
 * Wraps any observable so its work runs on the io scheduler and its results reach the Android main
 * thread.
 */
package com.drarivia.bdstudio.network

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object HttpObservable {

    fun <T> getObservable(observable: Observable<T>): Observable<T> {
        return observable
                .subscribeOn(Schedulers.io())
                .debounce(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
    }
}
