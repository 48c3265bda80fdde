/*
 * Turns the bounds and body into a token list for an ExpressionFormatter. The bounds are converted
 * in the caller's scope, with REVERSE swapping which bound starts the count. The body is converted
 * in a scope copy that knows the loop variable. A bound that is not a lone integer literal is
 * wrapped in a rounding call.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A numeric FOR loop, FOR i IN [REVERSE] lower..upper LOOP ... END LOOP, converted to a counted
 * Java for loop over an int.
 */
public class ForStatementBuilder
{
	private String variable;
	private ArrayList lower;
	private ArrayList upper;
	private boolean reverse = false;
	private StatementConverter2 body;
	private String label;

	public void setVariable(String variable)
	{
		this.variable = variable;
	}

	public void setLower(ArrayList lower)
	{
		this.lower = lower;
	}

	public void setUpper(ArrayList upper)
	{
		this.upper = upper;
	}

	public void setReverse(boolean reverse)
	{
		this.reverse = reverse;
	}

	public void setBody(StatementConverter2 body)
	{
		this.body = body;
	}

	/**
	 * The label of the enclosing labelled block (LabelledBlock), which prints it before the loop.
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * The loop variable is an int known only inside the loop, so it goes into a copy of the scope.
	 * Bounds other than integer literals are rounded, as PL/SQL does, and evaluated once, on
	 * entry: a limit that is no literal is held in mimevex_upper_ plus the loop variable's name.
	 */
	public Object resolve(Hashtable scope) throws ConvertException, Exception
	{
		// A copy, so the loop variable and anything the body adds stay out of the caller's scope.
		Hashtable loopScope = new Hashtable(scope);
		ParseState state = new ParseState();
		state.text = "int";
		state.kind = 1;
		loopScope.put(variable, state);
		SqlExpressionConverter converter = new SqlExpressionConverter();
		// With REVERSE the count starts at upper. The bounds use the outer scope, where the loop
		// variable is not yet declared.
		ArrayList from = bound(converter.convertTokens(reverse ? upper : lower, scope));
		ArrayList to = bound(converter.convertTokens(reverse ? lower : upper, scope));
		ArrayList tokens = new ArrayList();
		tokens.add("for(int " + variable + " = ");
		tokens.add(from);
		// A wrapped limit has three parts, so it is held in an extra variable declared in the for
		// header. FOR i IN 1..n gives "for(int i = 1, mimevex_upper_i = (int)Math.round(" with
		// converted n, then "); i <= mimevex_upper_i; i++)".
		if(to.size() > 1)
		{
			tokens.add(", mimevex_upper_" + variable + " = ");
			tokens.add(to);
			to = new ArrayList();
			to.add("mimevex_upper_" + variable);
		}
		// REVERSE 1..10 gives "for(int i = 10; i >= 1; i--)", since both bounds are integer
		// literals.
		tokens.add("; " + variable + (reverse ? " >= " : " <= "));
		tokens.add(to);
		tokens.add("; " + variable + (reverse ? "--" : "++") + ")\n{\n");
		tokens.add(body.convert(loopScope));
		tokens.add("}\n");
		ExpressionFormatter formatter = new ExpressionFormatter();
		formatter.setTokens(tokens);
		return formatter;
	}

	private ArrayList bound(ArrayList converted)
	{
		// Only a conversion that is exactly one Integer passes through unwrapped. Anything else is
		// wrapped, a single variable included.
		if(converted.size() == 1 && converted.get(0) instanceof Integer)
			return converted;
		ArrayList rounded = new ArrayList();
		rounded.add("(int)Math.round(");
		rounded.add(converted);
		rounded.add(")");
		return rounded;
	}
}
