// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

public class ForeignConstraintClause extends ConstraintType
{
	private String columns;
	private String references;

	/** columns: the referencing columns, e.g. "mgr"; references: "REFERENCES emp (empno) [ON DELETE ...]". */
	public ForeignConstraintClause(String columns, String references)
	{
		this.columns = columns;
		this.references = references;
	}

	public String toString()
	{
		return "FOREIGN KEY (" + columns + ") " + references;
	}
}
