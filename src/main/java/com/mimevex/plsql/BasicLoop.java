/*
 * Holds the text pieces and body of a basic loop. On resolve it builds a WhileLoop that receives
 * this object through initFrom, gets a one-token condition "true" and the same body. The result is
 * therefore a while(true) loop converted by WhileLoop's rules.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A basic loop, LOOP ... END LOOP [label];, with the text pieces it was written with. Converted
 * to an endless Java while loop, which EXIT statements leave.
 */
public class BasicLoop
{
	private String leadingText;
	private String trailingText;
	private String suffix;
	private String terminator;
	private StatementConverter2 body;

	public void setLeadingText(String leadingText)
	{
		this.leadingText = leadingText;
	}

	public String getLeadingText()
	{
		return leadingText;
	}

	public void setTrailingText(String trailingText)
	{
		this.trailingText = trailingText;
	}

	public String getTrailingText()
	{
		return trailingText;
	}

	/**
	 * The label written after END LOOP, or null.
	 */
	public void setSuffix(String suffix)
	{
		this.suffix = suffix;
	}

	public String getSuffix()
	{
		return suffix;
	}

	public void setTerminator(String terminator)
	{
		this.terminator = terminator;
	}

	public String getTerminator()
	{
		return terminator;
	}

	public void setBody(StatementConverter2 body)
	{
		this.body = body;
	}

	public Object resolve(Hashtable scope) throws ConvertException, Exception
	{
		WhileLoop loop = new WhileLoop();
		// initFrom receives this object at resolve time, so the text pieces must be set before
		// resolve.
		loop.initFrom(this);
		ArrayList condition = new ArrayList();
		condition.add("true");
		loop.setConditionParts(condition);
		loop.setBody(body);
		return loop.resolve(scope);
	}
}
