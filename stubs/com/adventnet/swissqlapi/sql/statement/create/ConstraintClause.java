// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

public class ConstraintClause
{
	private String constraintName;
	private ConstraintType constraintType;

	public ConstraintClause(String constraintName, ConstraintType constraintType)
	{
		this.constraintName = constraintName;
		this.constraintType = constraintType;
	}

	public String getConstraintName()
	{
		return constraintName;
	}

	public ConstraintType getConstraintType()
	{
		return constraintType;
	}

	public String toString()
	{
		return (constraintName != null ? "CONSTRAINT " + constraintName + " " : "") + constraintType;
	}
}
