// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.Vector;

public class SelectColumn
{
	private Vector columnExpression = new Vector();
	private String aliasName;
	private boolean aliasWithAs;
	private String endsWith;

	public SelectColumn()
	{
	}

	public Vector getColumnExpression()
	{
		return columnExpression;
	}

	public void setColumnExpression(Vector columnExpression)
	{
		this.columnExpression = columnExpression;
	}

	public String getAliasName()
	{
		return aliasName;
	}

	public void setAliasName(String aliasName, boolean withAs)
	{
		this.aliasName = aliasName;
		this.aliasWithAs = withAs;
	}

	public void setEndsWith(String endsWith)
	{
		this.endsWith = endsWith;
	}

	public String toString()
	{
		String s = Tokens.join(columnExpression);
		if(aliasName != null)
			s += (aliasWithAs ? " AS " : " ") + aliasName;
		if(endsWith != null)
			s += endsWith;
		return s;
	}
}
