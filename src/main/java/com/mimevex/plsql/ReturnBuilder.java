/*
 * Turns a parsed RETURN into a ReturnStatement, attaching the current method's OUT-value return
 * lines when the statement has to hand them back.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A RETURN statement as parsed, with its expression or none.
 */
public class ReturnBuilder
{
	private ArrayList expression;

	public void setExpression(ArrayList expression)
	{
		this.expression = expression;
	}

	/**
	 * A RETURN with an expression returns the converted expression; in a function with OUT
	 * parameters, the record of the OUT values and of that expression. A bare RETURN leaves the
	 * current method, returning its OUT values the way the method's end does.
	 */
	public Object resolve(Hashtable scope) throws ConvertException
	{
		ReturnStatement statement = new ReturnStatement();
		// Set by RoutineSignature.declare for the routine declared most recently; null if none has
		// been declared.
		RoutineSignature routine = (RoutineSignature)RoutineSignature.instances.get("current_instance");
		if(expression != null)
		{
			statement.setExpression(new SqlExpressionConverter().convertTokens(expression, scope));
		}
		// Return lines are taken for a bare RETURN, or in a function returning a record, since its
		// result then travels inside that record; in both cases only when the scope holds a
		// GeneratedStatement under MethodDeclaration.
		if((expression == null || (routine != null && !routine.isProcedure() && routine.isReturnsRecord())) && scope.get("MethodDeclaration") instanceof GeneratedStatement)
		{
			statement.setReturnLines(((GeneratedStatement)scope.get("MethodDeclaration")).getReturnLines());
		}
		return statement;
	}
}
