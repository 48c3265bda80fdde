// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.insert;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.update.ReturningClause;

public class InsertQueryStatement extends SwisSQLStatement
{
	private InsertClause insertClause;
	private ValuesClause valuesClause;
	private SelectQueryStatement subQuery;
	private ReturningClause returningClause;

	public InsertQueryStatement(InsertClause insertClause, ValuesClause valuesClause, SelectQueryStatement subQuery,
		ReturningClause returningClause)
	{
		this.insertClause = insertClause;
		this.valuesClause = valuesClause;
		this.subQuery = subQuery;
		this.returningClause = returningClause;
	}

	public InsertClause getInsertClause()
	{
		return insertClause;
	}

	public ValuesClause getValuesClause()
	{
		return valuesClause;
	}

	public SelectQueryStatement getSubQuery()
	{
		return subQuery;
	}

	public ReturningClause getReturningClause()
	{
		return returningClause;
	}

	public void setReturningClause(ReturningClause returningClause)
	{
		this.returningClause = returningClause;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(insertClause).append("\n");
		if(valuesClause != null)
			sb.append(valuesClause).append("\n");
		else if(subQuery != null)
			sb.append(subQuery);
		if(returningClause != null)
			sb.append(returningClause).append("\n");
		return sb.toString();
	}
}
