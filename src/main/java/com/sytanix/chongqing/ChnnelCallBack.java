package com.sytanix.chongqing;

import com.sytanix.chongqing.bean.CourseChannelBean;
import com.sytanix.chongqing.bean.CourseInfo;
import com.sytanix.chongqing.bean.UserInfoBean;

import java.util.List;

/** The callbacks through which the presenters hand their answers back to the screens. */
public interface ChnnelCallBack {

    /** UserInfoPresenter.GetUserInfo: the user's profile, or null when it could not be had. */
    interface UserInfoInterface {
        void responseUserInfo(UserInfoBean userInfoBean);
    }

    /** InformationPresenter.getInformationChannelList: the article channels. */
    interface InformationCallBack {
        void responseInformationChannelList(List<com.sytanix.chongqing.bean.InformaticaChannelBean> list);
    }

    /** CoursePresenter: the channels, a page of a channel's courses, one course's detail. */
    interface CourseCallBack {
        void responseCourseChannelList(List<CourseChannelBean> list);

        void responseCourseInfoList(List<CourseInfo> list);

        void onCourseDetail(CourseInfo courseInfo);
    }

    /** PlayVideoPresenter.GetCourseDetail: the detail of one course. */
    interface CourseDetailCallBack {
        void onCourseDetail(CourseInfo courseInfo);
    }

    /** VideoControlView: the video has played to its end. */
    interface VideoCompelteInterface {
        void VideoCompelteListener();
    }
}
