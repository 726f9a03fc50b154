package com.fenrivia.crawler;

import com.fenrivia.crawler.db.InitData;
import com.fenrivia.crawler.db.PoolManager;
import com.fenrivia.crawler.urlvisite.SimpleBloomFilter;
import com.fenrivia.crawler.urlvisite.VisitedUrl;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Statement;

/**
 * Starts the stand-in web once (as a child process) and gives tests the settings and the test
 * database.
 */
public class TestSupport {

	private static Process web;

	/** Loads the test settings and routes every fetch through the stand-in web. */
	public static synchronized void web() throws Exception {
		InitData.init();
		if (web != null)
			return;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		web = new ProcessBuilder(java, "stubs/web/StandInWeb.java", String.valueOf(port), "stubs/web/sites")
				.redirectErrorStream(true).redirectOutput(new File("target/standin.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(web::destroy));
		for (int i = 0; i < 200; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Runs SQL statements on the test database. */
	public static void sql(String... statements) throws Exception {
		InitData.init();
		try (Connection conn = PoolManager.getConnection(); Statement st = conn.createStatement()) {
			for (String s : statements)
				st.execute(s);
		}
	}

	/** Empties every table. */
	public static void emptyTables() throws Exception {
		sql("delete from sys_keyword", "delete from sys_gather", "delete from db_news",
				"delete from db_blog", "delete from db_forum", "delete from db_search");
	}

	/**
	 * Runs a search job, interrupting each of its sleeps between result pages (the job catches
	 * the interruption and goes on).
	 */
	public static void runPastSleeps(Runnable job) throws Exception {
		Thread thread = new Thread(job);
		thread.start();
		while (thread.isAlive()) {
			thread.join(50);
			StackTraceElement[] stack = thread.getStackTrace();
			if (stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread")
					&& stack[0].getMethodName().startsWith("sleep"))
				thread.interrupt();
		}
	}

	/** A file's text, read as UTF-8. */
	public static String read(String path) throws java.io.IOException {
		return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/** Empties every table and loads stubs/web/demo.sql. */
	public static void demoData() throws Exception {
		emptyTables();
		String demo = read("stubs/web/demo.sql");
		sql(demo.replaceAll("(?m)^--.*$", "").trim().split(";\\s*(\\n|$)"));
	}

	/** Empties both visited-URL sets, by reading back a set saved while empty. */
	public static void forgetVisited() {
		File empty = new File("target/empty.lt");
		if (!empty.exists())
			new SimpleBloomFilter<String>(VisitedUrl.BUFFER_SIZE, VisitedUrl.ADD_COUNT).saveBit(empty.getPath());
		VisitedUrl.visitedDetail.readBit(empty.getPath());
		VisitedUrl.visitedWeb.readBit(empty.getPath());
	}

	/** The files under a folder, as paths relative to it, sorted. */
	public static java.util.List<String> files(File dir) throws java.io.IOException {
		java.util.List<String> list = new java.util.ArrayList<String>();
		if (dir.exists())
			java.nio.file.Files.walk(dir.toPath()).filter(java.nio.file.Files::isRegularFile)
					.forEach(p -> list.add(dir.toPath().relativize(p).toString()));
		java.util.Collections.sort(list);
		return list;
	}

	/** Deletes a folder and everything in it. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
