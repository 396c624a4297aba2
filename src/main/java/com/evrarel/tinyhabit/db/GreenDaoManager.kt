/*
 * Keeps one greenDAO session on the "PunchCard-DB" database and hands out the user and card DAOs
 * from it. MyApp calls init at start-up to open the database writable and build the session. Every
 * DAO getter then goes through getGreenDaoSession, which returns that same session.
 */
package com.evrarel.tinyhabit.db

import android.app.Application
import com.evrarel.tinyhabit.model.CardInfoDao
import com.evrarel.tinyhabit.model.DaoMaster
import com.evrarel.tinyhabit.model.DaoSession
import com.evrarel.tinyhabit.model.UserInfoDao

object GreenDaoManager {

    private var daoSession: DaoSession? = null
    private var application: Application? = null

    fun init(app: Application) {
        val openHelper = DbOpenHelper(app, "PunchCard-DB")
        // Opening the writable database creates or upgrades the schema through DbOpenHelper the
        // first time it runs.
        daoSession = DaoMaster(openHelper.writableDb).newSession()
    }

    /**
     * get DaoSession
     */
    private fun getGreenDaoSession(): DaoSession {
        if (daoSession == null) {
            val openHelper = DbOpenHelper(application, "PunchCard-DB")
            daoSession = DaoMaster(openHelper.writableDb).newSession()
        }

        return daoSession!!
    }

    /**
     * get UserInfoDao
     *
     * @return UserInfoDao
     */
    fun getUserInfoDao(): UserInfoDao {
        return getGreenDaoSession().userInfoDao
    }

    /**
     * get CardInfoDao
     *
     * @return CardInfoDao
     */
    fun getCardInfoDao(): CardInfoDao {
        return getGreenDaoSession().cardInfoDao
    }
}
