package com.mimevex.plsql.util;

/**
 * The argument text pasted between the parentheses of mimevex_conn.createStatement(...) in
 * generated code. None is configured, so it is null and callers emit createStatement().
 */
public class ConnectionConfig
{
	private static ConnectionConfig instance = new ConnectionConfig();

	private String statementOptions = null;

	public static ConnectionConfig getInstance()
	{
		return instance;
	}

	/**
	 * Null or blank means createStatement() with no arguments.
	 */
	public String getStatementOptions()
	{
		return statementOptions;
	}
}
