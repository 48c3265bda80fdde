// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

public class WhereItem
{
	private WhereColumn leftWhereExp;
	private String operator;
	private WhereColumn rightWhereExp;
	private SelectQueryStatement rightWhereSubQuery;

	public WhereItem(WhereColumn left, String operator, WhereColumn right, SelectQueryStatement rightSubQuery)
	{
		this.leftWhereExp = left;
		this.operator = operator;
		this.rightWhereExp = right;
		this.rightWhereSubQuery = rightSubQuery;
	}

	public WhereColumn getLeftWhereExp()
	{
		return leftWhereExp;
	}

	public WhereColumn getRightWhereExp()
	{
		return rightWhereExp;
	}

	public SelectQueryStatement getRightWhereSubQuery()
	{
		return rightWhereSubQuery;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if(leftWhereExp != null)
			sb.append(leftWhereExp);
		if(operator != null)
			sb.append(sb.length() > 0 ? " " : "").append(operator);
		if(rightWhereSubQuery != null)
			sb.append(" (").append(rightWhereSubQuery.toString().trim()).append(")");
		else if(rightWhereExp != null)
			sb.append(" ").append(rightWhereExp);
		return sb.toString();
	}
}
