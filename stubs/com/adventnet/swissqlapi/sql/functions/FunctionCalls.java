// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.functions;

import com.adventnet.swissqlapi.sql.statement.OverrideToString;
import com.adventnet.swissqlapi.sql.statement.Tokens;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;

import java.util.Vector;

public class FunctionCalls
{
	private TableColumn functionName;
	private String functionNameAsAString;
	private Vector functionArguments = new Vector();
	private OverrideToString override;

	public FunctionCalls(String nameAsWritten, TableColumn functionName, Vector functionArguments)
	{
		this.functionNameAsAString = nameAsWritten;
		this.functionName = functionName;
		this.functionArguments = functionArguments;
	}

	public Vector getFunctionArguments()
	{
		return functionArguments;
	}

	public TableColumn getFunctionName()
	{
		return functionName;
	}

	public String getFunctionNameAsAString()
	{
		return functionNameAsAString;
	}

	public void registerOverrideToString(OverrideToString override)
	{
		this.override = override;
	}

	public String toString()
	{
		if(override != null)
			return override.toString(this);
		return functionName + "(" + Tokens.list(functionArguments, ", ") + ")";
	}
}
