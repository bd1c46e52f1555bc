/*
 * Holds one shared instance of each registered Dao, created eagerly along with the singleton and
 * looked up by DaoType. The constructor fills daoMap through registerDaos, and getDao throws
 * NotFoundDaoException for any type that has no entry.
 */
package com.meltavex.tcamera.android.dao;

import com.meltavex.tcamera.android.queue.ImageQueueDao;
import com.meltavex.tcamera.android.queue.QueueGroupDao;

import java.util.HashMap;
import java.util.Map;

/**
 * DaoFactory
 * 
 * 单例
 * 
 */

public final class DaoFactory {
    // 单例
    private static DaoFactory instance = new DaoFactory();
    /**
     * Keyed by DaoType; each value is a single instance shared by all callers of getDao.
     */
    public Map daoMap = new HashMap();

    // 构造器
    private DaoFactory() {
        registerDaos();
    }

    public static DaoFactory getInstance() {
        return instance;
    }

    /**
     * 由类型获取一个 Dao
     */
    public Dao getDao(DaoType daoType) throws NotFoundDaoException {
        // A type with no entry fails with NotFoundDaoException instead of returning null.
        Dao dao = (Dao) daoMap.get(daoType);
        if (dao == null) {
            throw new NotFoundDaoException(daoType);
        }
        return dao;
    }

    /**
     * 整个过程只执行一次, 在构造器中执行
     */
    void registerDaos() {
        // 新加的类型, 实现Dao接口
        daoMap.put(DaoType.ACCOUNT, new AccountDao());
        // Seven types are registered here in total; CardDao and PhotoChartDao are not among them.
        daoMap.put(DaoType.STAMP, new StampDao());
        daoMap.put(DaoType.STAMP_JSON, new StampJsonDao());
        daoMap.put(DaoType.QUEUE_GROUP, new QueueGroupDao());
        daoMap.put(DaoType.QUEUE_IMAGE_DATA, new ImageQueueDao());
        daoMap.put(DaoType.QUEUE_VIDEO, new VideoUploadDao());
        daoMap.put(DaoType.VIDEO_PATH,new VideoRecordWriter());
    }

}
