// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.util.misc;

public class StringFunctions
{
	/** Replaces the first literal occurrence of target in source by replacement. */
	public static String replaceFirst(String replacement, String target, String source)
	{
		if(source == null || target == null || target.length() == 0)
			return source;
		int i = source.indexOf(target);
		if(i < 0)
			return source;
		return source.substring(0, i) + replacement + source.substring(i + target.length());
	}
}
