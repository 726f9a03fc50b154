/*
 * Checks that bits written by saveBit load into a fresh filter of the same size and hash count
 * through readBit.
 */
package com.fenrivia.crawler.urlvisite;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class SimpleBloomFilterTest {

	/** J1: the visited set survives saveBit/readBit through a file. */
	@Test
	public void visitedSetSurvivesSaveAndRead() {
		File file = new File("target/detaillink.lt");
		// Deleting the file first means readBit can only find what this saveBit wrote.
		file.delete();
		VisitedUrl.visitedDetail.add("http://news.example.com/2012-03-05/a1.html");
		VisitedUrl.visitedDetail.saveBit(file.getPath());
		SimpleBloomFilter<String> read = new SimpleBloomFilter<String>(VisitedUrl.BUFFER_SIZE, VisitedUrl.ADD_COUNT);
		// The new filter starts empty, so a later hit must come from the file.
		assertFalse(read.contains("http://news.example.com/2012-03-05/a1.html"));
		read.readBit(file.getPath());
		assertTrue(read.contains("http://news.example.com/2012-03-05/a1.html"));
		assertFalse(read.contains("http://news.example.com/2012-03-05/a2.html"));
	}
}
