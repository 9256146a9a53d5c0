package com.drarivia.bdstudio.network

import android.app.Activity
import android.util.Log

import com.blankj.rxbus.RxBus
import com.drarivia.bdstudio.bean.BaseResponse
import com.drarivia.bdstudio.util.ToastUtil

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Reads the response envelope: status true hands result to onSuccess; code "401" (token missing
 * or invalid) posts "RELOGIN" on the bus; any other refusal shows code_user_msg. Both refusals
 * then call onFailed. Transport and parse errors go to onError.
 */
abstract class HttpObserver<T>(activity: Activity? = null) : Observer<BaseResponse<T>> {

    abstract fun onSuccess(t: T?)

    open fun onFailed() {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(response: BaseResponse<T>) {
        if (response.status) {
            onSuccess(response.result)
            return
        }
        if (response.code == TOKEN_INVALID) {
            RxBus.getDefault().post(response.code_user_msg, "RELOGIN")
        } else {
            ToastUtil.showToastOne(response.code_user_msg)
        }
        onFailed()
    }

    override fun onError(e: Throwable) {
        Log.e("HttpObserver", "request failed", e)
    }

    override fun onComplete() {}

    companion object {
        const val TOKEN_INVALID = "401"
    }
}
