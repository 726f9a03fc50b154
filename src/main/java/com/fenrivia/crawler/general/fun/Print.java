/*
 * Static helpers that print a line to standard output or standard error.
 */
package com.fenrivia.crawler.general.fun;

public class Print {
	public static void printoutln(String str){
		System.out.println(str);
	}
	public static void printerrln(String err){
		System.err.println(err);
	}
}
