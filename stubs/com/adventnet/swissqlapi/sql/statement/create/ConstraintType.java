// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

public abstract class ConstraintType
{
	public abstract String toString();
}
