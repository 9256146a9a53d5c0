/*
 * Turns each app-level server request into a Retrofit call by forwarding a caller-built HashMap of
 * parameters through RetrofitHelper.getQueryMap and on to the matching method of the injected
 * RequestInterface. Every method follows that same two-step path and returns the interface's
 * Observable of BaseResponse unchanged, with no retry, error mapping, threading or subscription
 * added here. The class's only state is the RequestInterface given to the constructor; nothing is
 * cached between calls, so methods can be called in any order. The result types fall into three
 * groups: a BaseListBean for paged lists, a single bean for one record, and Any where only the
 * response wrapper matters.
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

import java.util.ArrayList
import java.util.HashMap

/**
 * 请求接口实现类
 */
class DataManager(private val requestInterface: RequestInterface){

    /**
     * Sets the pattern every method below repeats: the map is passed unmodified to getQueryMap and
     * its result goes straight to the interface method. An empty map is not rejected here, so what
     * the server receives for missing keys depends entirely on getQueryMap and RequestInterface.
     * The payload type is Any, so no typed body is read from this response.
     */
    fun getVerifyCode(map: HashMap<String, Any>): Observable<BaseResponse<Any>>{
        return requestInterface.getVerifyCode(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Shares LoginBean with childLogin and bindPhone, so one handler can process all three
     * results.
     */
    fun login(map:HashMap<String,Any>):Observable<BaseResponse<LoginBean>>{
        return requestInterface.login(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The version data arrives wrapped in BaseListBean, like the other list endpoints, not as a
     * bare VersionBean.
     */
    fun getAppVersion(map:HashMap<String,Any>):Observable<BaseResponse<BaseListBean<VersionBean>>>{
        return requestInterface.getAppVersion(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns WxLoginBean, not the LoginBean used by the phone and child logins, so its result
     * needs separate handling.
     */
    fun wxLogin(map:HashMap<String,Any>):Observable<BaseResponse<WxLoginBean>>{
        return requestInterface.wxLogin(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Typed exactly like login, so a child sign-in produces a result with the same shape as a
     * normal sign-in.
     */
    fun childLogin(map:HashMap<String,Any>):Observable<BaseResponse<LoginBean>>{
        return requestInterface.childLogin(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Both child password calls return Any; only the BaseResponse wrapper carries their outcome.
     */
    fun modifyChildPwd(map:HashMap<String,Any>):Observable<BaseResponse<Any>>{
        return requestInterface.modifyChildPwd(RetrofitHelper.getQueryMap(map))
    }

    fun findChildPwd(map:HashMap<String,Any>):Observable<BaseResponse<Any>>{
        return requestInterface.findChildPwd(RetrofitHelper.getQueryMap(map))
    }

    fun registration(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.registration(RetrofitHelper.getQueryMap(map))
    }

    fun updateUserMessage(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.updateUserMessage(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Binding a phone returns a full LoginBean rather than Any, so its result has the same shape
     * as a sign-in result.
     */
    fun bindPhone(map: HashMap<String, Any>):Observable<BaseResponse<LoginBean>>{
        return requestInterface.bindPhone(RetrofitHelper.getQueryMap(map))
    }

    fun getUserLike(map:HashMap<String,Any>):Observable<BaseResponse<LikeBean>>{
        return requestInterface.getUserLike(RetrofitHelper.getQueryMap(map))
    }

    fun addUserLike(map:HashMap<String,Any>):Observable<BaseResponse<Any>>{
        return requestInterface.addUserLike(RetrofitHelper.getQueryMap(map))
    }

    fun getUserInfo(map:HashMap<String,Any>):Observable<BaseResponse<UserBean>>{
        return requestInterface.getUserInfo(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The payload here is a plain String rather than a bean.
     */
    fun getEvaluationPurchased(map:HashMap<String,Any>):Observable<BaseResponse<String>>{
        return requestInterface.getEvaluationPurchased(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns one EvaluatingOrderBean, not a list, and uses the same map pattern as the two
     * payment calls that follow it.
     */
    fun getEvaluatingOrderInfo(map:HashMap<String,Any>):Observable<BaseResponse<EvaluatingOrderBean>>{
        return requestInterface.getEvaluatingOrderInfo(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Note the casing difference: this wrapper is named with "Alipay" but calls
     * payEvaluatingOrderAliPay. The payload is a String, unlike the WxOrderBean of the WeChat
     * variant below.
     */
    fun payEvaluatingOrderAlipay(map:HashMap<String,Any>):Observable<BaseResponse<String>>{
        return requestInterface.payEvaluatingOrderAliPay(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The WeChat counterpart of the call above, typed as WxOrderBean like the other two WeChat
     * payment wrappers in this class.
     */
    fun payEvaluatingOrderWx(map:HashMap<String,Any>):Observable<BaseResponse<WxOrderBean>>{
        return requestInterface.payEvaluatingOrderWx(RetrofitHelper.getQueryMap(map))
    }

    fun getEvaluationCode(map:HashMap<String,Any>):Observable<BaseResponse<String>>{
        return requestInterface.getEvaluationCode(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns an OSSTokenBean as a single object.
     */
    fun getOSSToken(map: HashMap<String, Any>):Observable<BaseResponse<OSSTokenBean>>{
        return requestInterface.getOSSToken(RetrofitHelper.getQueryMap(map))
    }

    fun setUserHeader(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.setUserHeader(RetrofitHelper.getQueryMap(map))
    }

    /**
     * This method and the following list wrappers all return BaseListBean, so they share one
     * list-handling shape.
     */
    fun getPeakList(map:HashMap<String,Any>):Observable<BaseResponse<BaseListBean<PeakBean>>>{
        return requestInterface.getPeakList(RetrofitHelper.getQueryMap(map))
    }

    fun getLevelList(map:HashMap<String,Any>):Observable<BaseResponse<BaseListBean<LevelBean>>>{
        return requestInterface.getLevelList(RetrofitHelper.getQueryMap(map))
    }

    fun getVideoList(map:HashMap<String,Any>):Observable<BaseResponse<BaseListBean<VideoBean>>>{
        return requestInterface.getVideoList(RetrofitHelper.getQueryMap(map))
    }

    fun getIReadList(map: HashMap<String, Any>):Observable<BaseResponse<BaseListBean<IReadBean>>>{
        return requestInterface.getIReadList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The wrapper name ends in "List", but the interface method it calls is getIExplore, so search
     * for that name when tracing the endpoint.
     */
    fun getIExploreList(map: HashMap<String, Any>):Observable<BaseResponse<BaseListBean<IExploreBean>>>{
        return requestInterface.getIExplore(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, whereas addAnswer below returns a RewardBean, so the two posting calls cannot
     * share one result handler.
     */
    fun addQuestion(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.addQuestion(RetrofitHelper.getQueryMap(map))
    }

    fun getQuestionList(map: HashMap<String, Any>):Observable<BaseResponse<BaseListBean<QuestionBean>>>{
        return requestInterface.getQuestionList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * One of several actions typed with RewardBean. The others are leaveMeeting, completedMeeting,
     * commitScore, putUserWork, putUserQuestion and commitStudyInfo.
     */
    fun addAnswer(map: HashMap<String, Any>):Observable<BaseResponse<RewardBean>>{
        return requestInterface.addAnswer(RetrofitHelper.getQueryMap(map))
    }

    fun pushQuestion(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.pushQuestion(RetrofitHelper.getQueryMap(map))
    }

    fun getAnswerList(map: HashMap<String, Any>):Observable<BaseResponse<BaseListBean<AnswerBean>>>{
        return requestInterface.getAnswerList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Uploading and updating a work both return Any, so neither gives back the stored record.
     */
    fun uploadMyWork(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.uploadMyWork(RetrofitHelper.getQueryMap(map))
    }

    fun updateMyWork(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.updateMyWork(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Calls getMyWorkList (singular "Work") even though this wrapper is named getMyWorksList. It
     * shares the WorksShowBean element type with getWorksShowList, so the same item handling fits
     * both lists.
     */
    fun getMyWorksList(map: HashMap<String, Any>):Observable<BaseResponse<BaseListBean<WorksShowBean>>>{
        return requestInterface.getMyWorkList(RetrofitHelper.getQueryMap(map))
    }


    fun publishWorks(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.publishWorks(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Same BaseListBean<WorksShowBean> type as getMyWorksList above.
     */
    fun getWorksShowList(map:HashMap<String,Any>):Observable<BaseResponse<BaseListBean<WorksShowBean>>>{
        return requestInterface.getWorksShowList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, so no updated like state comes back in the body.
     */
    fun setWorkLike(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.setWorkLike(RetrofitHelper.getQueryMap(map))
    }


    //微信支付
    fun getWxOrderInfo(map: HashMap<String, Any>)
            : Observable<BaseResponse<WxOrderBean>>{
        // Typed as WxOrderBean, the same as payEvaluatingOrderWx and payActivityOrderWx.
        return requestInterface.getWxOrderInfo(RetrofitHelper.getQueryMap(map))
    }

    //支付宝支付
    fun getAliPayOrderInfo(map: HashMap<String, Any>)
            : Observable<BaseResponse<String>>{
        // Typed as String, the same as the other two Alipay wrappers.
        return requestInterface.getAliPayOrderInfo(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The only list here typed as a plain ArrayList instead of BaseListBean, so the items are the
     * payload itself with no BaseListBean around them.
     */
    fun getRechargeItem(map: HashMap<String, Any>)
            : Observable<BaseResponse<ArrayList<RechargeItemBean>>>{
        return requestInterface.getRechargeItem(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Recharge history goes back to the BaseListBean form, unlike getRechargeItem just above.
     */
    fun getRechargeHistory(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<RechargeHistoryBean>>>{
        return requestInterface.getRechargeHistory(RetrofitHelper.getQueryMap(map))
    }

    /**
     * commitStep returns Any, while getStep below returns a BaseListBean of StepBean, so a commit
     * gives back no step data.
     */
    fun commitStep(map: HashMap<String, Any>):
            Observable<BaseResponse<Any>>{
        return requestInterface.commitStep(RetrofitHelper.getQueryMap(map))
    }

    fun getStep(map: HashMap<String, Any>):
            Observable<BaseResponse<BaseListBean<StepBean>>>{
        return requestInterface.getStep(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The wrapper is named getCategoryCourse, but the interface method it calls is
     * getCourseCategory.
     */
    fun getCategoryCourse(map: HashMap<String, Any>):
            Observable<BaseResponse<BaseListBean<CourseCategoryBean>>>{
        return requestInterface.getCourseCategory(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns one CourseItemBean, not a BaseListBean, even though the categories call above
     * returns a list.
     */
    fun getCourse(map: HashMap<String, Any>):
            Observable<BaseResponse<CourseItemBean>>{
        return requestInterface.getCourse(RetrofitHelper.getQueryMap(map))
    }

    fun getCourseDetail(map: HashMap<String, Any>):
            Observable<BaseResponse<CourseDetailBean>>{
        return requestInterface.getCourseDetail(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, so any changed star data has to be read back through getStarList.
     */
    fun updateCourseStar(map: HashMap<String, Any>):
            Observable<BaseResponse<Any>>{
        return requestInterface.updateCourseStar(RetrofitHelper.getQueryMap(map))
    }

    fun getStarList(map: HashMap<String, Any>):
            Observable<BaseResponse<BaseListBean<StarListBean>>>{
        return requestInterface.getStarList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Typed as Any. Purchase records are read back through getBuyCourseHistory.
     */
    fun buyCourse(map: HashMap<String, Any>):
            Observable<BaseResponse<Any>>{
        return requestInterface.buyCourse(RetrofitHelper.getQueryMap(map))
    }

    fun getBuyCourseHistory(map: HashMap<String, Any>):
            Observable<BaseResponse<BaseListBean<BuyCourseHistoryBean>>>{
        return requestInterface.getBuyCourseHistory(RetrofitHelper.getQueryMap(map))
    }

    //删除消费记录
    fun deleteBuyCourseHistory(map: HashMap<String, Any>):
            Observable<BaseResponse<Any>>{
        // Returns Any, so the deleted record does not come back in the response.
        return requestInterface.deleteBuyCourseHistory(RetrofitHelper.getQueryMap(map))
    }

    fun commitAppraise(map: HashMap<String, Any>):
            Observable<BaseResponse<Any>>{
        return requestInterface.commitAppraise(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Elements are typed as Appraise, the one bean type here without the Bean suffix.
     */
    fun getAppraiseList(map: HashMap<String, Any>):
            Observable<BaseResponse<BaseListBean<Appraise>>>{
        return requestInterface.getAppraiseList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Themes, room and room users are each a single bean, not a BaseListBean.
     */
    fun getMeetingThemes(map: HashMap<String, Any>):Observable<BaseResponse<MeetingThemeBean>>{
        return requestInterface.getMeetingThemes(RetrofitHelper.getQueryMap(map))
    }

    fun getMeetingRoom(map: HashMap<String, Any>):Observable<BaseResponse<RoomBean>>{
        return requestInterface.getMeetingRoom(RetrofitHelper.getQueryMap(map))
    }

    fun getRoomUser(map: HashMap<String, Any>):Observable<BaseResponse<RoomUserBean>>{
        return requestInterface.getRoomUser(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, unlike leaveMeeting and completedMeeting below, which return a RewardBean.
     */
    fun prepareMeeting(map: HashMap<String, Any>):Observable<BaseResponse<Any>>{
        return requestInterface.prepareMeeting(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Leaving and completing a meeting share the RewardBean type, so one handler can process
     * either result.
     */
    fun leaveMeeting(map: HashMap<String, Any>):Observable<BaseResponse<RewardBean>>{
        return requestInterface.leaveMeeting(RetrofitHelper.getQueryMap(map))
    }

    fun completedMeeting(map: HashMap<String, Any>):Observable<BaseResponse<RewardBean>>{
        return requestInterface.completedMeeting(RetrofitHelper.getQueryMap(map))
    }

    fun getTaskList(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<TaskItemBean>>>{
        return requestInterface.getTaskList(RetrofitHelper.getQueryMap(map))
    }

    fun getSubjectList(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<SubjectItemBean>>>{
        return requestInterface.getSubjectList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * This method and the two below it all yield a RewardBean, so one result handler fits all
     * three.
     */
    fun commitScore(map: HashMap<String, Any>)
            : Observable<BaseResponse<RewardBean>>{
        return requestInterface.commitScore(RetrofitHelper.getQueryMap(map))
    }

    fun putUserWork(map: HashMap<String, Any>)
            : Observable<BaseResponse<RewardBean>>{
        return requestInterface.putUserWork(RetrofitHelper.getQueryMap(map))
    }

    fun putUserQuestion(map: HashMap<String, Any>)
            : Observable<BaseResponse<RewardBean>>{
        return requestInterface.putUserQuestion(RetrofitHelper.getQueryMap(map))
    }

    fun getThinkingTreeInfo(map: HashMap<String, Any>)
            : Observable<BaseResponse<ThinkingTreeBean>>{
        // Returns one ThinkingTreeBean instead of a list.
        return requestInterface.getThinkingTreeInfo(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The series list and item list below use different element types, HonorSeriesBean and
     * HonorItemBean.
     */
    fun getHonorSeriesList(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<HonorSeriesBean>>>{
        return requestInterface.getHonorSeriesList(RetrofitHelper.getQueryMap(map))
    }

    fun getHonorItemList(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<HonorItemBean>>>{
        return requestInterface.getHonorItemList(RetrofitHelper.getQueryMap(map))
    }

    fun getActivityList(map: HashMap<String, Any>)
            : Observable<BaseResponse<BaseListBean<ActivityItemBean>>>{
        return requestInterface.getActivityList(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns one ActivityDetailBean, while getActivityList above returns a BaseListBean of
     * ActivityItemBean.
     */
    fun getActivityDetail(map: HashMap<String, Any>)
            : Observable<BaseResponse<ActivityDetailBean>>{
        return requestInterface.getActivityDetail(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, so the sign-up result is carried only by the BaseResponse wrapper.
     */
    fun putActivitySign(map: HashMap<String, Any>)
            : Observable<BaseResponse<Any>>{
        return requestInterface.putActivitySign(RetrofitHelper.getQueryMap(map))
    }

    fun commitStudyInfo(map: HashMap<String, Any>)
            :Observable<BaseResponse<RewardBean>>{
        // Returns a RewardBean, whereas updateFinishState below returns Any.
        return requestInterface.commitStudyInfo(RetrofitHelper.getQueryMap(map))
    }

    fun updateFinishState(map: HashMap<String, Any>)
            :Observable<BaseResponse<Any>>{
        return requestInterface.updateFinishState(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Creating a child account returns Any, so no LoginBean comes back. Sign-in still goes through
     * childLogin.
     */
    fun createChildAccount(map: HashMap<String, Any>)
            :Observable<BaseResponse<Any>>{
        return requestInterface.createChildAccount(RetrofitHelper.getQueryMap(map))
    }

    fun getStudyHistory(map: HashMap<String, Any>)
            :Observable<BaseResponse<BaseListBean<StudyHistoryBean>>>{
        return requestInterface.getStudyHistory(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any. Purchase records are read through getBuyCourseHistory.
     */
    fun exchangeCourse(map: HashMap<String, Any>)
            :Observable<BaseResponse<Any>>{
        return requestInterface.exchangeCourse(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Both advert calls are typed as AdvertBean, so the single item and the detail share one bean
     * type.
     */
    fun getAdvert(map: HashMap<String, Any>)
            :Observable<BaseResponse<AdvertBean>>{
        return requestInterface.getAdvert(RetrofitHelper.getQueryMap(map))
    }

    fun getAdvertDetail(map: HashMap<String, Any>)
            :Observable<BaseResponse<AdvertBean>>{
        return requestInterface.getAdvertDetail(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Like payEvaluatingOrderAlipay, this name uses "Alipay" while the interface method is
     * payActivityOrderAliPay, and the payload is a String.
     */
    fun payActivityOrderAlipay(map: HashMap<String, Any>)
            :Observable<BaseResponse<String>>{
        return requestInterface.payActivityOrderAliPay(RetrofitHelper.getQueryMap(map))
    }

    /**
     * The WeChat activity payment uses the same WxOrderBean type as the other WeChat payment
     * calls.
     */
    fun payActivityOrderWx(map: HashMap<String, Any>)
            :Observable<BaseResponse<WxOrderBean>>{
        return requestInterface.payActivityOrderWx(RetrofitHelper.getQueryMap(map))
    }

    /**
     * Returns Any, so the exchange result is carried only by the BaseResponse wrapper.
     */
    fun exchangeActivityCard(map: HashMap<String, Any>)
            :Observable<BaseResponse<Any>>{
        return requestInterface.exchangeActivityCard(RetrofitHelper.getQueryMap(map))
    }
}
