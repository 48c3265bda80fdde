package com.mimevex.plsql.parser;

/**
 * Thrown by StatementParser when the input is not valid PL/SQL or uses a construct the parser does
 * not handle. The message names the line.
 */
public class SyntaxException extends Exception
{
	public SyntaxException(String message, int line)
	{
		super("Line " + line + ": " + message);
	}
}
