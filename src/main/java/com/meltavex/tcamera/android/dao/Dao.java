package com.meltavex.tcamera.android.dao;

/**
 * DA0(Data Access Object) 是数据访问模块的抽象接口, 一种模式, 提供特定数据库操作
 * 
 */
public interface Dao {
}
