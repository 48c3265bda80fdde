/*
 * Converts one routine definition: the signature declares the method, then the body, if there is
 * one, is converted into it.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A procedure or function definition: its signature and its body. A forward declaration has no
 * body.
 */
public class RoutineDefinition
{
	private RoutineSignature signature;

	private ProcedureBody body;

	public void setSignature(RoutineSignature signature)
	{
		this.signature = signature;
	}

	public void setBody(ProcedureBody body)
	{
		this.body = body;
	}

	/**
	 * Marks a routine nested in another one: its method has no connection of its own.
	 */
	public void setNested(boolean nested)
	{
		signature.setInner(nested);
	}

	public String getRoutineName()
	{
		return signature.getName();
	}

	/**
	 * Whether the routine declares parameters.
	 */
	public boolean hasArguments()
	{
		return !signature.getParams().isEmpty();
	}

	/**
	 * Declares the method and converts the body into it. The OUT parameters that declare collects
	 * become the method's outputs before the body is converted, so a RETURN in the body can return
	 * them.
	 */
	public GeneratedStatement build(Hashtable scope) throws ConvertException, Exception
	{
		if(body == null)
			signature.setVoidType("void");
		GeneratedStatement method = signature.declare(scope);
		// A copy keeps these outputs apart from the shared static list, which the next routine's
		// declare call replaces.
		method.setOutputs(new ArrayList(PlSqlVariable.declarations));
		if(body != null)
			method.setBody(body.execute(scope));
		return method;
	}
}
