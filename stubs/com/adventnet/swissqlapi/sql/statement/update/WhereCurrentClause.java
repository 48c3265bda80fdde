// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

public class WhereCurrentClause
{
	private String cursorId;

	public WhereCurrentClause(String cursorId)
	{
		this.cursorId = cursorId;
	}

	public String getCursorId()
	{
		return cursorId;
	}

	public void setCursorId(String cursorId)
	{
		this.cursorId = cursorId;
	}

	public String toString()
	{
		return "WHERE CURRENT OF " + cursorId;
	}
}
