// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement;

import java.util.List;

/** Joins expression tokens: one space between them, none before , ) . (+) and none after ( . */
public class Tokens
{
	public static String join(List tokens)
	{
		StringBuffer sb = new StringBuffer();
		String prev = null;
		for(int i = 0; tokens != null && i < tokens.size(); i++)
		{
			String s = String.valueOf(tokens.get(i));
			if(tokens.get(i) instanceof SwisSQLStatement)
				s = s.trim();
			if(s.length() == 0)
				continue;
			if(prev != null && !prev.endsWith("(") && !prev.endsWith(".")
				&& !s.startsWith(",") && !s.startsWith(")") && !s.startsWith(".") && !s.startsWith("(+)"))
				sb.append(' ');
			sb.append(s);
			prev = s;
		}
		return sb.toString();
	}

	public static String list(List items, String separator)
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; items != null && i < items.size(); i++)
		{
			if(i > 0)
				sb.append(separator);
			sb.append(items.get(i));
		}
		return sb.toString();
	}
}
