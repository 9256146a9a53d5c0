/*
 * Receives the outcomes of ProjectPresenter's requests, with one callback per success or failure
 * kind. Every method has an empty default body, so an implementing screen overrides only the
 * callbacks for the requests it makes, and the rest do nothing. Data callbacks receive nullable
 * values passed straight through from the presenter.
 */
package com.drarivia.bdstudio.presenter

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

interface ProjectView {
    fun onGetPeakListSuccess(listData: BaseListBean<PeakBean>?) {}

    fun onGetLevelListSuccess(listData: BaseListBean<LevelBean>?) {}

    fun onGetVideoListSuccess(listData: BaseListBean<VideoBean>?) {}

    fun onGetIReadListSuccess(listData: BaseListBean<IReadBean>?) {}

    fun onGetIExploreListSuccess(listData: BaseListBean<IExploreBean>?) {}

    /**
     * Called by both addQuestion and uploadMyWork, as is onAddQuestionOrWorkFailed.
     */
    fun onAddQuestionOrWorkSuccess() {}

    fun onAddQuestionOrWorkFailed() {}

    fun onGetQuestionListSuccess(listData: BaseListBean<QuestionBean>?) {}

    fun onAddAnswerFailed() {}

    /**
     * Shared by addAnswer, leaveMeeting and completedMeeting. Their failures go to
     * onAddAnswerFailed or onGetRewardFailed respectively.
     */
    fun onGetRewardInfo(rewardBean: RewardBean?) {}

    fun onPushQuestionSuccess() {}

    fun onPushQuestionFailed() {}

    fun onGetAnswerListSuccess(listData: BaseListBean<AnswerBean>?) {}

    fun onGetMyWorksListSuccess(listData: BaseListBean<WorksShowBean>?) {}

    fun publishWorksSuccess() {}

    fun publishWorksFailed() {}

    fun onGetWorksShowListSuccess(listData: BaseListBean<WorksShowBean>?) {}


       /* 公益访---------------------------------------*/

    fun onGetMeetingThemesSuccess(data: MeetingThemeBean?) {}

    fun onGetMeetingRoomSuccess(data: RoomBean?) {}

    fun onGetMeetingRoomFailed() {}

    fun onGetRoomUserSuccess(data: RoomUserBean?) {}

    fun onGetRoomUserFailed() {}

    /**
     * Fired by prepareMeeting; there is no callback named after it.
     */
    fun onStartMeetingSuccess() {}

    fun onStartMeetingFailed() {}

    fun onGetRewardFailed() {}

    fun onGetTaskListSuccess(listData: BaseListBean<TaskItemBean>?) {}

    /**
     * Gets the RewardBean from commitStudyInfo, which does not use onGetRewardInfo.
     */
    fun onCommitStudyInfoSuccess(rewardBean: RewardBean?) {}

    fun onUpdateFinishState() {}
}
