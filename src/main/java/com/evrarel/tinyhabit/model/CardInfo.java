/*
 * Holds one habit card's fields and moves them three ways: as a Parcel between Android components,
 * as a greenDAO row through CardInfoDao's getters, setters and 12-argument constructor, and as a
 * string-keyed map for the cloud. The no-argument constructor plus copyTo gives copy(). The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. uuid is the primary key
 * of both the table and the cloud map, so copies keep the same identity.
 */
package com.evrarel.tinyhabit.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.util.HashMap;
import java.util.Map;

/**
 * One habit card. Stored by greenDAO in table CARD_INFO (see CardInfoDao, written by hand the way
 * greenDAO 3.2.2's generator writes it, since the generator is not run in this build) and sent
 * to the cloud as the map from getMap(). punchDayList is a JSON array of the punched dates.
 */
@Entity
public class CardInfo implements Parcelable {

    /**
     * uuid is the String primary key. CardInfoDao's hasKey treats a null uuid as no key, and
     * updateKeyAfterInsert never derives one from the row id, so a uuid must be set before
     * inserting.
     */
    @Id
    private String uuid;
    private String userID;
    /**
     * createTime and updateTime are primitive longs, so they default to 0 rather than null and map
     * to NOT NULL columns.
     */
    private long createTime;
    private long updateTime;
    private String cardName;
    private int cardColorIndex;
    private int cardIconIndex;
    private int totalCount;
    private int continueCount;
    private String lastPunchDate;
    private String punchDayList;
    /**
     * deleteFlag is held as 0 or 1 in DELETE_FLAG, as one byte in a Parcel, and under the key
     * "delete" in getMap.
     */
    private boolean deleteFlag;

    /**
     * Argument order matches column order 0 to 11. CardInfoDao.readEntity calls this positionally,
     * so reordering parameters or columns silently shifts values between fields of the same type.
     */
    public CardInfo(String uuid, String userID, long createTime, long updateTime, String cardName,
            int cardColorIndex, int cardIconIndex, int totalCount, int continueCount,
            String lastPunchDate, String punchDayList, boolean deleteFlag) {
        this.uuid = uuid;
        this.userID = userID;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.cardName = cardName;
        this.cardColorIndex = cardColorIndex;
        this.cardIconIndex = cardIconIndex;
        this.totalCount = totalCount;
        this.continueCount = continueCount;
        this.lastPunchDate = lastPunchDate;
        this.punchDayList = punchDayList;
        this.deleteFlag = deleteFlag;
    }

    /**
     * Leaves strings null and numbers 0; copy() starts from this.
     */
    public CardInfo() {
    }

    /**
     * Reads the same types in the same order writeToParcel wrote them. A new field must go in at
     * the same place in both, or every later field reads shifted bytes.
     */
    protected CardInfo(Parcel in) {
        uuid = in.readString();
        userID = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        cardName = in.readString();
        cardColorIndex = in.readInt();
        cardIconIndex = in.readInt();
        totalCount = in.readInt();
        continueCount = in.readInt();
        lastPunchDate = in.readString();
        punchDayList = in.readString();
        // A boolean travels as a byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        deleteFlag = in.readByte() != 0;
    }

    public static final Creator<CardInfo> CREATOR = new Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel in) {
            return new CardInfo(in);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(userID);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeString(cardName);
        dest.writeInt(cardColorIndex);
        dest.writeInt(cardIconIndex);
        dest.writeInt(totalCount);
        dest.writeInt(continueCount);
        dest.writeString(lastPunchDate);
        dest.writeString(punchDayList);
        dest.writeByte((byte) (deleteFlag ? 1 : 0));
    }

    /** A new card holding the same values, uuid included. */
    public CardInfo copy() {
        CardInfo other = new CardInfo();
        copyTo(other);
        return other;
    }

    /** Overwrites every field of other, uuid included, with this card's values. */
    public void copyTo(CardInfo other) {
        // A field-by-field copy. Strings are immutable, so sharing their references still leaves
        // the two cards independent.
        other.uuid = uuid;
        other.userID = userID;
        other.createTime = createTime;
        other.updateTime = updateTime;
        other.cardName = cardName;
        other.cardColorIndex = cardColorIndex;
        other.cardIconIndex = cardIconIndex;
        other.totalCount = totalCount;
        other.continueCount = continueCount;
        other.lastPunchDate = lastPunchDate;
        other.punchDayList = punchDayList;
        other.deleteFlag = deleteFlag;
    }

    /** The cloud document: the keys CardRemoteDao.mapToCard reads back. */
    public Map<String, Object> getMap() {
        // Some keys differ from the field names: userID goes out as "userId", cardIconIndex as
        // "cardIconID" and deleteFlag as "delete". Renaming a field changes nothing here, but
        // changing a key breaks reading the document back. Numbers and the flag are boxed as Long,
        // Integer and Boolean, and null strings stay as null entries.
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("userId", userID);
        map.put("createTime", createTime);
        map.put("updateTime", updateTime);
        map.put("cardName", cardName);
        map.put("cardColorIndex", cardColorIndex);
        map.put("cardIconID", cardIconIndex);
        map.put("totalCount", totalCount);
        map.put("continueCount", continueCount);
        map.put("lastPunchDate", lastPunchDate);
        map.put("punchDayList", punchDayList);
        map.put("delete", deleteFlag);
        return map;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserID() {
        return this.userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getCardName() {
        return this.cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public int getCardColorIndex() {
        return this.cardColorIndex;
    }

    public void setCardColorIndex(int cardColorIndex) {
        this.cardColorIndex = cardColorIndex;
    }

    public int getCardIconIndex() {
        return this.cardIconIndex;
    }

    public void setCardIconIndex(int cardIconIndex) {
        this.cardIconIndex = cardIconIndex;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getContinueCount() {
        return this.continueCount;
    }

    public void setContinueCount(int continueCount) {
        this.continueCount = continueCount;
    }

    public String getLastPunchDate() {
        return this.lastPunchDate;
    }

    public void setLastPunchDate(String lastPunchDate) {
        this.lastPunchDate = lastPunchDate;
    }

    public String getPunchDayList() {
        return this.punchDayList;
    }

    public void setPunchDayList(String punchDayList) {
        this.punchDayList = punchDayList;
    }

    public boolean getDeleteFlag() {
        return this.deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
}
