/*
 * Walks conditions and bodies in step, emitting "if(" for the first branch and "else if(" for the
 * rest. Each branch gets its converted condition and its converted statements in braces, and an
 * else block follows when elseBody is set. The result is an ExpressionFormatter over that token
 * list. bodies needs at least as many entries as conditions, in the same order, or get(i) throws.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An IF statement: one condition per IF / ELSIF branch with the statements of that branch, and
 * the ELSE statements if there are any. Converted to if / else if / else.
 */
public class IfBlockBuilder
{
	/** One expression token list per branch. */
	private ArrayList conditions = new ArrayList();

	/** One StatementConverter2 per branch, in the order of the conditions. */
	private ArrayList bodies = new ArrayList();

	private StatementConverter2 elseBody;

	public void setConditions(ArrayList conditions)
	{
		this.conditions = conditions;
	}

	public void setBodies(ArrayList bodies)
	{
		this.bodies = bodies;
	}

	public void setElseBody(StatementConverter2 elseBody)
	{
		this.elseBody = elseBody;
	}

	/**
	 * Converts the conditions and the branch statements; the result prints the Java if chain.
	 */
	public Object resolve(Hashtable scope) throws ConvertException, Exception
	{
		SqlExpressionConverter converter = new SqlExpressionConverter();
		ArrayList tokens = new ArrayList();
		for(int i = 0; i < conditions.size(); i++)
		{
			// Two branches and an else give "if(c1) {...} else if(c2) {...} else {...}", each
			// brace and header on its own line.
			if(i > 0)
				tokens.add("else ");
			tokens.add("if(");
			tokens.add(converter.convertTokens((ArrayList)conditions.get(i), scope));
			tokens.add(")\n{\n");
			tokens.add(((StatementConverter2)bodies.get(i)).convert(scope));
			tokens.add("}\n");
		}
		if(elseBody != null)
		{
			tokens.add("else\n{\n");
			tokens.add(elseBody.convert(scope));
			tokens.add("}\n");
		}
		ExpressionFormatter formatter = new ExpressionFormatter();
		formatter.setTokens(tokens);
		return formatter;
	}
}
