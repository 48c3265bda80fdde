// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

import com.adventnet.swissqlapi.sql.statement.Tokens;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;

import java.util.ArrayList;

public class SetExpression
{
	private String columns;
	private ArrayList expressionList;
	private boolean bracketed;
	private SelectQueryStatement subQuery;

	/** columns is the left-hand side as written; the right-hand side is either expressions or a subquery. */
	public SetExpression(String columns, ArrayList expressionList, boolean bracketed, SelectQueryStatement subQuery)
	{
		this.columns = columns;
		this.expressionList = expressionList;
		this.bracketed = bracketed;
		this.subQuery = subQuery;
	}

	public ArrayList getExpressionList()
	{
		return expressionList;
	}

	public SelectQueryStatement getSubQuery()
	{
		return subQuery;
	}

	public String toString()
	{
		if(subQuery != null)
			return columns + " = (" + subQuery.toString().trim() + ")";
		String values = Tokens.list(expressionList, ", ");
		return columns + " = " + (bracketed ? "(" + values + ")" : values);
	}
}
