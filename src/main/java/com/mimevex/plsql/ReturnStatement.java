/*
 * Renders a converted RETURN as Java text by building a token list and handing it to
 * ExpressionFormatter; the form depends on whether an expression, return lines or both were set.
 */
package com.mimevex.plsql;

import java.util.ArrayList;

/**
 * A converted RETURN statement.
 */
public class ReturnStatement
{
	private ArrayList expression;

	/** The lines of GeneratedStatement.getReturnLines, for a RETURN without expression. */
	private ArrayList returnLines;

	public void setExpression(ArrayList expression)
	{
		this.expression = expression;
	}

	public void setReturnLines(ArrayList returnLines)
	{
		this.returnLines = returnLines;
	}

	/**
	 * "return expr;" (after the if chain of a CASE in expr), or the OUT values' return lines, or
	 * "return;". With both, the expression is the function's result, set in the returned record
	 * ahead of the OUT values.
	 */
	public String toString()
	{
		ArrayList tokens = new ArrayList();
		if(expression != null)
		{
			// A CASE value's declaration and if chain come first; its case variable is the value.
			ArrayList value = new ArrayList();
			for(int i = 0; i < expression.size(); i++)
			{
				if(expression.get(i) instanceof CaseBlock)
				{
					tokens.add(expression.get(i));
					value.add(((CaseBlock)expression.get(i)).getCaseExpression());
				}
				else
					value.add(expression.get(i));
			}
			if(returnLines != null && !returnLines.isEmpty())
			{
				// The result is assigned to the record's mimevex_returnType field before the
				// return lines run, e.g. a RETURN of x becomes mimevex_returnType=x; followed by
				// those lines.
				tokens.add("mimevex_returnType=");
				tokens.add(value);
				tokens.add(";\n");
				tokens.add(returnLines);
			}
			else
			{
				tokens.add("return ");
				tokens.add(value);
			}
		}
		else if(returnLines != null && !returnLines.isEmpty())
		{
			// A single OUT value comes as its bare name; several end with "return mimevexReturns ".
			if(!returnLines.get(returnLines.size() - 1).toString().startsWith("return"))
				tokens.add("return ");
			tokens.add(returnLines);
		}
		else
		{
			tokens.add("return");
		}
		// Every form gets one closing ";\n"; in the combined form it follows the return lines.
		tokens.add(";\n");
		ExpressionFormatter formatter = new ExpressionFormatter();
		formatter.setTokens(tokens);
		return formatter.toString();
	}
}
