/*
 * Holds one set of user profile and credit figures as plain private fields with a getter and
 * setter each, and has no other logic. Every value except IsFaceRegister is a String, so credits,
 * ranks and counts are kept and returned as text. Any caller that needs arithmetic or comparison
 * must parse them. A field that is never set stays null, and the one boolean stays false.
 */
package com.sytanix.chongqing.bean;

public class UserInfo {


    /**
     * NeedCredit : 要求学分
     * NeedRequiredCredit : 要求必修学分
     * RequiredCredit : 必修学分
     * ElectiveCredit : 选修学分
     * PcCredit : pc端页面浏览产生学分
     * MobileCredit : 手机端页面浏览产生学分
     */

    private String Result;
    /**
     * Same name and type as the TotalCredit field in User, so a value can be handed to
     * User.setTotalCredit without any conversion.
     */
    private String TotalCredit;
    /**
     * The ranking is kept as text, so no ordering or range is checked here, and it has the same
     * type as ScoreRank in User.
     */
    private String ScoreRank;
    private String NeedCredit;
    private String NeedRequiredCredit;
    private String RequiredCredit;
    private String ElectiveCredit;
    /**
     * A String rather than a boolean, so callers compare text, and an unset value is null rather
     * than false.
     */
    private String IsFirstLogin;
    /**
     * This is the only primitive field, so it reads false when never set, while every String field
     * reads null.
     */
    private boolean IsFaceRegister;
    private String PcCredit;
    private String MobileCredit;
    /**
     * This count is text here, but UserInfoBean declares a field of the same name as int, so code
     * that moves it between the two classes must parse it.
     */
    private String TotalUserCount;
    private String PortalName;
    private String GroupName;
    /**
     * A String here but an int in UserInfoBean, and the same parsing applies when values move
     * between them.
     */
    private String GroupId;
    private String DegreeName;
    private String Portal;
    private String UserZW;
    private String Sex;
    private String UserAccount;
    /**
     * Same type as roles in User, which User.reset() sets back to null.
     */
    private String Roles;
    /**
     * Spelled Username, so the accessors are getUsername and setUsername, while User uses userName
     * and getUserName.
     */
    private String Username;
    private String Birthday;
    private String Mobile;
    private String Tel;
    private String GradeName;

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        UserAccount = userAccount;
    }

    public String getRoles() {
        return Roles;
    }

    public void setRoles(String roles) {
        Roles = roles;
    }

    public String getPortal() {
        return Portal;
    }

    public void setPortal(String portal) {
        Portal = portal;
    }

    public String getTotalUserCount() {
        return TotalUserCount;
    }

    public void setTotalUserCount(String totalUserCount) {
        TotalUserCount = totalUserCount;
    }

    public String getMobileCredit() {
        return MobileCredit;
    }

    public void setMobileCredit(String mobileCredit) {
        MobileCredit = mobileCredit;
    }

    public String getPcCredit() {
        return PcCredit;
    }

    public void setPcCredit(String pcCredit) {
        PcCredit = pcCredit;
    }

    public String getElectiveCredit() {
        return ElectiveCredit;
    }

    public void setElectiveCredit(String electiveCredit) {
        ElectiveCredit = electiveCredit;
    }

    public String getIsFirstLogin() {
        return IsFirstLogin;
    }

    public void setIsFirstLogin(String isFirstLogin) {
        IsFirstLogin = isFirstLogin;
    }

    public String getRequiredCredit() {
        return RequiredCredit;
    }

    public void setRequiredCredit(String requiredCredit) {
        RequiredCredit = requiredCredit;
    }

    public String getNeedRequiredCredit() {
        return NeedRequiredCredit;
    }

    public void setNeedRequiredCredit(String needRequiredCredit) {
        NeedRequiredCredit = needRequiredCredit;
    }

    public String getNeedCredit() {
        return NeedCredit;
    }

    public void setNeedCredit(String needCredit) {
        NeedCredit = needCredit;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    public String getDegreeName() {
        return DegreeName;
    }

    public void setDegreeName(String degreeName) {
        DegreeName = degreeName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getUserZW() {
        return UserZW;
    }

    public void setUserZW(String userZW) {
        UserZW = userZW;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getPortalName() {
        return PortalName;
    }

    public void setPortalName(String portalName) {
        PortalName = portalName;
    }

    /**
     * The boolean accessors drop the Is prefix of the field, so isFaceRegister() returns
     * IsFaceRegister and setFaceRegister writes it.
     */
    public boolean isFaceRegister() {
        return IsFaceRegister;
    }

    public void setFaceRegister(boolean faceRegister) {
        IsFaceRegister = faceRegister;
    }
}
