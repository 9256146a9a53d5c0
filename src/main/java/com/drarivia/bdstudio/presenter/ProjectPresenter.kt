/*
 * Turns screen requests into network calls. Each public method passes its parameter map unchanged
 * to the matching RetrofitHelper.dataManager call, wraps the result with
 * HttpObservable.getObservable, and subscribes an anonymous HttpObserver whose overrides forward
 * the outcome to the ProjectView given at construction. Nothing is returned, so results reach the
 * view only through its callbacks, and the value passed on is nullable. The only state is that
 * view reference, and the value returned by subscribe is not stored. Where an observer overrides
 * onFailed or onError, it calls super first and then a view failure callback; where it does not,
 * the view hears nothing on failure.
 */
package com.drarivia.bdstudio.presenter

import android.app.Activity

import com.drarivia.bdstudio.bean.AnswerBean
import com.drarivia.bdstudio.bean.BaseListBean
import com.drarivia.bdstudio.bean.IExploreBean
import com.drarivia.bdstudio.bean.IReadBean
import com.drarivia.bdstudio.bean.LevelBean
import com.drarivia.bdstudio.bean.MeetingThemeBean
import com.drarivia.bdstudio.bean.PeakBean
import com.drarivia.bdstudio.bean.QuestionBean
import com.drarivia.bdstudio.bean.RewardBean
import com.drarivia.bdstudio.bean.RoomBean
import com.drarivia.bdstudio.bean.RoomUserBean
import com.drarivia.bdstudio.bean.TaskItemBean
import com.drarivia.bdstudio.bean.VideoBean
import com.drarivia.bdstudio.bean.WorksShowBean
import com.drarivia.bdstudio.network.HttpObservable
import com.drarivia.bdstudio.network.RetrofitHelper

import java.util.HashMap

import com.drarivia.bdstudio.network.HttpObserver

/**
 * Every callback from every method, on both sides of the 公益访 divider, goes to this one view.
 */
class ProjectPresenter(private val projectView: ProjectView) {

    /**
     * 获取暴露弱点项目列表
     */
    fun getPeakList(map: HashMap<String, Any>) {
        // The map is sent as is, so the caller decides every request field. Only onSuccess is
        // overridden, so on failure or error just the base HttpObserver handling runs and
        // onGetPeakListSuccess is not called.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getPeakList(map)).subscribe(
                object : HttpObserver<BaseListBean<PeakBean>>() {
                    override fun onSuccess(t: BaseListBean<PeakBean>?) {
                        // t may be null and is forwarded without being unpacked or checked.
                        projectView.onGetPeakListSuccess(t)
                    }
                }
        )
    }

    /**
     * 获取破茧成蝶项目列表
     */
    fun getLevelList(map: HashMap<String, Any>) {
        // Same shape as getPeakList; only the service call, the item type and the view callback
        // differ.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getLevelList(map)).subscribe(
                object : HttpObserver<BaseListBean<LevelBean>>() {
                    override fun onSuccess(t: BaseListBean<LevelBean>?) {
                        projectView.onGetLevelListSuccess(t)
                    }
                }
        )
    }

    /**
     * 获取i-video项目列表
     */
    fun getVideoList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getVideoList(map)).subscribe(
                object : HttpObserver<BaseListBean<VideoBean>>() {
                    override fun onSuccess(t: BaseListBean<VideoBean>?) {
                        projectView.onGetVideoListSuccess(t)
                    }
                }
        )
    }

    /**
     * 获取i-read列表
     */
    fun getIReadList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getIReadList(map)).subscribe(
                object : HttpObserver<BaseListBean<IReadBean>>() {
                    override fun onSuccess(t: BaseListBean<IReadBean>?) {
                        projectView.onGetIReadListSuccess(t)
                    }
                }
        )
    }

    /**
     * 获取i-explore列表
     */
    fun getIExplore(map: HashMap<String, Any>) {
        // The method name lacks the List suffix, but it calls getIExploreList and reports to
        // onGetIExploreListSuccess.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getIExploreList(map)).subscribe(
                object : HttpObserver<BaseListBean<IExploreBean>>() {
                    override fun onSuccess(t: BaseListBean<IExploreBean>?) {
                        projectView.onGetIExploreListSuccess(t)
                    }
                }
        )
    }

    /**
     * 添加问题
     */
    fun addQuestion(map: HashMap<String, Any>) {
        // The result type is Any because a successful body is never read; only the fact of success
        // is reported.
        HttpObservable.getObservable(RetrofitHelper.dataManager.addQuestion(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        // Shared with uploadMyWork, so a view that issues both cannot tell from
                        // this callback which request finished.
                        projectView.onAddQuestionOrWorkSuccess()
                    }

                    // super runs before the view is told. onFailed and onError end in the same
                    // view callback, so the view cannot tell a rejected request from a thrown
                    // error.
                    override fun onFailed() {
                        super.onFailed()
                        projectView.onAddQuestionOrWorkFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onAddQuestionOrWorkFailed()
                    }
                }
        )
    }

    /**
     * 获取问题列表
     */
    fun getQuestionList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getQuestionList(map)).subscribe(
                object : HttpObserver<BaseListBean<QuestionBean>>() {
                    override fun onSuccess(t: BaseListBean<QuestionBean>?) {
                        projectView.onGetQuestionListSuccess(t)
                    }
                }
        )
    }

    /**
     * 添加答案
     */
    fun addAnswer(map: HashMap<String, Any>, activity: Activity) {
        // The Activity goes to HttpObserver's constructor here, as it also does in pushQuestion,
        // leaveMeeting, completedMeeting and commitStudyInfo; the list loaders use the no-argument
        // constructor.
        HttpObservable.getObservable(RetrofitHelper.dataManager.addAnswer(map)).subscribe(
                object : HttpObserver<RewardBean>(activity) {
                    override fun onSuccess(t: RewardBean?) {
                        // The RewardBean goes through onGetRewardInfo, the same callback
                        // leaveMeeting and completedMeeting use. Failure here uses
                        // onAddAnswerFailed instead of onGetRewardFailed, so the view can tell an
                        // answer failure from a meeting one.
                        projectView.onGetRewardInfo(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onAddAnswerFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onAddAnswerFailed()
                    }
                }
        )
    }

    /**
     * 提问并推给回答人
     */
    fun pushQuestion(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.pushQuestion(map)).subscribe(
                object : HttpObserver<Any>(activity) {
                    override fun onSuccess(t: Any?) {
                        projectView.onPushQuestionSuccess()
                    }

                    // onError is declared before onFailed here, which changes nothing: both paths
                    // run super and then onPushQuestionFailed.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onPushQuestionFailed()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onPushQuestionFailed()
                    }
                }
        )
    }

    /**
     * 获取回答列表
     */
    fun getAnswerList(map: HashMap<String, Any>) {
        // Single-callback loader, so a failed request leaves the view without any call.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getAnswerList(map)).subscribe(
                object : HttpObserver<BaseListBean<AnswerBean>>() {
                    override fun onSuccess(t: BaseListBean<AnswerBean>?) {
                        projectView.onGetAnswerListSuccess(t)
                    }
                }
        )
    }

    /**
     * 上传图片链接
     */
    fun uploadMyWork(map: HashMap<String, Any>) {
        // Handles all three outcomes the same way as addQuestion and reports to the same view
        // callbacks.
        HttpObservable.getObservable(RetrofitHelper.dataManager.uploadMyWork(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        projectView.onAddQuestionOrWorkSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onAddQuestionOrWorkFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onAddQuestionOrWorkFailed()
                    }
                }
        )
    }

    /**
     * 获取我的作品列表
     */
    fun getMyWorksList(map: HashMap<String, Any>) {
        // getMyWorksList and getWorksShowList both yield WorksShowBean lists but report to
        // separate callbacks, so one view can load both without mixing them.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getMyWorksList(map)).subscribe(
                object : HttpObserver<BaseListBean<WorksShowBean>>() {
                    override fun onSuccess(t: BaseListBean<WorksShowBean>?) {
                        projectView.onGetMyWorksListSuccess(t)
                    }
                }
        )
    }

    /**
     * 发布作品
     */
    fun publishWorks(map: HashMap<String, Any>) {
        // Failure handling mirrors addQuestion, but publishing has its own pair of view callbacks.
        HttpObservable.getObservable(RetrofitHelper.dataManager.publishWorks(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        projectView.publishWorksSuccess()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.publishWorksFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.publishWorksFailed()
                    }
                }
        )
    }

    /**
     * 获取作品列表
     */
    fun getWorksShowList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getWorksShowList(map)).subscribe(
                object : HttpObserver<BaseListBean<WorksShowBean>>() {
                    override fun onSuccess(t: BaseListBean<WorksShowBean>?) {
                        projectView.onGetWorksShowListSuccess(t)
                    }
                }
        )
    }

    /**
     * 点赞作品
     */
    fun setWorkLike(map: HashMap<String, Any>) {
        // onSuccess is empty and nothing else is overridden, so the view receives no callback for
        // this request whether it succeeds or fails.
        HttpObservable.getObservable(RetrofitHelper.dataManager.setWorkLike(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                    }
                }
        )
    }

    /**
     * 提交每一步的标识
     */
    fun commitStep(map: HashMap<String, Any>) {
        // As with setWorkLike, the request is sent and its outcome is never passed to the view.
        HttpObservable.getObservable(RetrofitHelper.dataManager.commitStep(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                    }
                }
        )
    }


    /*
    公益访---------------------------------------------------------------------------------------------
    * */

    fun getMeetingThemes(map: HashMap<String, Any>) {
        // Unlike the list loaders, the result is a single MeetingThemeBean rather than a
        // BaseListBean. Failure has no view callback.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getMeetingThemes(map)).subscribe(
                object : HttpObserver<MeetingThemeBean>() {
                    override fun onSuccess(t: MeetingThemeBean?) {
                        projectView.onGetMeetingThemesSuccess(t)
                    }
                }
        )
    }

    fun getMeetingRoom(map: HashMap<String, Any>) {
        // Both failure kinds reach the view as onGetMeetingRoomFailed, so the view is told on
        // every path, unlike with getMeetingThemes.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getMeetingRoom(map)).subscribe(
                object : HttpObserver<RoomBean>() {
                    override fun onSuccess(t: RoomBean?) {
                        projectView.onGetMeetingRoomSuccess(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onGetMeetingRoomFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onGetMeetingRoomFailed()
                    }
                }
        )
    }

    fun getRoomUser(map: HashMap<String, Any>) {
        // Same three-way handling as getMeetingRoom, with its own room-user callbacks.
        HttpObservable.getObservable(RetrofitHelper.dataManager.getRoomUser(map)).subscribe(
                object : HttpObserver<RoomUserBean>() {
                    override fun onSuccess(t: RoomUserBean?) {
                        projectView.onGetRoomUserSuccess(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onGetRoomUserFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onGetRoomUserFailed()
                    }
                }
        )
    }

    /**
     * Named prepareMeeting, but it reports through onStartMeetingSuccess and onStartMeetingFailed;
     * the view has no prepare-named callback.
     */
    fun prepareMeeting(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.prepareMeeting(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        projectView.onStartMeetingSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onStartMeetingFailed()
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onStartMeetingFailed()
                    }
                }
        )
    }

    /**
     * leaveMeeting and completedMeeting differ only in the service call. Both pass the Activity,
     * report the RewardBean through onGetRewardInfo, and send both failure paths to
     * onGetRewardFailed.
     */
    fun leaveMeeting(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.leaveMeeting(map)).subscribe(
                object : HttpObserver<RewardBean>(activity) {
                    override fun onSuccess(t: RewardBean?) {
                        projectView.onGetRewardInfo(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onGetRewardFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onGetRewardFailed()
                    }
                }
        )
    }

    fun completedMeeting(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.completedMeeting(map)).subscribe(
                object : HttpObserver<RewardBean>(activity) {
                    override fun onSuccess(t: RewardBean?) {
                        projectView.onGetRewardInfo(t)
                    }

                    override fun onFailed() {
                        super.onFailed()
                        projectView.onGetRewardFailed()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        projectView.onGetRewardFailed()
                    }
                }
        )
    }

    /**
     * Single-callback loader like the lists above, so a failed request produces no view call.
     */
    fun getTaskList(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.getTaskList(map)).subscribe(
                object : HttpObserver<BaseListBean<TaskItemBean>>() {
                    override fun onSuccess(t: BaseListBean<TaskItemBean>?) {
                        projectView.onGetTaskListSuccess(t)
                    }
                }
        )
    }

    /**
     * Although it returns a RewardBean, success goes to onCommitStudyInfoSuccess rather than
     * onGetRewardInfo. Failures are left to the base observer with no view call.
     */
    fun commitStudyInfo(map: HashMap<String, Any>, activity: Activity) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.commitStudyInfo(map)).subscribe(
                object : HttpObserver<RewardBean>(activity) {
                    override fun onSuccess(t: RewardBean?) {
                        projectView.onCommitStudyInfoSuccess(t)
                    }
                }
        )
    }

    /**
     * The response body is ignored; onUpdateFinishState carries no data and fires only on success.
     */
    fun updateFinishState(map: HashMap<String, Any>) {
        HttpObservable.getObservable(RetrofitHelper.dataManager.updateFinishState(map)).subscribe(
                object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any?) {
                        projectView.onUpdateFinishState()
                    }
                }
        )
    }
}
