/*
 * Static wrappers over java.io.File that get a file's size and delete a file by path string.
 */
package com.fenrivia.crawler.general.fun;

import java.io.File;

/**
 * 文件大小与删除
 */
public class DeleteFile {

	/**
	 * 文件字节数，文件不存在时为 0
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	public static void deleteFile(String path) {
		// The boolean result of delete is not checked.
		new File(path).delete();
	}
}
