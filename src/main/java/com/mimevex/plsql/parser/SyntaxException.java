package com.mimevex.plsql.parser;

/**
 * Thrown by StatementParser when the input is not valid PL/SQL or uses a construct the parser does
 * not handle. The message names the line.
 */
public class SyntaxException extends Exception
{
	private int line;

	public SyntaxException(String message, int line)
	{
		super("Line " + line + ": " + message);
		this.line = line;
	}

	/**
	 * The 1-based line of the input where the error was found.
	 */
	public int getLine()
	{
		return line;
	}
}
