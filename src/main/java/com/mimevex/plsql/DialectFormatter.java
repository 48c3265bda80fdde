/*
 * Returns the statement's own toString as the target text; no target-specific rewriting happens
 * here.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;

/**
 * Gives the SQL text of a parsed statement for the target database. The targets of
 * conf/TargetDatabaseConfiguration.conf (Oracle, TimesTen) take the Oracle dialect the statement
 * prints, so the text is the statement's own, with the variables the rewriter spliced in.
 */
public class DialectFormatter
{
	/**
	 * Callers catch any exception and keep the original text for manual work.
	 */
	public static String toTargetDialect(SwisSQLStatement statement) throws Exception
	{
		// Any exception comes from the statement's toString.
		return statement.toString();
	}
}
