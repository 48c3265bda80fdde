// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.ArrayList;

public class ReturningClause
{
	private String keyword;
	private ArrayList expressionList;
	private ArrayList rhsVariableList;

	public ReturningClause(String keyword, ArrayList expressionList, ArrayList rhsVariableList)
	{
		this.keyword = keyword;
		this.expressionList = expressionList;
		this.rhsVariableList = rhsVariableList;
	}

	public ArrayList getExpressionList()
	{
		return expressionList;
	}

	public ArrayList getrhsVariableList()
	{
		return rhsVariableList;
	}

	public String toString()
	{
		String s = keyword + " " + Tokens.list(expressionList, ", ");
		if(rhsVariableList.size() > 0)
			s += " INTO " + Tokens.list(rhsVariableList, ", ");
		return s;
	}
}
