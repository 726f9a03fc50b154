/*
 * Reads database, proxy, encoding, output-path and timing settings from system.properties into
 * static fields of GlobalStatic, and loads every entry of urlfilter.properties into
 * GlobalStatic.regex. Callers run it once before anything reads those fields.
 */
package com.fenrivia.crawler.db;

import com.fenrivia.crawler.entity.GlobalStatic;
import com.fenrivia.crawler.fun.GetProperty;

/**
 * 初始化全局系统变量
 * 
 */
public class InitData {

	public static void init() {
		// 数据库连接
		GlobalStatic.DBDRIVER = GetProperty.readProperties(
				"system.properties", "driver");
		GlobalStatic.DBURL = GetProperty.readProperties("system.properties",
				"dburl");
		GlobalStatic.DBUSER = GetProperty.readProperties("system.properties",
				"user");
		GlobalStatic.DBPASSWORD = GetProperty.readProperties(
				"system.properties", "pass");
		// 网页编码
		GlobalStatic.crawEncoding = GetProperty.readProperties(
				"system.properties", "webEncoding");
		// 输出目录
		GlobalStatic.filePath = GetProperty.readProperties(
				"system.properties", "filePath");
		// Backslashes become forward slashes, so a Windows-style path such as "D:\out" is stored
		// as "D:/out", matching the "/" separator appended when folders are built.
		GlobalStatic.filePath = GlobalStatic.filePath.replace("\\", "/");

		GlobalStatic.proxy = GetProperty.readProperties("system.properties",
				"proxy");
		GlobalStatic.port = GetProperty.readProperties("system.properties",
				"port");
		GlobalStatic.name = GetProperty.readProperties("system.properties",
				"username");
		GlobalStatic.pass = GetProperty.readProperties("system.properties",
				"password");

		// 间隔时间
		GlobalStatic.loopTime = Integer.parseInt(GetProperty.readProperties(
				"system.properties", "dxtime"));
		// web搜索间隔时间
		GlobalStatic.qwTime = Integer.parseInt(GetProperty.readProperties(
				"system.properties", "qwtime"));
		// 爬虫链接过滤
		GlobalStatic.regex = GetProperty
				.readAllProperties("urlfilter.properties");
	}

	public static void main(String[] args) {
		init();
	}

}
