// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class WhereExpression
{
	/** WhereItems, nested WhereExpressions (a group in parentheses) and the connectives AND, OR, NOT. */
	private Vector whereItems = new Vector();

	public Vector getWhereItems()
	{
		return whereItems;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < whereItems.size(); i++)
		{
			Object item = whereItems.get(i);
			if(i > 0)
				sb.append(" ");
			if(item instanceof WhereExpression)
				sb.append("(").append(item).append(")");
			else
				sb.append(item);
		}
		return sb.toString();
	}
}
