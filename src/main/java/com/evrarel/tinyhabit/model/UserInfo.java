/*
 * Carries the user's profile in two forms: a greenDAO row through UserInfoDao, which uses the
 * 9-argument constructor and the setters, and a string-keyed map for the cloud. userId is the key
 * in both. Unlike CardInfo, it is not Parcelable and has no copy helpers.
 */
package com.evrarel.tinyhabit.model;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user. Stored by greenDAO in table USER_INFO (see UserInfoDao, written by hand the
 * way greenDAO 3.2.2's generator writes it) and in the cloud as the map from getMap().
 * medalInfo is the user's medals as JSON.
 */
@Entity
public class UserInfo {

    /**
     * userId is the String primary key and is never generated from the SQLite row id, so it must
     * be set before an insert.
     */
    @Id
    private String userId;
    private String displayName;
    private String phoneNumber;
    private String photoUrl;
    private String email;
    /**
     * loginType is a primitive int stored NOT NULL, so it is 0 when never set.
     */
    private int loginType;
    private long createTime;
    private long updateTime;
    private String medalInfo;

    /**
     * Argument order follows the USER_INFO column order, and UserInfoDao.readEntity passes cursor
     * columns positionally. With five adjacent String parameters, a swap still compiles but mixes
     * the fields.
     */
    public UserInfo(String userId, String displayName, String phoneNumber, String photoUrl,
            String email, int loginType, long createTime, long updateTime, String medalInfo) {
        this.userId = userId;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.photoUrl = photoUrl;
        this.email = email;
        this.loginType = loginType;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.medalInfo = medalInfo;
    }

    /**
     * Leaves strings null and numbers 0 until setters fill them.
     */
    public UserInfo() {
    }

    /** The cloud user document: the keys CloudUserRepository reads back. */
    public Map<String, Object> getMap() {
        // Some cloud keys differ from the field names: displayName goes out as "name", photoUrl as
        // "photo" and phoneNumber as "phone". Null fields are kept as null entries, and loginType,
        // createTime and updateTime are boxed as Integer and Long.
        Map<String, Object> map = new HashMap<>();
        map.put("name", displayName);
        map.put("email", email);
        map.put("userId", userId);
        map.put("photo", photoUrl);
        map.put("phone", phoneNumber);
        map.put("medalInfo", medalInfo);
        map.put("loginType", loginType);
        map.put("createTime", createTime);
        map.put("updateTime", updateTime);
        return map;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getMedalInfo() {
        return this.medalInfo;
    }

    public void setMedalInfo(String medalInfo) {
        this.medalInfo = medalInfo;
    }
}
