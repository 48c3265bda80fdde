// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

import java.util.Vector;

/**
 * One entry of a CREATE TABLE list: a column (name, type and specs) or, with no column name, a
 * table constraint (kept as text, or as a ConstraintClause for a foreign key).
 */
public class CreateColumn
{
	private String columnName;
	private String definition;
	private Vector constraintClause;

	public CreateColumn(String columnName, String definition, Vector constraintClause)
	{
		this.columnName = columnName;
		this.definition = definition;
		this.constraintClause = constraintClause;
	}

	public Vector getConstraintClause()
	{
		return constraintClause;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if(columnName != null)
			sb.append(columnName);
		if(definition != null && definition.length() > 0)
			sb.append(sb.length() > 0 ? " " : "").append(definition);
		for(int i = 0; constraintClause != null && i < constraintClause.size(); i++)
			sb.append(sb.length() > 0 ? " " : "").append(constraintClause.get(i));
		return sb.toString();
	}
}
