/*
 * Holds one shared instance whose option text is copied as it stands into generated
 * createStatement calls.
 */
package com.mimevex.plsql.util;

/**
 * The argument text pasted between the parentheses of mimevex_conn.createStatement(...) in
 * generated code: scrollable result sets, as SELECT INTO reads its row with absolute(1) and
 * isLast().
 */
public class ConnectionConfig
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static ConnectionConfig instance = new ConnectionConfig();

	/**
	 * Scroll-insensitive and read-only is enough for absolute(1) and isLast(); on a forward-only
	 * result set, JDBC rejects absolute().
	 */
	private String statementOptions = "ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY";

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
