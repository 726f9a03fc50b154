/*
 * Reads values from properties files at the classpath root, either the value of one key or all
 * values joined into a regex alternation. A name without a dot gets ".properties" appended.
 */
package com.fenrivia.crawler.fun;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 *  读取配置文件
 *
 */
public class GetProperty {
	
	/**
	 * 通过配置文件的名字和键得到值
	 * @param name 配置文件名
	 * @param para 键
	 * @return 值
	 */
	public static String readProperties(String name,String para){
		if(null==name||null==para)
			return null;
		String proName=name;
		if(!proName.contains("."))
			proName+=".properties";
		try {
			Properties properties = new Properties();
			 // A missing resource gives a null stream, so load fails and the catch returns null.
			 InputStream is=GetProperty.class.getResourceAsStream("/"+proName);
			properties.load(is);
			is.close();
			String ret=properties.getProperty(para);
			if(ret!=null)
				ret=new String(ret.getBytes("ISO8859-1"),"utf-8");
			return ret;
		} catch (Exception err) {
			System.err.println("Read "+proName+" "+para+"  Error!");
		}
		return null;
	}
	
	/**
	 * 返回配置文件中的所有值，用|连接成正则表达式
	 * @param name 配置文件名
	 * @return 用|连接的正则表达式
	 */
	public static String readAllProperties(String name){
		String regex="";
		if(null==name)
			return "";
		String proName=name;
		if(!proName.contains("."))
			proName+=".properties";
		try {
			Properties properties = new Properties();
			 InputStream is=GetProperty.class.getResourceAsStream("/"+proName);
			properties.load(is);
			is.close();
			if(null==properties)
				return "";
			// Values follow the Hashtable's iteration order, not file order, and are joined as
			// "a|b|c" once the trailing "|" is dropped.
			for(Map.Entry<Object, Object> entry:properties.entrySet()){
				regex+=entry.getValue()+"|";
			}
			regex=regex.substring(0,regex.length()-1);
		} catch (Exception err) {
			LogException.errLog(err);
			System.err.println("Read all paras "+proName+"  Error!");
		}
		return regex;
	}

	public static void main(String[] args) {
		System.out.println(readAllProperties("urlfilter.properties"));
	}
}
