// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.insert;

import com.adventnet.swissqlapi.sql.statement.Tokens;
import com.adventnet.swissqlapi.sql.statement.update.TableExpression;

import java.util.ArrayList;

public class InsertClause
{
	private String insertKeyword;
	private TableExpression tableExpression;
	private ArrayList columnList;

	public InsertClause(String insertKeyword, TableExpression tableExpression, ArrayList columnList)
	{
		this.insertKeyword = insertKeyword;
		this.tableExpression = tableExpression;
		this.columnList = columnList;
	}

	public ArrayList getColumnList()
	{
		return columnList;
	}

	public void setColumnList(ArrayList columnList)
	{
		this.columnList = columnList;
	}

	public TableExpression getTableExpression()
	{
		return tableExpression;
	}

	public String toString()
	{
		String s = insertKeyword + " " + tableExpression;
		if(columnList != null)
			s += " (" + Tokens.list(columnList, ", ") + ")";
		return s;
	}
}
