/*
 * Maps keyword strings to token ids and looks them up straight from a Segment's character array.
 * With ignoreCase set, add and lookup both fold words to lower case, so "SELECT" and "select"
 * share one entry.
 */
package com.adventnet.swissql.idl;

import java.util.Hashtable;

import javax.swing.text.Segment;

/**
 * <p>Table of keywords and their token ids for KeywordScannerBase.</p>
 */
public class KeywordMap {

	private Hashtable words = new Hashtable();
	private boolean ignoreCase;

	public KeywordMap(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public void add(String word, byte id) {
		words.put(ignoreCase ? word.toLowerCase() : word, Byte.valueOf(id));
	}

	/**
	 * Returns the id of the word of the given length at offset in the segment's array, or 0 when
	 * it is not a keyword.
	 */
	public byte lookup(Segment text, int offset, int length) {
		// offset indexes text.array itself, not text.offset. An unknown word gives 0, so 0 cannot
		// serve as a keyword id.
		String word = new String(text.array, offset, length);
		Byte id = (Byte) words.get(ignoreCase ? word.toLowerCase() : word);
		return id == null ? 0 : id.byteValue();
	}
}
