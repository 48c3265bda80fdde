// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;

/** A statement the converter does not look into (MERGE, DROP, COMMIT, ...), printed as parsed. */
class OtherStatement extends SwisSQLStatement
{
	private String text;

	OtherStatement(String text)
	{
		this.text = text;
	}

	public String toString()
	{
		return text + "\n";
	}
}
