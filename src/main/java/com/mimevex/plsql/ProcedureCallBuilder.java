/*
 * Wraps a call used as a statement; resolving it is left wholly to the call, while the finished
 * flag and schema are only stored.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

/**
 * A procedure call used as a statement, such as p(a, b); or dbms_output.put_line(x);. The call
 * itself is a FunctionCallTranslator.
 */
public class ProcedureCallBuilder
{
	private FunctionCallTranslator call;

	/** Set when the enclosing body generates no cleanup code. */
	private boolean finished = false;

	/** The name the enclosing body registers while it is resolved. */
	private String schema;

	public void setCall(FunctionCallTranslator call)
	{
		this.call = call;
	}

	public void markFinished()
	{
		this.finished = true;
	}

	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	public Object resolve(Hashtable scope) throws ConvertException, Exception
	{
		// setCall must have run first; the scope is passed through unchanged.
		return call.resolve(scope);
	}
}
