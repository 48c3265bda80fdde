/*
 * Supplies the keyword table for an IDL scanner. The constructor passes one lazily built
 * KeywordMap to the KeywordScannerBase constructor, so every instance gets the same map.
 * keywords() fills the map on its first call and returns the cached map after that.
 */
package com.adventnet.swissql.idl;

/**
 * <p>Keyword scanner for the IDL.</p>
 *
 */

public class IdlKeywords extends KeywordScannerBase {
	/**
	 * Stays null until keywords() first runs, then holds the one map that every scanner shares.
	 */
	private static KeywordMap keywordCache;

	public IdlKeywords() {
		super(true, keywords());
	}

	/**
	 * Each spelling is added exactly as written, including the upper-case TRUE and FALSE and the
	 * capitalised Object. Each is paired with one of three byte values.
	 */
	public static KeywordMap keywords() {
		if (keywordCache == null) {
			keywordCache = new KeywordMap(false);
			keywordCache.add("any", (byte) 8);
			keywordCache.add("attribute", (byte) 6);
			keywordCache.add("boolean", (byte) 8);
			keywordCache.add("case", (byte) 6);
			keywordCache.add("char", (byte) 8);
			keywordCache.add("const", (byte) 6);
			keywordCache.add("context", (byte) 6);
			keywordCache.add("default", (byte) 6);
			keywordCache.add("double", (byte) 8);
			keywordCache.add("enum", (byte) 8);
			keywordCache.add("exception", (byte) 6);
			keywordCache.add("FALSE", (byte) 4);
			keywordCache.add("fixed", (byte) 6);
			keywordCache.add("float", (byte) 8);
			keywordCache.add("in", (byte) 6);
			keywordCache.add("inout", (byte) 6);
			keywordCache.add("interface", (byte) 6);
			keywordCache.add("long", (byte) 8);
			keywordCache.add("module", (byte) 6);
			keywordCache.add("Object", (byte) 8);
			keywordCache.add("octet", (byte) 8);
			keywordCache.add("oneway", (byte) 6);
			keywordCache.add("out", (byte) 6);
			keywordCache.add("raises", (byte) 6);
			keywordCache.add("readonly", (byte) 6);
			keywordCache.add("sequence", (byte) 8);
			keywordCache.add("short", (byte) 8);
			keywordCache.add("string", (byte) 8);
			keywordCache.add("struct", (byte) 8);
			keywordCache.add("switch", (byte) 6);
			keywordCache.add("TRUE", (byte) 4);
			keywordCache.add("typedef", (byte) 8);
			keywordCache.add("unsigned", (byte) 8);
			keywordCache.add("union", (byte) 8);
			keywordCache.add("void", (byte) 8);
			keywordCache.add("wchar", (byte) 8);
			keywordCache.add("wstring", (byte) 8);
		}
		return keywordCache;
	}
}
