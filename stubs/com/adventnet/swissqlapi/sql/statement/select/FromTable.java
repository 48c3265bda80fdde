// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

public class FromTable
{
	private Object tableName;
	private String aliasName;
	/** For an ANSI join: the join keywords before the table and the ON / USING text after it. */
	String joinKeyword;
	private String joinCondition;

	public FromTable()
	{
	}

	public Object getTableName()
	{
		return tableName;
	}

	public void setTableName(Object tableName)
	{
		this.tableName = tableName;
	}

	public void setAliasName(String aliasName)
	{
		this.aliasName = aliasName;
	}

	public void setJoin(String joinKeyword, String joinCondition)
	{
		this.joinKeyword = joinKeyword;
		this.joinCondition = joinCondition;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if(joinKeyword != null)
			sb.append(joinKeyword).append(" ");
		if(tableName instanceof SelectQueryStatement)
			sb.append("(").append(tableName.toString().trim()).append(")");
		else
			sb.append(tableName);
		if(aliasName != null)
			sb.append(" ").append(aliasName);
		if(joinCondition != null && joinCondition.length() > 0)
			sb.append(" ").append(joinCondition);
		return sb.toString();
	}
}
