// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.Tokens;
import com.adventnet.swissqlapi.sql.statement.update.TableObject;

import java.util.Vector;

/**
 * CREATE TABLE is printed from its parts (head, name, column list, options); other CREATE
 * statements keep the text they were parsed from.
 */
public class CreateQueryStatement extends SwisSQLStatement
{
	private String tableOrView;
	private TableObject tableObject;
	private CreateIndexClause createIndexClause;
	private Vector columnNames;
	private String head;
	private String tail;
	private String text;

	public CreateQueryStatement(String head, TableObject tableObject, Vector columnNames, String tail)
	{
		this.tableOrView = "TABLE";
		this.head = head;
		this.tableObject = tableObject;
		this.columnNames = columnNames;
		this.tail = tail;
	}

	public CreateQueryStatement(String text, String tableOrView, TableObject tableObject, CreateIndexClause createIndexClause)
	{
		this.text = text;
		this.tableOrView = tableOrView;
		this.tableObject = tableObject;
		this.createIndexClause = createIndexClause;
	}

	public String getTableOrView()
	{
		return tableOrView;
	}

	public TableObject getTableObject()
	{
		return tableObject;
	}

	public CreateIndexClause getCreateIndexClause()
	{
		return createIndexClause;
	}

	public Vector getColumnNames()
	{
		return columnNames;
	}

	public void setColumnNames(Vector columnNames)
	{
		this.columnNames = columnNames;
	}

	public String toString()
	{
		if(text != null)
			return text + "\n";
		StringBuffer sb = new StringBuffer(head).append(" ").append(tableObject);
		if(columnNames != null && columnNames.size() > 0)
			sb.append("\n(\n  ").append(Tokens.list(columnNames, ",\n  ")).append("\n)");
		if(tail != null && tail.length() > 0)
			sb.append(" ").append(tail);
		return sb.append("\n").toString();
	}
}
