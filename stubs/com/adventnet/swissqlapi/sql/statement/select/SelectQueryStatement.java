// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;

import java.util.ArrayList;

public class SelectQueryStatement extends SwisSQLStatement
{
	private String withClause;
	private SelectStatement selectStatement;
	private FromClause fromClause;
	private WhereExpression whereExpression;
	private ArrayList tailClauses = new ArrayList();
	private String text;

	public SelectQueryStatement()
	{
	}

	/** A query kept as the text it was parsed from (one whose first branch is not a plain SELECT). */
	public SelectQueryStatement(String text)
	{
		this.text = text;
	}

	public SelectStatement getSelectStatement()
	{
		return selectStatement;
	}

	public void setSelectStatement(SelectStatement selectStatement)
	{
		this.selectStatement = selectStatement;
	}

	public FromClause getFromClause()
	{
		return fromClause;
	}

	public void setFromClause(FromClause fromClause)
	{
		this.fromClause = fromClause;
	}

	public WhereExpression getWhereExpression()
	{
		return whereExpression;
	}

	public void setWhereExpression(WhereExpression whereExpression)
	{
		this.whereExpression = whereExpression;
	}

	public void setWithClause(String withClause)
	{
		this.withClause = withClause;
	}

	/** Clauses printed after WHERE as they were parsed: CONNECT BY, GROUP BY, ORDER BY, set operations, FOR UPDATE. */
	public ArrayList getTailClauses()
	{
		return tailClauses;
	}

	public String toString()
	{
		if(text != null)
			return text + "\n";
		StringBuffer sb = new StringBuffer();
		if(withClause != null)
			sb.append(withClause).append("\n");
		if(selectStatement != null)
			sb.append(selectStatement).append("\n");
		if(fromClause != null)
			sb.append(fromClause).append("\n");
		if(whereExpression != null)
			sb.append("WHERE ").append(whereExpression).append("\n");
		for(int i = 0; i < tailClauses.size(); i++)
			sb.append(tailClauses.get(i)).append("\n");
		return sb.toString();
	}
}
