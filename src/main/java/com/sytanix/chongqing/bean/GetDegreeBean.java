package com.sytanix.chongqing.bean;

/**
 * One entry of a GroupInfoList: a unit (UserGroupId, UserGroupName) from GetGroupList, or a grade,
 * nation or party choice (Id, Name) from GetGradeList / GetUserEnumList.
 */
public class GetDegreeBean {
    private int UserGroupId;
    private String UserGroupName;
    private int Id;
    private String Name;

    public GetDegreeBean() {
    }

    public GetDegreeBean(int userGroupId, String userGroupName) {
        UserGroupId = userGroupId;
        UserGroupName = userGroupName;
    }

    public int getUserGroupId() {
        return UserGroupId;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }
}
