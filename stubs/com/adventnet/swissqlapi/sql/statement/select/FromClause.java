// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class FromClause
{
	private String fromClause = "FROM";
	private Vector fromItemList = new Vector();

	public FromClause()
	{
	}

	public void setFromClause(String fromClause)
	{
		this.fromClause = fromClause;
	}

	public Vector getFromItemList()
	{
		return fromItemList;
	}

	public void setFromItemList(Vector fromItemList)
	{
		this.fromItemList = fromItemList;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(fromClause);
		for(int i = 0; i < fromItemList.size(); i++)
		{
			Object item = fromItemList.get(i);
			boolean joined = item instanceof FromTable && ((FromTable)item).joinKeyword != null;
			sb.append(i == 0 || joined ? " " : ", ").append(item);
		}
		return sb.toString();
	}
}
