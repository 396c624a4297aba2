/*
 * Holds one DAO per entity for a single session. The constructor clones each config from the
 * master's map before setting its identity scope, so sessions do not share cached entities. The
 * DAOs are then registered by entity class so the base session's generic insert, load and query
 * calls can find them.
 */
package com.evrarel.tinyhabit.model;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

// Written by hand in the form greenDAO 3.2.2's generator gives it (the greenDAO Gradle plugin is
// not run in this build).

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cardInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;

    private final CardInfoDao cardInfoDao;
    private final UserInfoDao userInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get must not return null here: both DAO classes have to be registered in DaoMaster
        // first, or clone() throws.
        cardInfoDaoConfig = daoConfigMap.get(CardInfoDao.class).clone();
        cardInfoDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        cardInfoDao = new CardInfoDao(cardInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);

        registerDao(CardInfo.class, cardInfoDao);
        registerDao(UserInfo.class, userInfoDao);
    }

    public CardInfoDao getCardInfoDao() {
        return cardInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

}
