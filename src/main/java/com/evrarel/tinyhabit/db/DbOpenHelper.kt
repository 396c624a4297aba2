package com.evrarel.tinyhabit.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.evrarel.tinyhabit.model.DaoMaster
import com.evrarel.tinyhabit.util.Logger
import org.greenrobot.greendao.database.Database

/**
 *  special，db onUpgrade is need. We can use this class to manage db upgrade.
 *
 */
class DbOpenHelper constructor(context: Context?, name: String?) : DaoMaster.OpenHelper(context, name) {

    override fun onCreate(db: Database?) {
        super.onCreate(db)
        Logger.log(" MyOpenHelper  onCreate")

    }

    /**
     * Both onUpgrade overloads defer to greenDAO's DatabaseOpenHelper, which leaves every table and
     * its rows as they are through a schema version change.
     */
    override fun onUpgrade(db: Database?, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        Logger.log(" MyOpenHelper  onUpgrade  ===  oldVersion ==" + oldVersion + " newVersion==" + newVersion)
    }

    /**
     * Overload for the raw SQLiteDatabase; it behaves like the Database one and only adds a log
     * line.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onUpgrade(db, oldVersion, newVersion)
        Logger.log(" MyOpenHelper  onUpgrade 2 ===  oldVersion ==" + oldVersion + " newVersion==" + newVersion)
    }
}
