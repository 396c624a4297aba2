/*
 * Maps CardInfo to and from the CARD_INFO SQLite table for greenDAO's AbstractDao, which calls
 * these hooks when it inserts, updates, loads and identifies entities. Properties fixes each
 * column's ordinal, and that ordinal is used in three ways that must stay aligned: as the column
 * order in createTable, as the 1-based bind index (ordinal + 1) in bindValues, and as the cursor
 * offset in readEntity. The String key is the uuid, which the entity supplies; SQLite's row id
 * plays no part.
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
 * DAO for table "CARD_INFO".
*/
public class CardInfoDao extends AbstractDao<CardInfo, String> {

    public static final String TABLENAME = "CARD_INFO";

    /**
     * Properties of entity CardInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, entity field name, primary-key flag and
         * column name. Only Uuid is the key, and QueryBuilder conditions built from these use the
         * column name given here.
         */
        public final static Property Uuid = new Property(0, String.class, "uuid", true, "UUID");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CardName = new Property(4, String.class, "cardName", false, "CARD_NAME");
        public final static Property CardColorIndex = new Property(5, int.class, "cardColorIndex", false, "CARD_COLOR_INDEX");
        public final static Property CardIconIndex = new Property(6, int.class, "cardIconIndex", false, "CARD_ICON_INDEX");
        public final static Property TotalCount = new Property(7, int.class, "totalCount", false, "TOTAL_COUNT");
        public final static Property ContinueCount = new Property(8, int.class, "continueCount", false, "CONTINUE_COUNT");
        public final static Property LastPunchDate = new Property(9, String.class, "lastPunchDate", false, "LAST_PUNCH_DATE");
        public final static Property PunchDayList = new Property(10, String.class, "punchDayList", false, "PUNCH_DAY_LIST");
        /**
         * Declared boolean but stored as an INTEGER 0 or 1, matching bindValues and readEntity.
         */
        public final static Property DeleteFlag = new Property(11, boolean.class, "deleteFlag", false, "DELETE_FLAG");
    }


    /**
     * Built by DaoSession with its cloned config, so each session has its own identity scope.
     */
    public CardInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, a second call fails because the table already exists.
        // DaoMaster.OpenHelper.onCreate passes false because it runs only on a fresh database.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns, String fields get nullable TEXT, and uuid is TEXT
        // PRIMARY KEY NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CARD_INFO\" (" + //
                "\"UUID\" TEXT PRIMARY KEY NOT NULL ," + // 0: uuid
                "\"USER_ID\" TEXT," + // 1: userID
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 3: updateTime
                "\"CARD_NAME\" TEXT," + // 4: cardName
                "\"CARD_COLOR_INDEX\" INTEGER NOT NULL ," + // 5: cardColorIndex
                "\"CARD_ICON_INDEX\" INTEGER NOT NULL ," + // 6: cardIconIndex
                "\"TOTAL_COUNT\" INTEGER NOT NULL ," + // 7: totalCount
                "\"CONTINUE_COUNT\" INTEGER NOT NULL ," + // 8: continueCount
                "\"LAST_PUNCH_DATE\" TEXT," + // 9: lastPunchDate
                "\"PUNCH_DAY_LIST\" TEXT," + // 10: punchDayList
                "\"DELETE_FLAG\" INTEGER NOT NULL );"); // 11: deleteFlag
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CardInfo entity) {
        // Clear first because statements are reused across entities. A null String field is
        // "bound" by skipping it, so without clearing it would keep the previous entity's value
        // instead of NULL.
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            // A null uuid stays unbound, that is NULL, and the NOT NULL primary key rejects it, so
            // an insert needs a uuid.
            stmt.bindString(1, uuid);
        }
 
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
 
        // Bind indexes are 1-based, one above the Property ordinal: createTime is ordinal 2 and is
        // bound at 3.
        stmt.bindLong(3, entity.getCreateTime());
 
        stmt.bindLong(4, entity.getUpdateTime());
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(5, cardName);
        }
 
        stmt.bindLong(6, entity.getCardColorIndex());
 
        stmt.bindLong(7, entity.getCardIconIndex());
 
        stmt.bindLong(8, entity.getTotalCount());
 
        stmt.bindLong(9, entity.getContinueCount());
 
        String lastPunchDate = entity.getLastPunchDate();
        if (lastPunchDate != null) {
            stmt.bindString(10, lastPunchDate);
        }
 
        String punchDayList = entity.getPunchDayList();
        if (punchDayList != null) {
            stmt.bindString(11, punchDayList);
        }
 
        // The boolean goes in as 1L or 0L; readEntity turns any non-zero value back into true.
        stmt.bindLong(12, entity.getDeleteFlag() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CardInfo entity) {
        stmt.clearBindings();
 
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(1, uuid);
        }
 
        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }
 
        stmt.bindLong(3, entity.getCreateTime());
 
        stmt.bindLong(4, entity.getUpdateTime());
 
        String cardName = entity.getCardName();
        if (cardName != null) {
            stmt.bindString(5, cardName);
        }
 
        stmt.bindLong(6, entity.getCardColorIndex());
 
        stmt.bindLong(7, entity.getCardIconIndex());
 
        stmt.bindLong(8, entity.getTotalCount());
 
        stmt.bindLong(9, entity.getContinueCount());
 
        String lastPunchDate = entity.getLastPunchDate();
        if (lastPunchDate != null) {
            stmt.bindString(10, lastPunchDate);
        }
 
        String punchDayList = entity.getPunchDayList();
        if (punchDayList != null) {
            stmt.bindString(11, punchDayList);
        }
 
        stmt.bindLong(12, entity.getDeleteFlag() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row. The key is the
        // column at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CardInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the 12-argument constructor in ordinal order. String columns
        // check isNull first so NULL becomes null, while primitive columns read NULL as 0.
        CardInfo entity = new CardInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // uuid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userID
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cardName
            cursor.getInt(offset + 5), // cardColorIndex
            cursor.getInt(offset + 6), // cardIconIndex
            cursor.getInt(offset + 7), // totalCount
            cursor.getInt(offset + 8), // continueCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // lastPunchDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // punchDayList
            cursor.getShort(offset + 11) != 0 // deleteFlag
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CardInfo entity, int offset) {
        // Overwrites an existing instance in place, as on refresh, using the same offsets as the
        // constructor path.
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setCardName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCardColorIndex(cursor.getInt(offset + 5));
        entity.setCardIconIndex(cursor.getInt(offset + 6));
        entity.setTotalCount(cursor.getInt(offset + 7));
        entity.setContinueCount(cursor.getInt(offset + 8));
        entity.setLastPunchDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPunchDayList(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setDeleteFlag(cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(CardInfo entity, long rowId) {
        // The key is not derived from rowId. The uuid the entity already holds is returned, so the
        // identity scope files the entity under it.
        return entity.getUuid();
    }
    
    @Override
    public String getKey(CardInfo entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CardInfo entity) {
        // A null uuid counts as having no key.
        return entity.getUuid() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets AbstractDao run update and refresh on CardInfo.
        return true;
    }
    
}
