/*
 * Records an error-code-to-exception-name binding in the conversion scope instead of producing
 * output. The key is the code text as written.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

/**
 * PRAGMA EXCEPTION_INIT(name, code): binds a declared exception to an Oracle error code. The
 * exception is already a generated class that handlers catch by name, so nothing is printed; the
 * code is entered in the scope with the exception's name as its text, so RAISE_APPLICATION_ERROR
 * with that code throws the exception.
 */
public class ExceptionInit
{
	private String exceptionName;
	private String errorCode;

	public void setExceptionName(String exceptionName)
	{
		this.exceptionName = exceptionName;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}

	public ExceptionInit resolve(Hashtable scope)
	{
		ParseState state = new ParseState();
		state.text = exceptionName;
		scope.put(errorCode, state);
		return null;
	}
}
