/*
 * Builds the element reference as a ColumnRef from target, index and the optional field. That
 * reference becomes the target of a PlSqlVariable with ":=" and ";". The method returns whatever
 * PlSqlVariable.resolve gives for the scope, so element assignments share the conversion of plain
 * variable assignments.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An assignment to a collection element, t(i) := e or t(i).f := e.
 */
public class AssignmentBuilder
{
	private String target;
	private ArrayList index;
	private String field;
	private ArrayList expression;

	public void setTarget(String target)
	{
		this.target = target;
	}

	/**
	 * The index expression, as flat tokens.
	 */
	public void setIndex(ArrayList index)
	{
		this.index = index;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	public void setExpression(ArrayList expression)
	{
		this.expression = expression;
	}

	/**
	 * Converted as a PlSqlVariable assignment whose target is the element reference.
	 */
	public Object resolve(Hashtable scope) throws ConvertException
	{
		ColumnRef element = new ColumnRef();
		element.setIdentifier(target);
		element.setExpression(index);
		// field stays null in the t(i) := e form, so no attribute is set.
		if(field != null)
			element.setAttributeIdentifier(field);
		PlSqlVariable assignment = new PlSqlVariable();
		assignment.setTableDeclaration(element);
		// The operator and terminator are fixed text, whatever was written in the source.
		assignment.setEqual(":=");
		assignment.setExpression(expression);
		assignment.setTerminator(";");
		return assignment.resolve(scope);
	}
}
