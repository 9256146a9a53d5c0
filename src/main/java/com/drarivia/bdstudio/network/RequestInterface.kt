/*
 * Lists the backend endpoints for Retrofit, which RetrofitHelper turns into an implementation and
 * wraps in a DataManager. Each method returns a cold Observable, so nothing is sent until it is
 * subscribed, and each new subscription sends the request again. Gson parses the reply into a
 * BaseResponse of the declared result type, and an HttpObserver then separates success from
 * refusal. Non-2xx HTTP replies, parse failures and the 15-second timeouts reach the observer's
 * onError, not onNext. The field map is never empty, because getQueryMap always adds sign, and
 * Retrofit writes each value with toString.
 */
package com.drarivia.bdstudio.network

import com.drarivia.bdstudio.bean.ActivityDetailBean
import com.drarivia.bdstudio.bean.ActivityItemBean
import com.drarivia.bdstudio.bean.AdvertBean
import com.drarivia.bdstudio.bean.AnswerBean
import com.drarivia.bdstudio.bean.Appraise
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.BaseResponse
import com.drarivia.bdstudio.bean.BuyCourseHistoryBean
import com.drarivia.bdstudio.bean.CourseCategoryBean
import com.drarivia.bdstudio.bean.CourseDetailBean
import com.drarivia.bdstudio.bean.CourseItemBean
import com.drarivia.bdstudio.bean.EvaluatingOrderBean
import com.drarivia.bdstudio.bean.HonorItemBean
import com.drarivia.bdstudio.bean.HonorSeriesBean
import com.drarivia.bdstudio.bean.IExploreBean
import com.drarivia.bdstudio.bean.IReadBean
import com.drarivia.bdstudio.bean.LevelBean
import com.drarivia.bdstudio.bean.LikeBean
import com.drarivia.bdstudio.bean.LoginBean
import com.drarivia.bdstudio.bean.MeetingThemeBean
import com.drarivia.bdstudio.bean.OSSTokenBean
import com.drarivia.bdstudio.bean.PeakBean
import com.drarivia.bdstudio.bean.QuestionBean
import com.drarivia.bdstudio.bean.RechargeHistoryBean
import com.drarivia.bdstudio.bean.RechargeItemBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.RoomBean
import com.drarivia.bdstudio.bean.RoomUserBean
import com.drarivia.bdstudio.bean.StarListBean
import com.drarivia.bdstudio.bean.StepBean
import com.drarivia.bdstudio.bean.StudyHistoryBean
import com.drarivia.bdstudio.bean.SubjectItemBean
import com.drarivia.bdstudio.bean.TaskItemBean
import com.drarivia.bdstudio.bean.ThinkingTreeBean
import com.drarivia.bdstudio.bean.UserBean
import com.drarivia.bdstudio.bean.VersionBean
import com.drarivia.bdstudio.bean.VideoBean
import com.drarivia.bdstudio.bean.WorksShowBean
import com.drarivia.bdstudio.bean.WxLoginBean
import com.drarivia.bdstudio.bean.WxOrderBean

import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import java.util.HashMap

/**
 * Every backend call is a form POST to api/<method name>; the fields come from
 * RetrofitHelper.getQueryMap (caller parameters plus token, user_id and sign).
 */
interface RequestInterface {
    /**
     * The result is typed Any, so Gson builds plain maps, lists, strings or doubles from it; this
     * holds for every Any endpoint here.
     */
    @FormUrlEncoded
    @POST("api/getVerifyCode")
    fun getVerifyCode(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns LoginBean, the same result type as childLogin and bindPhone.
     */
    @FormUrlEncoded
    @POST("api/login")
    fun login(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * The result is a BaseListBean of VersionBean, not a single version object.
     */
    @FormUrlEncoded
    @POST("api/getAppVersion")
    fun getAppVersion(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<VersionBean>>>

    /**
     * Returns WxLoginBean, unlike the three endpoints that return LoginBean.
     */
    @FormUrlEncoded
    @POST("api/wxLogin")
    fun wxLogin(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<WxLoginBean>>

    /**
     * Shares LoginBean with login, so one handler can read either reply.
     */
    @FormUrlEncoded
    @POST("api/childLogin")
    fun childLogin(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * Untyped result: a caller learns the outcome from status and, on refusal, code_user_msg.
     */
    @FormUrlEncoded
    @POST("api/modifyChildPwd")
    fun modifyChildPwd(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result, read the same way as modifyChildPwd.
     */
    @FormUrlEncoded
    @POST("api/findChildPwd")
    fun findChildPwd(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result; on a refusal, HttpObserver toasts code_user_msg unless the code is 401.
     */
    @FormUrlEncoded
    @POST("api/registration")
    fun registration(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result; a 401 code posts RELOGIN on the bus instead of showing a toast.
     */
    @FormUrlEncoded
    @POST("api/updateUserMessage")
    fun updateUserMessage(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns LoginBean, so its reply can be handled like a login reply.
     */
    @FormUrlEncoded
    @POST("api/bindPhone")
    fun bindPhone(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * The result is one LikeBean object, not a list.
     */
    @FormUrlEncoded
    @POST("api/getUserLike")
    fun getUserLike(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<LikeBean>>

    /**
     * Untyped result; only status separates success from refusal here.
     */
    @FormUrlEncoded
    @POST("api/addUserLike")
    fun addUserLike(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * The result is one UserBean object.
     */
    @FormUrlEncoded
    @POST("api/getUserInfo")
    fun getUserInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<UserBean>>

    /**
     * The result is a bare String, and Gson's String adapter also reads a JSON number or boolean
     * into it as text.
     */
    @FormUrlEncoded
    @POST("api/getEvaluationPurchased")
    fun getEvaluationPurchased(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<String>>

    /**
     * The result is one EvaluatingOrderBean object.
     */
    @FormUrlEncoded
    @POST("api/getEvaluatingOrderInfo")
    fun getEvaluatingOrderInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<EvaluatingOrderBean>>

    /**
     * The AliPay variant returns a String, and the Wx variant below returns a WxOrderBean.
     */
    @FormUrlEncoded
    @POST("api/payEvaluatingOrderAliPay")
    fun payEvaluatingOrderAliPay(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<String>>

    /**
     * Returns WxOrderBean, as getWxOrderInfo and payActivityOrderWx also do.
     */
    @FormUrlEncoded
    @POST("api/payEvaluatingOrderWx")
    fun payEvaluatingOrderWx(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<WxOrderBean>>

    /**
     * The String result is read the same way as in getEvaluationPurchased.
     */
    @FormUrlEncoded
    @POST("api/getEvaluationCode")
    fun getEvaluationCode(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<String>>

    /**
     * The result is one OSSTokenBean object.
     */
    @FormUrlEncoded
    @POST("api/getOSSToken")
    fun getOSSToken(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<OSSTokenBean>>

    /**
     * Untyped result, so any fields the reply carries are not mapped.
     */
    @FormUrlEncoded
    @POST("api/setUserHeader")
    fun setUserHeader(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of PeakBean entries.
     */
    @FormUrlEncoded
    @POST("api/getPeakList")
    fun getPeakList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<PeakBean>>>

    /**
     * A BaseListBean of LevelBean entries.
     */
    @FormUrlEncoded
    @POST("api/getLevelList")
    fun getLevelList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<LevelBean>>>

    /**
     * A BaseListBean of VideoBean entries.
     */
    @FormUrlEncoded
    @POST("api/getVideoList")
    fun getVideoList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<VideoBean>>>

    /**
     * A BaseListBean of IReadBean entries.
     */
    @FormUrlEncoded
    @POST("api/getIReadList")
    fun getIReadList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<IReadBean>>>

    /**
     * Despite the singular name, the result is a BaseListBean of IExploreBean entries.
     */
    @FormUrlEncoded
    @POST("api/getIExplore")
    fun getIExplore(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<IExploreBean>>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/addQuestion")
    fun addQuestion(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of QuestionBean entries.
     */
    @FormUrlEncoded
    @POST("api/getQuestionList")
    fun getQuestionList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<QuestionBean>>>

    /**
     * Returns RewardBean, as do six other endpoints in this interface.
     */
    @FormUrlEncoded
    @POST("api/addAnswer")
    fun addAnswer(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * Untyped result, read the same way as addQuestion.
     */
    @FormUrlEncoded
    @POST("api/pushQuestion")
    fun pushQuestion(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of AnswerBean entries.
     */
    @FormUrlEncoded
    @POST("api/getAnswerList")
    fun getAnswerList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<AnswerBean>>>

    /**
     * Untyped result; updateMyWork below has the same shape.
     */
    @FormUrlEncoded
    @POST("api/uploadMyWork")
    fun uploadMyWork(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result, matching uploadMyWork.
     */
    @FormUrlEncoded
    @POST("api/updateMyWork")
    fun updateMyWork(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Uses WorksShowBean entries, the same type as getWorksShowList.
     */
    @FormUrlEncoded
    @POST("api/getMyWorkList")
    fun getMyWorkList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<WorksShowBean>>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/publishWorks")
    fun publishWorks(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Shares WorksShowBean with getMyWorkList, so both lists can use one item layout.
     */
    @FormUrlEncoded
    @POST("api/getWorksShowList")
    fun getWorksShowList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<WorksShowBean>>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/setWorkLike")
    fun setWorkLike(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns WxOrderBean, the same type as the two pay…Wx endpoints.
     */
    @FormUrlEncoded
    @POST("api/getWxOrderInfo")
    fun getWxOrderInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<WxOrderBean>>

    /**
     * Returns a String, as the other AliPay endpoints do.
     */
    @FormUrlEncoded
    @POST("api/getAliPayOrderInfo")
    fun getAliPayOrderInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<String>>

    /**
     * The result is a bare ArrayList, not a BaseListBean like the other list endpoints.
     */
    @FormUrlEncoded
    @POST("api/getRechargeItem")
    fun getRechargeItem(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<ArrayList<RechargeItemBean>>>

    /**
     * A BaseListBean of RechargeHistoryBean entries.
     */
    @FormUrlEncoded
    @POST("api/getRechargeHistory")
    fun getRechargeHistory(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<RechargeHistoryBean>>>

    /**
     * Untyped result, while getStep below returns a typed list.
     */
    @FormUrlEncoded
    @POST("api/commitStep")
    fun commitStep(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of StepBean entries.
     */
    @FormUrlEncoded
    @POST("api/getStep")
    fun getStep(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<StepBean>>>

    /**
     * A BaseListBean of CourseCategoryBean entries.
     */
    @FormUrlEncoded
    @POST("api/getCourseCategory")
    fun getCourseCategory(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<CourseCategoryBean>>>

    /**
     * The result is a single CourseItemBean, not a BaseListBean.
     */
    @FormUrlEncoded
    @POST("api/getCourse")
    fun getCourse(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<CourseItemBean>>

    /**
     * The result is one CourseDetailBean object.
     */
    @FormUrlEncoded
    @POST("api/getCourseDetail")
    fun getCourseDetail(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<CourseDetailBean>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/updateCourseStar")
    fun updateCourseStar(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of StarListBean entries.
     */
    @FormUrlEncoded
    @POST("api/getStarList")
    fun getStarList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<StarListBean>>>

    /**
     * Untyped result; a refusal reaches the caller through onFailed.
     */
    @FormUrlEncoded
    @POST("api/buyCourse")
    fun buyCourse(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of BuyCourseHistoryBean entries.
     */
    @FormUrlEncoded
    @POST("api/getBuyCourseHistory")
    fun getBuyCourseHistory(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<BuyCourseHistoryBean>>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/deleteBuyCourseHistory")
    fun deleteBuyCourseHistory(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result, while getAppraiseList below returns a typed list.
     */
    @FormUrlEncoded
    @POST("api/commitAppraise")
    fun commitAppraise(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of Appraise entries.
     */
    @FormUrlEncoded
    @POST("api/getAppraiseList")
    fun getAppraiseList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<Appraise>>>

    /**
     * Despite the plural name, the result is one MeetingThemeBean object.
     */
    @FormUrlEncoded
    @POST("api/getMeetingThemes")
    fun getMeetingThemes(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<MeetingThemeBean>>

    /**
     * The result is one RoomBean object.
     */
    @FormUrlEncoded
    @POST("api/getMeetingRoom")
    fun getMeetingRoom(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RoomBean>>

    /**
     * The result is one RoomUserBean object, not a list.
     */
    @FormUrlEncoded
    @POST("api/getRoomUser")
    fun getRoomUser(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RoomUserBean>>

    /**
     * Untyped result, unlike leaveMeeting and completedMeeting, which return RewardBean.
     */
    @FormUrlEncoded
    @POST("api/prepareMeeting")
    fun prepareMeeting(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns RewardBean.
     */
    @FormUrlEncoded
    @POST("api/leaveMeeting")
    fun leaveMeeting(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * Returns RewardBean, the same type as leaveMeeting.
     */
    @FormUrlEncoded
    @POST("api/completedMeeting")
    fun completedMeeting(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * A BaseListBean of TaskItemBean entries.
     */
    @FormUrlEncoded
    @POST("api/getTaskList")
    fun getTaskList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<TaskItemBean>>>

    /**
     * A BaseListBean of SubjectItemBean entries.
     */
    @FormUrlEncoded
    @POST("api/getSubjectList")
    fun getSubjectList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<SubjectItemBean>>>

    /**
     * Returns RewardBean.
     */
    @FormUrlEncoded
    @POST("api/commitScore")
    fun commitScore(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * Returns RewardBean, unlike uploadMyWork, whose result is untyped.
     */
    @FormUrlEncoded
    @POST("api/putUserWork")
    fun putUserWork(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * Returns RewardBean, unlike addQuestion, whose result is untyped.
     */
    @FormUrlEncoded
    @POST("api/putUserQuestion")
    fun putUserQuestion(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * The result is one ThinkingTreeBean object.
     */
    @FormUrlEncoded
    @POST("api/getThinkingTreeInfo")
    fun getThinkingTreeInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<ThinkingTreeBean>>

    /**
     * A BaseListBean of HonorSeriesBean entries.
     */
    @FormUrlEncoded
    @POST("api/getHonorSeriesList")
    fun getHonorSeriesList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<HonorSeriesBean>>>

    /**
     * A BaseListBean of HonorItemBean entries.
     */
    @FormUrlEncoded
    @POST("api/getHonorItemList")
    fun getHonorItemList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<HonorItemBean>>>

    /**
     * A BaseListBean of ActivityItemBean entries.
     */
    @FormUrlEncoded
    @POST("api/getActivityList")
    fun getActivityList(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<ActivityItemBean>>>

    /**
     * The result is one ActivityDetailBean object.
     */
    @FormUrlEncoded
    @POST("api/getActivityDetail")
    fun getActivityDetail(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<ActivityDetailBean>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/putActivitySign")
    fun putActivitySign(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns RewardBean, the last of the seven endpoints that use it.
     */
    @FormUrlEncoded
    @POST("api/commitStudyInfo")
    fun commitStudyInfo(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<RewardBean>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/updateFinishState")
    fun updateFinishState(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Untyped result; a refusal's code_user_msg is toasted.
     */
    @FormUrlEncoded
    @POST("api/createChildAccount")
    fun createChildAccount(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * A BaseListBean of StudyHistoryBean entries.
     */
    @FormUrlEncoded
    @POST("api/getStudyHistory")
    fun getStudyHistory(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<BaseListBean<StudyHistoryBean>>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/exchangeCourse")
    fun exchangeCourse(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * Returns AdvertBean, the same type as getAdvertDetail.
     */
    @FormUrlEncoded
    @POST("api/getAdvert")
    fun getAdvert(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<AdvertBean>>

    /**
     * Shares AdvertBean with getAdvert.
     */
    @FormUrlEncoded
    @POST("api/getAdvertDetail")
    fun getAdvertDetail(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<AdvertBean>>

    /**
     * Returns a String, like payEvaluatingOrderAliPay.
     */
    @FormUrlEncoded
    @POST("api/payActivityOrderAliPay")
    fun payActivityOrderAliPay(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<String>>

    /**
     * Returns WxOrderBean, like payEvaluatingOrderWx.
     */
    @FormUrlEncoded
    @POST("api/payActivityOrderWx")
    fun payActivityOrderWx(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<WxOrderBean>>

    /**
     * Untyped result; the reply is judged by status alone.
     */
    @FormUrlEncoded
    @POST("api/exchangeActivityCard")
    fun exchangeActivityCard(@FieldMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>
}
