/*
 * Keeps one lazily built DBCP connection pool behind static methods, configured from the database
 * settings in GlobalStatic. getConnection builds the pool on first use and borrows from it.
 * freeConnection hands a connection back by closing it, which for a DBCP pooled connection returns
 * it to the pool. GlobalStatic must hold its settings before the first call.
 */
package com.fenrivia.crawler.db;

import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.LogException;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 数据库连接池
 */
public class PoolManager {

	/**
	 * Null until StartPool runs; both synchronized methods guard it with the class lock.
	 */
	private static BasicDataSource dataSource;

	/**
	 * 按 GlobalStatic 中的数据库设置建立连接池
	 */
	public static synchronized void StartPool() {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName(GlobalStatic.DBDRIVER);
		ds.setUrl(GlobalStatic.DBURL);
		ds.setUsername(GlobalStatic.DBUSER);
		ds.setPassword(GlobalStatic.DBPASSWORD);
		// At most 20 connections are open at once. With testOnBorrow, each connection is checked
		// with select 1 before it is handed out, so a dropped one is not returned to a caller.
		ds.setMaxTotal(20);
		ds.setValidationQuery("select 1");
		ds.setTestOnBorrow(true);
		// Published only after every setting is made.
		dataSource = ds;
	}

	/**
	 * 取出一个连接；还没有连接池时先建立
	 */
	public static synchronized Connection getConnection() throws SQLException {
		// Checked under the same lock as StartPool, so threads that race on the first call still
		// build a single pool.
		if (dataSource == null)
			StartPool();
		return dataSource.getConnection();
	}

	/**
	 * 把连接放回连接池
	 */
	public static void freeConnection(Connection conn) {
		// Null is ignored, so a finally block may call this even when no connection was obtained.
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (SQLException e) {
			// A failed close is logged, not thrown.
			LogException.errLog(e);
		}
	}
}
