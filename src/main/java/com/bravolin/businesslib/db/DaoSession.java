/*
 * Gives one unit of work its own DAO instances for the three entity tables. The constructor clones
 * each config the master registered and sets an identity scope of the requested type on the clone.
 * It then builds the DAO from that clone and registers it under its entity class. clear empties
 * those scopes.
 */
package com.bravolin.businesslib.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.bravolin.businesslib.model.BlackWhileEntity;
import com.bravolin.businesslib.model.CallRecordEntity;
import com.bravolin.businesslib.model.InnerCallLog;

// Written by hand in the form greenDAO 3.2.2 generates.
/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig blackWhileEntityDaoConfig;
    private final DaoConfig callRecordEntityDaoConfig;
    private final DaoConfig innerCallLogDaoConfig;

    private final BlackWhileEntityDao blackWhileEntityDao;
    private final CallRecordEntityDao callRecordEntityDao;
    private final InnerCallLogDao innerCallLogDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the master's config and from
        // other sessions built from the same map.
        blackWhileEntityDaoConfig = daoConfigMap.get(BlackWhileEntityDao.class).clone();
        blackWhileEntityDaoConfig.initIdentityScope(type);

        callRecordEntityDaoConfig = daoConfigMap.get(CallRecordEntityDao.class).clone();
        callRecordEntityDaoConfig.initIdentityScope(type);

        innerCallLogDaoConfig = daoConfigMap.get(InnerCallLogDao.class).clone();
        innerCallLogDaoConfig.initIdentityScope(type);

        blackWhileEntityDao = new BlackWhileEntityDao(blackWhileEntityDaoConfig, this);
        callRecordEntityDao = new CallRecordEntityDao(callRecordEntityDaoConfig, this);
        innerCallLogDao = new InnerCallLogDao(innerCallLogDaoConfig, this);

        // Mapping entity class to DAO lets the inherited insert, update and load methods, which
        // take only an entity or a class, pick the right table.
        registerDao(BlackWhileEntity.class, blackWhileEntityDao);
        registerDao(CallRecordEntity.class, callRecordEntityDao);
        registerDao(InnerCallLog.class, innerCallLogDao);
    }
    
    /**
     * After clear, a load by key no longer returns an object cached by earlier loads; it builds a
     * new one from the database row.
     */
    public void clear() {
        blackWhileEntityDaoConfig.clearIdentityScope();
        callRecordEntityDaoConfig.clearIdentityScope();
        innerCallLogDaoConfig.clearIdentityScope();
    }

    public BlackWhileEntityDao getBlackWhileEntityDao() {
        return blackWhileEntityDao;
    }

    public CallRecordEntityDao getCallRecordEntityDao() {
        return callRecordEntityDao;
    }

    public InnerCallLogDao getInnerCallLogDao() {
        return innerCallLogDao;
    }

}
