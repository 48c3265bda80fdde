// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.delete;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.update.ReturningClause;
import com.adventnet.swissqlapi.sql.statement.update.TableExpression;
import com.adventnet.swissqlapi.sql.statement.update.WhereCurrentClause;

public class DeleteQueryStatement extends SwisSQLStatement
{
	private String deleteClause;
	private TableExpression tableExpression;
	private WhereExpression whereExpression;
	private WhereCurrentClause whereCurrentClause;
	private ReturningClause returningClause;

	public DeleteQueryStatement(String deleteClause, TableExpression tableExpression, WhereExpression whereExpression,
		WhereCurrentClause whereCurrentClause, ReturningClause returningClause)
	{
		this.deleteClause = deleteClause;
		this.tableExpression = tableExpression;
		this.whereExpression = whereExpression;
		this.whereCurrentClause = whereCurrentClause;
		this.returningClause = returningClause;
	}

	public TableExpression getTableExpression()
	{
		return tableExpression;
	}

	public WhereExpression getWhereExpression()
	{
		return whereExpression;
	}

	public WhereCurrentClause getWhereCurrentClause()
	{
		return whereCurrentClause;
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
		sb.append(deleteClause).append(" ").append(tableExpression).append("\n");
		if(whereExpression != null)
			sb.append("WHERE ").append(whereExpression).append("\n");
		if(whereCurrentClause != null)
			sb.append(whereCurrentClause).append("\n");
		if(returningClause != null)
			sb.append(returningClause).append("\n");
		return sb.toString();
	}
}
