/*
 * Carries a wider user record than UserInfo: credit totals and per-period credits, group, grade
 * and degree data, contact and identity details, and a pass flag. Each value sits in a private
 * field with a plain getter and setter. toString() joins every field except the four declared last
 * into one line. TotalUserCount, GroupId, TrainningCredit and PassFlag are primitives, so they
 * read 0, 0, 0.0 and false when never set. All other fields are Strings and read null.
 */
package com.sytanix.chongqing.bean;

public class UserInfoBean {

    private String Result;
    private String TotalCredit;
    private String ScoreRank;
    private String NeedCredit;
    private String NeedRequiredCredit;
    private String RequiredCredit;
    private String ElectiveCredit;
    /**
     * Kept as text, as in UserInfo, so a missing value is null and never false.
     */
    private String IsFirstLogin;
    private String PcCredit;
    private String MobileCredit;
    /**
     * An int here, where UserInfo keeps it as a String. An unset count reads 0, so an unset count
     * cannot be told apart from a real count of zero.
     */
    private int TotalUserCount;
    /**
     * The only fractional field. Every other credit is a String, so this one is the only credit
     * that can take part in arithmetic without parsing, and it defaults to 0.0.
     */
    private double TrainningCredit;
    private String UserAccount;
    private String Roles;
    private String Username;
    /**
     * Grade and GradeName are set separately, and nothing in this class keeps the two in step. The
     * same holds for Degree and DegreeName.
     */
    private String Grade;
    private String GradeName;
    private String UserZW;
    private String Mobile;
    private String Tel;
    private String Email;
    private String PortalName;
    private String GroupName;
    private String DepartmentName;
    /**
     * An int here but a String in UserInfo, and it reads 0 when never set.
     */
    private int GroupId;
    private String Portal;
    private String Birthday;
    private String Sex;
    private String Nation;
    private String Degree;
    private String DegreeName;
    /**
     * Exam credit is text like the other credit fields, unlike TrainningCredit.
     */
    private String ExamCredit;
    private String IdCard;
    private String Party;
    private String Learncount;
    /**
     * Defaults to false, so an object that never had setPassFlag called reports not passed.
     */
    private boolean PassFlag;

    /**
     * MonthCredit, TodayCredit, MonthRequiredCredit and WeChatCredit are left out of toString(),
     * so changes to them never show in its output.
     */
    private String MonthCredit;
    private String TodayCredit;
    private String MonthRequiredCredit;
    private String WeChatCredit;

    public String getWeChatCredit() {
        return WeChatCredit;
    }

    public void setWeChatCredit(String weChatCredit) {
        WeChatCredit = weChatCredit;
    }

    public String getMonthRequiredCredit() {
        return MonthRequiredCredit;
    }

    public void setMonthRequiredCredit(String monthRequiredCredit) {
        MonthRequiredCredit = monthRequiredCredit;
    }

    public String getTodayCredit() {
        return TodayCredit;
    }

    public void setTodayCredit(String todayCredit) {
        TodayCredit = todayCredit;
    }

    public String getMonthCredit() {
        return MonthCredit;
    }

    public void setMonthCredit(String monthCredit) {
        MonthCredit = monthCredit;
    }

    /**
     * Boolean accessor in the isX form, so the getter is isPassFlag rather than getPassFlag.
     */
    public boolean isPassFlag() {
        return PassFlag;
    }

    public void setPassFlag(boolean passFlag) {
        PassFlag = passFlag;
    }

    public String getUsername() {
        return Username;
    }


    public String getExamCredit() {
        return ExamCredit;
    }

    public void setExamCredit(String examCredit) {
        ExamCredit = examCredit;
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

    public String getPortalName() {
        return PortalName;
    }

    public void setPortalName(String portalName) {
        PortalName = portalName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public int getGroupId() {
        return GroupId;
    }

    public void setGroupId(int groupId) {
        GroupId = groupId;
    }

    public String getGrade() {
        return Grade;
    }

    public void setGrade(String grade) {
        Grade = grade;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getUserZW() {
        return UserZW;
    }

    public void setUserZW(String userZW) {
        UserZW = userZW;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getNation() {
        return Nation;
    }

    public void setNation(String nation) {
        Nation = nation;
    }

    public String getDegree() {
        return Degree;
    }

    public void setDegree(String degree) {
        Degree = degree;
    }

    public String getDegreeName() {
        return DegreeName;
    }

    public void setDegreeName(String degreeName) {
        DegreeName = degreeName;
    }

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public String getParty() {
        return Party;
    }

    public void setParty(String party) {
        Party = party;
    }

    public String getTotalCredit() {
        return TotalCredit;
    }

    public void setTotalCredit(String totalCredit) {
        TotalCredit = totalCredit;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        Result = result;
    }

    public String getLearncount() {
        return Learncount;
    }

    public void setLearncount(String learncount) {
        Learncount = learncount;
    }

    public String getScoreRank() {
        return ScoreRank;
    }

    public void setScoreRank(String scoreRank) {
        ScoreRank = scoreRank;
    }

    public String getNeedCredit() {
        return NeedCredit;
    }

    public void setNeedCredit(String needCredit) {
        NeedCredit = needCredit;
    }

    public String getNeedRequiredCredit() {
        return NeedRequiredCredit;
    }

    public void setNeedRequiredCredit(String needRequiredCredit) {
        NeedRequiredCredit = needRequiredCredit;
    }

    public String getRequiredCredit() {
        return RequiredCredit;
    }

    public void setRequiredCredit(String requiredCredit) {
        RequiredCredit = requiredCredit;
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

    public String getPcCredit() {
        return PcCredit;
    }

    public void setPcCredit(String pcCredit) {
        PcCredit = pcCredit;
    }

    public String getMobileCredit() {
        return MobileCredit;
    }

    public void setMobileCredit(String mobileCredit) {
        MobileCredit = mobileCredit;
    }

    /**
     * Returns 0 when the count was never set, so an unset count cannot be told apart from a real
     * zero.
     */
    public int getTotalUserCount() {
        return TotalUserCount;
    }

    public void setTotalUserCount(int totalUserCount) {
        TotalUserCount = totalUserCount;
    }

    /**
     * Returns the raw double. A caller that needs text formats it itself, since the String credit
     * fields carry whatever text they were given.
     */
    public double getTrainningCredit() {
        return TrainningCredit;
    }

    public void setTrainningCredit(double trainningCredit) {
        TrainningCredit = trainningCredit;
    }

    @Override
    public String toString() {
        // String fields print in single quotes and numbers and booleans print bare. For example,
        // with Username unset, GroupId 12 and TrainningCredit 2.5, the output holds
        // Username='null', GroupId=12 and TrainningCredit=2.5. An unset double prints 0.0. IdCard,
        // Mobile, Tel and Email print as stored, wherever the string goes.
        return "UserInfoBean{" +
                "Username='" + Username + '\'' +
                ", UserAccount='" + UserAccount + '\'' +
                ", Roles='" + Roles + '\'' +
                ", Portal='" + Portal + '\'' +
                ", PortalName='" + PortalName + '\'' +
                ", GroupName='" + GroupName + '\'' +
                ", GroupId=" + GroupId +
                ", Grade='" + Grade + '\'' +
                ", GradeName='" + GradeName + '\'' +
                ", UserZW='" + UserZW + '\'' +
                ", Mobile='" + Mobile + '\'' +
                ", Tel='" + Tel + '\'' +
                ", Email='" + Email + '\'' +
                ", DepartmentName='" + DepartmentName + '\'' +
                ", Birthday='" + Birthday + '\'' +
                ", Sex='" + Sex + '\'' +
                ", Nation='" + Nation + '\'' +
                ", Degree='" + Degree + '\'' +
                ", DegreeName='" + DegreeName + '\'' +
                ", ExamCredit='" + ExamCredit + '\'' +
                ", IdCard='" + IdCard + '\'' +
                ", Party='" + Party + '\'' +
                ", TotalCredit='" + TotalCredit + '\'' +
                ", Result='" + Result + '\'' +
                ", Learncount='" + Learncount + '\'' +
                ", ScoreRank='" + ScoreRank + '\'' +
                ", NeedCredit='" + NeedCredit + '\'' +
                ", NeedRequiredCredit='" + NeedRequiredCredit + '\'' +
                ", RequiredCredit='" + RequiredCredit + '\'' +
                ", ElectiveCredit='" + ElectiveCredit + '\'' +
                ", IsFirstLogin='" + IsFirstLogin + '\'' +
                ", PcCredit='" + PcCredit + '\'' +
                ", MobileCredit='" + MobileCredit + '\'' +
                ", TotalUserCount=" + TotalUserCount +
                ", TrainningCredit=" + TrainningCredit +
                ", PassFlag=" + PassFlag +
                '}';
    }
}
