// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

public class TableClause
{
	private TableObject tableObject;
	private String aliasName;

	public TableClause(TableObject tableObject, String aliasName)
	{
		this.tableObject = tableObject;
		this.aliasName = aliasName;
	}

	public TableObject getTableObject()
	{
		return tableObject;
	}

	public String toString()
	{
		return aliasName == null ? tableObject.toString() : tableObject + " " + aliasName;
	}
}
