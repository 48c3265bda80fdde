package com.mimevex.plsql;

import java.util.Hashtable;

/**
 * PRAGMA EXCEPTION_INIT(name, code): binds a declared exception to an Oracle error code. The
 * exception is already a generated class that handlers catch by name, so nothing is printed.
 */
public class ExceptionBlock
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

	public ExceptionBlock resolve(Hashtable scope)
	{
		return null;
	}
}
