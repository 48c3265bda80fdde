/*
 * Hands out numbered suffixes per key, so each generated declaration gets a fresh name and the
 * code right after it can refer back to the same number.
 */
package com.mimevex.plsql.util;

import java.util.Hashtable;

/**
 * Per-key counters for generated variable names, e.g. mimevexReturns1, mimevexReturns2. A
 * declaration takes nextSuffix, and the code that refers to the variable just declared takes
 * getSuffix of the same key.
 */
public class UniqueNames
{
	/**
	 * Static and never cleared, so the numbering for a key goes on across every conversion in the
	 * same JVM instead of restarting at 1.
	 */
	private static Hashtable counters = new Hashtable();

	/**
	 * Advances the counter of key and returns its new value: "1" on first use.
	 */
	public static String nextSuffix(String key)
	{
		Integer count = (Integer) counters.get(key);
		// Example: the first call for a key stores and returns 1 and the next returns 2; getSuffix
		// then gives 2 until nextSuffix is called again.
		int next = (count == null) ? 1 : count.intValue() + 1;
		counters.put(key, Integer.valueOf(next));
		return String.valueOf(next);
	}

	/**
	 * The current value of the counter of key, the one nextSuffix last returned; "0" before the
	 * first nextSuffix.
	 */
	public static String getSuffix(String key)
	{
		Integer count = (Integer) counters.get(key);
		return (count == null) ? "0" : String.valueOf(count.intValue());
	}
}
