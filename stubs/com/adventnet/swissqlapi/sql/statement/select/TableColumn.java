// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import com.adventnet.swissqlapi.sql.statement.OverrideToString;

public class TableColumn
{
	private String ownerName;
	private String tableName;
	private String columnName;
	private OverrideToString override;

	public TableColumn()
	{
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getOwnerName()
	{
		return ownerName;
	}

	public void setOwnerName(String ownerName)
	{
		this.ownerName = ownerName;
	}

	public void registerOverrideToString(OverrideToString override)
	{
		this.override = override;
	}

	public String toString()
	{
		if(override != null)
			return override.toString(this);
		String s = columnName;
		if(tableName != null)
			s = tableName + "." + s;
		if(ownerName != null)
			s = ownerName + "." + s;
		return s;
	}
}
