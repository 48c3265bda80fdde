// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.ArrayList;

public class SetClause
{
	private ArrayList setExpressionList = new ArrayList();

	/** Always null here: every assignment is a SetExpression of getSetExpressionList(). */
	public ArrayList getExpression()
	{
		return null;
	}

	public ArrayList getSetExpressionList()
	{
		return setExpressionList;
	}

	public String toString()
	{
		return "SET " + Tokens.list(setExpressionList, ", ");
	}
}
