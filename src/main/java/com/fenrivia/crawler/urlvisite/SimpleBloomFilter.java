/*
 * Bloom filter over the toString of elements, held in a BitSet. add sets hashCount positions, and
 * contains reports true only when all of them are set: an added element is always found, but an
 * element never added may also be reported. Positions come from double hashing with
 * String.hashCode and a second xor-multiply hash. saveBit and readBit persist only the bits, as
 * gzip-compressed Java serialization. A file should therefore be read back by a filter built with
 * the same size and expected count.
 */
package com.fenrivia.crawler.urlvisite;

import com.fenrivia.crawler.fun.LogException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 布隆过滤器：记录已访问的 URL，可存入文件并读回
 */
public class SimpleBloomFilter<E> {

	private BitSet bitSet;
	private final int bitSetSize;
	private final int hashCount;

	public SimpleBloomFilter(int bitSetSize, int expectedNumberOfElements) {
		this.bitSetSize = bitSetSize;
		this.bitSet = new BitSet(bitSetSize);
		// The hash count is the size per expected element times ln 2, rounded, and at least 1. For
		// example, 1000 bits for 100 elements gives round(6.93) = 7.
		this.hashCount = Math.max(1, (int) Math.round((double) bitSetSize
				/ expectedNumberOfElements * Math.log(2)));
	}

	private int[] positions(E element) {
		String s = element.toString();
		int h1 = s.hashCode();
		// Second hash: each char is xored in, then the value is multiplied, across the whole
		// string.
		int h2 = 0x811c9dc5;
		for (int i = 0; i < s.length(); i++) {
			h2 = (h2 ^ s.charAt(i)) * 0x01000193;
		}
		int[] ret = new int[hashCount];
		for (int i = 0; i < hashCount; i++) {
			// h2 | 1 makes the step odd. The sum is done in long, and floorMod keeps each position
			// in 0..bitSetSize-1 even when h1 is negative.
			ret[i] = (int) Math.floorMod(h1 + (long) i * (h2 | 1), (long) bitSetSize);
		}
		return ret;
	}

	/**
	 * add and contains share the object lock, so they never see a half-updated set.
	 */
	public synchronized void add(E element) {
		for (int p : positions(element))
			bitSet.set(p);
	}

	public synchronized boolean contains(E element) {
		for (int p : positions(element))
			if (!bitSet.get(p))
				return false;
		return true;
	}

	/**
	 * 把位集合写入文件
	 */
	public synchronized void saveBit(String file) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(
					new BufferedOutputStream(new FileOutputStream(file))));
			out.writeObject(bitSet);
			out.close();
		} catch (Exception e) {
			LogException.errLog(e);
		}
	}

	/**
	 * 从文件读回位集合，文件不存在时不变
	 */
	public synchronized void readBit(String file) {
		// A missing file leaves the current bits unchanged.
		if (!new File(file).exists())
			return;
		try {
			ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(
					new BufferedInputStream(new FileInputStream(file))));
			// Assigned only after a successful read, so a failure leaves the old bits in place;
			// success replaces every bit added before the call.
			bitSet = (BitSet) in.readObject();
			in.close();
		} catch (Exception e) {
			LogException.errLog(e);
		}
	}
}
