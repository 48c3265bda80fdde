// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.Vector;

public class WhereColumn
{
	private Vector columnExpression;

	public WhereColumn(Vector columnExpression)
	{
		this.columnExpression = columnExpression;
	}

	public Vector getColumnExpression()
	{
		return columnExpression;
	}

	public String toString()
	{
		return Tokens.join(columnExpression);
	}
}
