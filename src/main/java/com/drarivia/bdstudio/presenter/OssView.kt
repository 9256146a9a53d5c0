/*
 * Callbacks for the OSS token request; empty default bodies let an implementer override only what
 * it uses.
 */
package com.drarivia.bdstudio.presenter

import com.drarivia.bdstudio.bean.OSSTokenBean

/**
 * desc   : oss认证业务接口
 */
interface OssView {

    fun onGetOSSTokenSuccess(ossTokenBean: OSSTokenBean?) {}

    fun onGetOSSTokenFailed() {}
}
