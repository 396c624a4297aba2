/*
 * Maps UserInfo to and from the USER_INFO table for greenDAO's AbstractDao, in the same shape as
 * CardInfoDao. Each Properties ordinal is the column order in createTable, the cursor offset in
 * readEntity, and one less than the bind index in bindValues, so changing a column means editing
 * every one of these places. The key is userId, which the entity supplies.
 */
package com.evrarel.tinyhabit.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

// Written by hand in the form greenDAO 3.2.2's generator gives it (the greenDAO Gradle plugin is
// not run in this build). Keep in step with the entity's fields.
/** 
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only UserId has the primary-key flag. The other four Strings map to nullable TEXT
         * columns, and the int and the longs map to NOT NULL INTEGER columns.
         */
        public final static Property UserId = new Property(0, String.class, "userId", true, "USER_ID");
        public final static Property DisplayName = new Property(1, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property PhoneNumber = new Property(2, String.class, "phoneNumber", false, "PHONE_NUMBER");
        public final static Property PhotoUrl = new Property(3, String.class, "photoUrl", false, "PHOTO_URL");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property LoginType = new Property(5, int.class, "loginType", false, "LOGIN_TYPE");
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property MedalInfo = new Property(8, String.class, "medalInfo", false, "MEDAL_INFO");
    }


    /**
     * Built by DaoSession with a config cloned for that session.
     */
    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, a repeat call fails on the existing table.
        // DaoMaster.createAllTables passes its flag through unchanged.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MEDAL_INFO holds the medal JSON as plain TEXT, and SQLite does not check its form.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"USER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "\"DISPLAY_NAME\" TEXT," + // 1: displayName
                "\"PHONE_NUMBER\" TEXT," + // 2: phoneNumber
                "\"PHOTO_URL\" TEXT," + // 3: photoUrl
                "\"EMAIL\" TEXT," + // 4: email
                "\"LOGIN_TYPE\" INTEGER NOT NULL ," + // 5: loginType
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 6: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 7: updateTime
                "\"MEDAL_INFO\" TEXT);"); // 8: medalInfo
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing first makes every skipped null String NULL, instead of a value left over from
        // the last entity bound on this reused statement.
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            // A null userId stays unbound, and the NOT NULL primary key then rejects the row.
            stmt.bindString(1, userId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(4, photoUrl);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        // Primitive columns always bind; index 6 is ordinal 5 plus one.
        stmt.bindLong(6, entity.getLoginType());
 
        stmt.bindLong(7, entity.getCreateTime());
 
        stmt.bindLong(8, entity.getUpdateTime());
 
        // medalInfo is the last column, at index 9. With no boolean field, there is no 0/1
        // conversion here.
        String medalInfo = entity.getMedalInfo();
        if (medalInfo != null) {
            stmt.bindString(9, medalInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(1, userId);
        }
 
        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(2, displayName);
        }
 
        String phoneNumber = entity.getPhoneNumber();
        if (phoneNumber != null) {
            stmt.bindString(3, phoneNumber);
        }
 
        String photoUrl = entity.getPhotoUrl();
        if (photoUrl != null) {
            stmt.bindString(4, photoUrl);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        stmt.bindLong(6, entity.getLoginType());
 
        stmt.bindLong(7, entity.getCreateTime());
 
        stmt.bindLong(8, entity.getUpdateTime());
 
        String medalInfo = entity.getMedalInfo();
        if (medalInfo != null) {
            stmt.bindString(9, medalInfo);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; a NULL there gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Constructor path: values are passed positionally in ordinal order. String columns map
        // NULL to null, while getInt and getLong read NULL as 0.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // userId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // displayName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phoneNumber
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // photoUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.getInt(offset + 5), // loginType
            cursor.getLong(offset + 6), // createTime
            cursor.getLong(offset + 7), // updateTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // medalInfo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // In-place path: fills an existing instance from the same offsets, so the object itself
        // stays the same.
        entity.setUserId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDisplayName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhoneNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotoUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLoginType(cursor.getInt(offset + 5));
        entity.setCreateTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        entity.setMedalInfo(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // No key is generated: the userId already on the entity is returned and rowId is ignored.
        return entity.getUserId();
    }
    
    @Override
    public String getKey(UserInfo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getUserId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // A null userId counts as no key.
        return entity.getUserId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao update and refresh UserInfo rows.
        return true;
    }
    
}
