/*
 * Holds the endpoint addresses the app calls, built by string concatenation from one server root
 * so that changing the root moves every derived address together. Most entries end in '?' so
 * callers can append a query string directly. Two end in '?id=' and take an id, and the prefix
 * constants end in '/' and take a method name. Entries are grouped by API area (mobile, common,
 * APPUserInfo, APPZWYSso, APPNetBook), and the last three fields are mutable statics rather than
 * constants.
 */
package com.sytanix.chongqing;

/**
 * All final fields are compile-time String constants, so code in other classes embeds their values
 * when compiled and must be rebuilt after URLHEAD or any path changes.
 */
public class UrlConfigs {
//	服务器根地址  

    public static final String URLHEAD = "https://training.example";


    /**
     * Uses its own host rather than URLHEAD, so moving the training server does not move the
     * update file.
     */
    public static final String UPDATEURL = "https://update.example/update/chongqingnew/androidupdate_new.ini";
    //常量数据
    public static final String COMMON = UrlConfigs.URLHEAD + "/api/common/";
    /**
     * Built on COMMON rather than directly on URLHEAD, so it resolves to URLHEAD +
     * "/api/common/GetUserEnumList?".
     */
    public static final String GetUserEnumList = UrlConfigs.COMMON + "GetUserEnumList?";
    //	1.	获取年级信息列表---
    public static final String GET_GRADLE_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetGradeList";
    //	5.	获取图书信息列表 ----
    public static final String GET_BOOK_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetBookInfoList?";
    //	7.	获取图书章节信息列表 ----
    public static final String GET_BOOK_CHAPTER = UrlConfigs.URLHEAD + "/api/mobile/GetBookChapterInfoList?";
    //同步用户数据 ---------
    public static final String SYNCUSERSTUDYDATA = UrlConfigs.URLHEAD + "/api/mobile/SyncUserStudyData?";
    //APP端个人考试列表 --------
    public static final String GET_EXAM_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetExamList?";

    //手机短信验证
    public static final String GET_SMS_CODE = UrlConfigs.URLHEAD + "/api/mobile/SendMsg?";
    //	提交问卷调查结果----
    public static final String UPDATE_USER_EXAM = UrlConfigs.URLHEAD + "/api/mobile/InsertQuestionNaireResults?";
    //	获取考试----
    public static final String GET_EXAM = UrlConfigs.URLHEAD + "/api/mobile/GetExam?";
    //	读取用户课程信息----
    public static final String GET_USERCOURSEINFO_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetUserCourseInfoList?";
    //	获取通知公告列表
    public static final String GET_NOTICE_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetNoticeInfoList?";
    //	步骤1、读取用户当前等级列表-----
    public static final String GET_RANKINFO_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetRankInfoList?";
    //步骤2、读取用户当前学习的专题列表 ------
    public static final String GET_CHANNELINFO_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetChannelInfoList?";
    //上传用户使用记录 ------
    public static final String UploadTimeNode = UrlConfigs.URLHEAD + "/api/mobile/UploadTimeNode?";
    //后台用户登录  ----
    public static final String LOGIN = UrlConfigs.URLHEAD + "/api/mobile/ValidateUser";

    // 注册接口
    public static final String REGISTER = UrlConfigs.URLHEAD + "/api/mobile/Register";

    // 获取用户信息 --------
    public static final String GetUserInfo = UrlConfigs.URLHEAD + "/api/mobile/GetUserInfo?";
    // 设置用户密码 -------
    public static final String SetUserPassword = UrlConfigs.URLHEAD + "/api/mobile/SetUserPassword?";
    // 获取文章列表 -------
    public static final String GET_ARTICLE_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetArticleInfoList?";

    // 获取文章详情-------
    public static final String GET_ARTICLEDETAIL = UrlConfigs.URLHEAD + "/api/mobile/GetArticleDetail?id=";

    // 获取通知公告详情 ----------
    public static final String Get_NoticeInfoContent = UrlConfigs.URLHEAD + "/api/mobile/GetNoticeInfoContent?id=";

    // 获取班级数据
    public static final String GET_TRAIN_CLASS = UrlConfigs.URLHEAD + "/api/mobile/GetTrainingClass?";

    // 获取培训类型列表
    public static final String TRAIN_TYPE_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetTrainingTypeList?";

    // 培训签到----
    public static final String TRAIN_SIGN_IN = UrlConfigs.URLHEAD + "/api/mobile/TrainingSignIn?";

    // 培训签退-----
    public static final String TRAIN_SIGN_OUT = UrlConfigs.URLHEAD + "/api/mobile/TrainingSignOut?";

    // 上传视频签到签退信息
    public static final String UPDATE_TRAINING_STUDENTUP = UrlConfigs.URLHEAD + "/api/mobile/UpdateTrainingStudentup?";

    // 上传视频签到签退信息
    public static final String UPDATE_TRAINING_STUDENTDOWN = UrlConfigs.URLHEAD + "/api/mobile/UpdateTrainingStudentdown?";

    // 获取培训签到列表
    public static final String GET_PX_SIGN_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetClassUserSignList?";

    // 获取推荐课程
    public static final String Intelligence = UrlConfigs.URLHEAD + "/api/mobile/RecommendCourse?";

    // 每周课程
    public static final String WeekCourse = UrlConfigs.URLHEAD + "/api/mobile/WeekCourse?";

    //最新课程 -----
    public static final String LatestCourse = UrlConfigs.URLHEAD + "/api/mobile/LatestCourse?";

    // 课程收藏
    public static final String UpdateUserCourse = UrlConfigs.URLHEAD + "/api/mobile/UpdateUserCourse?";

    // 获取历史学习列表
    public static final String GET_HISTORY_COURSE = UrlConfigs.URLHEAD + "/api/mobile/GetHistoryCourse?";

    public static final String CheckUserIsExit = UrlConfigs.URLHEAD + "/api/mobile/CheckUserIsExit?";

    // 获取我的学习列表
    public static final String GET_MY_COURSE = UrlConfigs.URLHEAD + "/api/mobile/getusercourseinfolist?";

    // 获取用户考试成绩
    public static final String GET_USER_SKILL = UrlConfigs.URLHEAD + "/api/mobile/GetUserSkill?";

    // 获取课程列表
    public static final String GET_COURSEINFO_LIST = UrlConfigs.URLHEAD + "/api/mobile/GetCourseInfoList?";

    //上传拍照的数据
    public static final String FACE_REGISTER = UrlConfigs.URLHEAD + "/api/mobile/FACE_REGISTER?";
    //判断用户是否拍照
    public static final String IS_FACE_REGISTER = UrlConfigs.URLHEAD + "/api/mobile/IsFaceRegister?";

    public static final String LOGIN_BY_FACE = UrlConfigs.URLHEAD + "/api/mobile/LOGIN_BY_FACE?";

    /**
     * Evaluates to the same text as the URLHEAD + "/api/mobile/" prefix spelled out in the entries
     * above, so editing it changes only the entries below that reference it.
     */
    public static final String DEFAULTPREFIX = UrlConfigs.URLHEAD + "/api/mobile/";

    /**
     * Built on DEFAULTPREFIX, so this resolves to URLHEAD + "/api/mobile/CheckLoginStatus?";
     * UpdateUserInfo below is built the same way.
     */
    public static final String CheckLoginStatus = DEFAULTPREFIX + "CheckLoginStatus?";

    public static final String LoginOut = DEFAULTPREFIX + "LoginOut?";

    /**
     * LoginOut and LOGIN_OUT hold identical values, so either name reaches the same endpoint and
     * both must be edited together.
     */
    public static final String LOGIN_OUT = DEFAULTPREFIX + "LoginOut?";

    /**
     * Single sign-on entries sit under /api/APPZWYSso/, the same prefix that ChinaInternet holds
     * further down.
     */
    public static final String CanLogin = UrlConfigs.URLHEAD + "/api/APPZWYSso/CanLogin?";

    public static final String SsoLogin = UrlConfigs.URLHEAD + "/api/APPZWYSso/SsoLogin?";

    public static final String UpdateUserInfo = DEFAULTPREFIX + "UpdateUserInfo?";

    // 获取课程详情
    public static final String GetCourseDetail = UrlConfigs.URLHEAD + "/api/mobile/GetCourseDetail?";

    //获取考试类型
    public static final String GET_EXAM_TYPE = UrlConfigs.URLHEAD + "/api/mobile/GetExamType?";


    //全部级别的
    public static final String GetGradeList = UrlConfigs.URLHEAD + "/api/mobile/GetGradeList?";

    //全部党派
    public static final String GetGroupList = UrlConfigs.URLHEAD + "/api/mobile/GetGroupList?";

    //岗位级别
    public static final String GetDegreeList = UrlConfigs.URLHEAD + "/api/mobile/GetDegreeList?";
    //修改手机号码
    public static final String UpdateMobile = UrlConfigs.URLHEAD + "/api/mobile/UpdateMobile?";

    //获取通知列表
    public static final String GetMessageCenter = UrlConfigs.URLHEAD + "/api/mobile/GetMessageCenter?";

    //获取通知未读数量
    public static final String GetMessageUnreadCount = UrlConfigs.URLHEAD + "/api/mobile/GetMessageUnreadCount?";


    //**************文章评论接口*****************
    /**
     * 新增文章、课程、试卷评论
     */
    public static final String CommentType = UrlConfigs.URLHEAD + "/api/mobile/CommentType?";


    /**
     * 获取文章分类
     */
    public static final String Get_ArticleChannelInfo_List = UrlConfigs.URLHEAD + "/api/mobile/GetArticleChannelInfoList?";

    /**
     * 更改密码   改邮箱    检查用户账号  检查用户电话  获取短信验证码
     */
    public static final String ChangePwd = UrlConfigs.URLHEAD + "/api/APPUserInfo/ChangePwd?";
    /**
     * These use the /api/APPUserInfo/ segment that PassTPREFIX also holds, but they write it out
     * literally, so editing PassTPREFIX does not change them.
     */
    public static final String ChangeEmail = UrlConfigs.URLHEAD + "/api/APPUserInfo/ChangeEmail?";
    public static final String CheckUserAccount = UrlConfigs.URLHEAD + "/api/APPUserInfo/CheckUserAccount?";
    public static final String CheckUserPhone = UrlConfigs.URLHEAD + "/api/APPUserInfo/CheckUserPhone?";

    /**
     * 通知 消息  课程留言
     */


    public static final String SendMsg = UrlConfigs.URLHEAD + "/api/APPUserInfo/SendMsg?";
    /**
     * AddMessage is under /api/mobile/, while SendMsg just above is under /api/APPUserInfo/, a
     * different endpoint from GET_SMS_CODE's /api/mobile/SendMsg.
     */
    public static final String AddMessage = UrlConfigs.URLHEAD + "/api/mobile/AddMessage?";

    /**
     * Uses the mobile prefix with a lower-case action name, as GET_MY_COURSE does; GET_MY_COURSE's
     * path matches GET_USERCOURSEINFO_LIST's except for letter case.
     */
    public static final String GET_LINK = UrlConfigs.URLHEAD + "/api/mobile/getlink?";

    /**
     * 获取讨论列表
     */
    public static final String DISCUSS_LIST = UrlConfigs.URLHEAD + "/api/mobile/DiscussList?";
    /**
     * 增加讨论
     */
    public static final String ADD_DISCUSS = UrlConfigs.URLHEAD + "/api/mobile/AddDiscuss?";
    /**
     * Has no trailing '?', unlike GetQuestionNaireQuestions on the next line, so any query string
     * appended to it must supply its own '?'.
     */
    public static final String GetQuestionNaires = UrlConfigs.URLHEAD + "/api/mobile/GetQuestionNaires";
    public static final String GetQuestionNaireQuestions = UrlConfigs.URLHEAD + "/api/mobile/GetQuestionNaireQuestions?";

    /**
     * The three course-comment entries share one path prefix and differ only in the action name;
     * each expects query parameters after the '?'.
     */
    public static final String getCourseCommentList = UrlConfigs.URLHEAD + "/api/mobile/getCourseCommentList?";
    public static final String AddCourseComment = UrlConfigs.URLHEAD + "/api/mobile/AddCourseComment?";
    public static final String DelCourseComment = UrlConfigs.URLHEAD + "/api/mobile/DelCourseComment?";

    //获取掌中云信息
    public static final String ChinaInternet = UrlConfigs.URLHEAD + "/api/APPZWYSso/";

    /**
     * Prefix for the points and gift entries below, which are built from it with no trailing '?',
     * so any query string added to them must supply its own '?'.
     */
    public static final String BookTPREFIX = UrlConfigs.URLHEAD + "/api/APPNetBook/";
    //获取积分记录
    public static final String GetAwardUserMonthList = BookTPREFIX + "GetAwardUserMonthList";

    //获取礼品主题
    public static final String GetGiftInfoList = BookTPREFIX + "GetGiftInfoList";

    //检查用户是否领取过礼品
    public static final String CheckUserGift = BookTPREFIX + "CheckUserGift";

    //检查奖励
    public static final String CheckAward = BookTPREFIX + "CheckAward";

    //更新用户检查的状态
    public static final String UpdateCheckStatus = BookTPREFIX + "UpdateCheckStatus";

    //用户配送地址查询
    public static final String GetUserAddress = BookTPREFIX + "GetUserAddress";

    //更新地址
    public static final String UpdateUserAddress = BookTPREFIX + "UpdateUserAddress";

    //用户相关
    public static final String PassTPREFIX = UrlConfigs.URLHEAD + "/api/APPUserInfo/";

    public static final String PORTAL = "1";

    /**
     * These three are non-final statics initialised to "0", so any code can overwrite them and
     * every reader in the process sees the latest value; unlike the fields above, they are not
     * addresses.
     */
    public static String phoneNumber = "0";
    public static String Name = "0";
    public static String accunton = "0";

}
