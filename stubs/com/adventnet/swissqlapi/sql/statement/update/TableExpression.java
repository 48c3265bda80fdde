// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.ArrayList;

public class TableExpression
{
	private ArrayList tableClauseList = new ArrayList();

	public ArrayList getTableClauseList()
	{
		return tableClauseList;
	}

	public String toString()
	{
		return Tokens.list(tableClauseList, ", ");
	}
}
