// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.update;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;

public class UpdateQueryStatement extends SwisSQLStatement
{
	private String updateClause;
	private TableExpression tableExpression;
	private SetClause setClause;
	private WhereExpression whereExpression;
	private WhereCurrentClause whereCurrentClause;
	private ReturningClause returningClause;

	public UpdateQueryStatement(String updateClause, TableExpression tableExpression, SetClause setClause,
		WhereExpression whereExpression, WhereCurrentClause whereCurrentClause, ReturningClause returningClause)
	{
		this.updateClause = updateClause;
		this.tableExpression = tableExpression;
		this.setClause = setClause;
		this.whereExpression = whereExpression;
		this.whereCurrentClause = whereCurrentClause;
		this.returningClause = returningClause;
	}

	public TableExpression getTableExpression()
	{
		return tableExpression;
	}

	public SetClause getSetClause()
	{
		return setClause;
	}

	public WhereExpression getWhereExpression()
	{
		return whereExpression;
	}

	public WhereCurrentClause getWhereCurrentClause()
	{
		return whereCurrentClause;
	}

	public void setWhereCurrentClause(WhereCurrentClause whereCurrentClause)
	{
		this.whereCurrentClause = whereCurrentClause;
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
		sb.append(updateClause).append(" ").append(tableExpression).append("\n");
		sb.append(setClause).append("\n");
		if(whereExpression != null)
			sb.append("WHERE ").append(whereExpression).append("\n");
		if(whereCurrentClause != null)
			sb.append(whereCurrentClause).append("\n");
		if(returningClause != null)
			sb.append(returningClause).append("\n");
		return sb.toString();
	}
}
