// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.select;

import java.util.Vector;

public class SelectStatement
{
	private String selectClause = "SELECT";
	private Vector selectItemList = new Vector();

	public SelectStatement()
	{
	}

	public void setSelectClause(String selectClause)
	{
		this.selectClause = selectClause;
	}

	public Vector getSelectItemList()
	{
		return selectItemList;
	}

	public void setSelectItemList(Vector selectItemList)
	{
		this.selectItemList = selectItemList;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(selectClause);
		String prev = null;
		for(int i = 0; i < selectItemList.size(); i++)
		{
			String item = String.valueOf(selectItemList.get(i));
			// an item that already ends with a comma gets no second one
			sb.append(prev == null || prev.trim().endsWith(",") ? " " : ", ");
			sb.append(item);
			prev = item;
		}
		return sb.toString();
	}
}
