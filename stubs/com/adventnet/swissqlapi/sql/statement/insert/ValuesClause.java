// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.insert;

import com.adventnet.swissqlapi.sql.statement.Tokens;

import java.util.ArrayList;

public class ValuesClause
{
	/** "(", value, ",", value, ..., ")": the values sit at the odd indexes. */
	private ArrayList valuesList;

	public ValuesClause(ArrayList valuesList)
	{
		this.valuesList = valuesList;
	}

	public ArrayList getValuesList()
	{
		return valuesList;
	}

	public String toString()
	{
		return "VALUES " + Tokens.join(valuesList);
	}
}
