/*
 * Requests an OSS token via the shared Retrofit data manager and reports the result to the OssView
 * given at construction. Each call issues one request, and the bean passed on success may be null.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

/**
 * desc   : oss认证逻辑处理类
 */
class OssPresenter (private val ossView: OssView) {

    fun getOSSToken(map: HashMap<String, Any>) {
        HttpObservable
                .getObservable(RetrofitHelper.dataManager.getOSSToken(map))
                .subscribe(object : HttpObserver<OSSTokenBean>() {
                    override fun onSuccess(t: OSSTokenBean?) {
                        ossView.onGetOSSTokenSuccess(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        ossView.onGetOSSTokenFailed()
                    }

                    // Failed responses and transport errors both end in the same view callback,
                    // after the base observer's own handling.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        ossView.onGetOSSTokenFailed()
                    }
                })
    }
}
