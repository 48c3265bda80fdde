/*
 * Converts the expression tokens against the scope and returns a formatter that prints them
 * followed by ";" and a newline.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An expression evaluated for its effect, printed as one Java statement.
 */
public class ExpressionStatement
{
	private ArrayList expression;

	public void setExpression(ArrayList expression)
	{
		this.expression = expression;
	}

	public Object resolve(Hashtable scope) throws ConvertException
	{
		ArrayList tokens = new ArrayList();
		tokens.add(new SqlExpressionConverter().convertTokens(expression, scope));
		tokens.add(";\n");
		ExpressionFormatter formatter = new ExpressionFormatter();
		formatter.setTokens(tokens);
		return formatter;
	}
}
