/*
 * Writes error, info and timing messages through log4j, configuring it again from log4j.properties
 * on every call. Errors and info go to "myLogger", and crawl timings go to "myLogger1".
 */
package com.fenrivia.crawler.fun;

import java.util.Date;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 记录异常和日志
 *
 */
public class LogException {
	/**
	 * 记录Exception
	 */
	public static void errLog(Exception e){
		// The message is the exception text, then the current date, then each stack frame on its
		// own tab-indented line.
		StringBuffer sb=new StringBuffer();
		sb.append(e.toString());
		StackTraceElement[] ste = e.getStackTrace();
		sb.append(new Date());
		for (StackTraceElement s : ste)
		{
			sb.append("\r\n\t");
			sb.append(s);
		}
		Logger myLogger = Logger.getLogger("myLogger");
		PropertyConfigurator.configure("log4j.properties");
		myLogger.error(sb);
	}
	/**
	 * 记录String
	 */
	public static void errLog(String log){
		Logger myLogger = Logger.getLogger("myLogger");
		PropertyConfigurator.configure("log4j.properties");
		// The current date and a tab are put in front of the text.
		log=new Date()+"\t"+log;
		myLogger.error(log);
	}
	
	/**
	 * 记录正常的日志
	 */
	public static void infoLog(String log){
		Logger myLogger = Logger.getLogger("myLogger");
		PropertyConfigurator.configure("log4j.properties");
		myLogger.info(log);
	}
	
	/**
	 * 记录爬取URL需要的时间log日志
	 */
	public static void timeInfoLog(String log){
		Logger myLogger1 = Logger.getLogger("myLogger1");
		PropertyConfigurator.configure("log4j.properties");
		myLogger1.info(log);
	}
	
	public static void main(String[] args) {
	}
}
