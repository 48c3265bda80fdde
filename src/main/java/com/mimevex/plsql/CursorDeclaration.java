/*
 * Holds one cursor declaration of a PL/SQL unit under conversion: its SQL text, the statement
 * SwisSQLAPI parses from it, its bind expressions and the names used for it. generateStatements
 * turns it into generated declarations (a SQL string, a ResultSet and a Statement) and records the
 * cursor's row shape in the caller's types table. resolveSelectColumns builds that row shape from
 * the SELECT list, the FROM tables and the MetaDataLoader column types. writeDeclaration and
 * readDeclaration save and restore the declaration as KEY :: value lines, and readDeclaration
 * rebuilds the parsed statement from the saved text. Id numbering lives in a static table that
 * every instance shares.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.mimevex.plsql.util.ConnectionConfig;
import com.mimevex.plsql.util.CursorNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CursorDeclaration implements Serializable
{
	/**
	 * Counter per cursor name, keyed by the lowercased name. It is static, so numbering is shared
	 * by all instances until resetNameCounters swaps in an empty table.
	 */
	private static Hashtable nameCounters = new Hashtable();
	private String cursorName;
	private String cursorId;
	private ArrayList expressions;
	private String variableType;
	private String isClause;
	private String sqlStatement = null;
	/**
	 * Transient, so Java serialization does not keep it; readDeclaration restores it by parsing
	 * the saved SWISSQL_STATEMENT text.
	 */
	private transient SwisSQLStatement parsedStatement;
	private String returnString;
	private String returnType;
	private Comment options;
	private int converted = 0;
	private String modifier = null;

	public void markConverted()
	{
		converted = 1;
	}

	/**
	 * Replaces sqlStatement with the target-dialect text of the parsed statement, with indentation
	 * removed. Without a parsed statement the old text stays.
	 */
	public void updateSqlText()
	{
		if (parsedStatement != null)
		{
			try
			{
				sqlStatement = DialectFormatter.toTargetDialect(parsedStatement);
				sqlStatement = parsedStatement.removeIndent(sqlStatement);
			}
			catch(Exception e)
			{
				// On a conversion failure the source query is kept behind a marker comment, and
				// each double quote becomes backslash-quote so the text still fits inside a quoted
				// string.
				sqlStatement = "" +
					"/** MANUAL INTERVENTION NEEDED : Unable to migrate the query : */" +
					parsedStatement.toString().replaceAll("\"", "\\\\\"");
			}
		}
	}

	/**
	 * Parser exceptions reach the caller. A null sqlStatement leaves parsedStatement as it was.
	 */
	public void parseSql() throws Exception
	{
        if (sqlStatement != null)
        {
            parsedStatement = new SwisSQLAPI(sqlStatement).parse();
        }
	}

	public void setModifier(String modifier)
	{
		this.modifier = modifier;
	}

	public void setCursorName(String cursorName)
	{
		this.cursorName = cursorName;
	}

	public void setOptions(Comment options)
	{
		this.options = options;
	}

	public void setVariableType(String variableType)
	{
		this.variableType = variableType;
	}

	/**
	 * With a parsed query, the first use of a name in any case takes the name as is and stores
	 * counter 0 under both the given and the lowercased spelling. Each later use bumps the
	 * lowercased counter and appends it, so "c", "C", "c" give ids from "c", "C1" and "c2".
	 * Without a parsed query no counter is read or changed.
	 */
	public void generateId(String forName)
	{
		int counter = 0;

		if (parsedStatement != null)
		{
			if (nameCounters.get(forName.toLowerCase()) != null)
			{
				counter = ((Integer) nameCounters.get(forName.toLowerCase())).intValue();
				counter++;
				cursorId = CursorNames.generateName(forName + String.valueOf(counter));
				nameCounters.put(forName.toLowerCase(), new Integer(counter));
			}
			else
			{
				cursorId = CursorNames.generateName(forName);
				nameCounters.put(forName, new Integer(counter));
				nameCounters.put(forName.toLowerCase(), new Integer(counter));
			}
		}
		else
		{
			cursorId = CursorNames.generateName(forName);
		}
	}

	public String getCursorId()
	{
		return cursorId;
	}

	/**
	 * Returns the live shared table, so changes made through it affect later generateId calls.
	 */
	public static Hashtable getNameCounters() 
	{
		return nameCounters;
	}

	public static void resetNameCounters() 
	{
		nameCounters = new Hashtable();
	}

	public void setReturnString(String returnString)
	{
		this.returnString = returnString;
	}

	public void setReturnType(String returnType)
	{
		this.returnType = returnType;
	}

	public void setExpressions(ArrayList expressions)
	{
		this.expressions = expressions;
	}

	public ArrayList getExpressions()
	{
		return expressions;
	}

	public void setIsClause(String isClause)
	{
		this.isClause = isClause;
	}

	public void setParsedStatement(SwisSQLStatement parsedStatement)
	{
		this.parsedStatement = parsedStatement;
	}

	public SwisSQLStatement getParsedStatement()
	{
		return this.parsedStatement;
	}

	/**
	 * Builds the cursor's row record: one field per resolved select column, named by cursorId,
	 * which generateStatements has already made unique by the time it calls here.
	 */
	public RecordDeclaration buildCursorResult(Hashtable typesTable)
	{
		RecordDeclaration resultVariable = new RecordDeclaration();
		ArrayList selectColumns = resolveSelectColumns(typesTable);
		PlSqlVariable record_column = null;
		resultVariable.setFields(selectColumns);
		resultVariable.setName(cursorId);
		ArrayList strArrList = new ArrayList();
		for(int i=0;i < selectColumns.size() ; i++)
		{
			record_column = (PlSqlVariable)selectColumns.get(i);
			strArrList.add(record_column.getDataType() + " " + record_column.getVariableName());
		}
		return resultVariable;
	}

	public ArrayList generateStatements(Hashtable typesTable) throws ConvertException
	{
		ArrayList statements=new ArrayList();
		ArrayList initializer;
		PlSqlVariable variable = new PlSqlVariable();

		// The current id is registered first. After that cursorId moves to a unique name, and
		// every later name here uses it: the types table key, stmt_, sql_ and mimevex_.
		variable.registerVariable(cursorId);
		cursorId = CursorNames.nextUniqueName(cursorId);
		ParseState cursorState = new ParseState();
		cursorState.text = "Cursor";
		cursorState.value = this;
		
		// Only a cursor with a query gets a row record and a types table entry. Later lookups find
		// it as a ParseState whose value is this object.
		if (parsedStatement != null) cursorState.typeInfo = buildCursorResult(typesTable);
		
		// Find its type..
		// query is null return..no problem if the cursor is an argument of some other prog.unit
		if (parsedStatement != null) typesTable.put(cursorId, cursorState);

		if (expressions != null)
		{
			for (int i=0; i<expressions.size(); i++)
			{
				// Each variable expression becomes a declaration ending in ";" with no access
				// modifier, unless its name already maps to a ParseState in typesTable.
				if (expressions.get(i) instanceof PlSqlVariable)
				{
					boolean convertIt = true;
					PlSqlVariable var = (PlSqlVariable)expressions.get(i);
					var.setTerminator(";");
					var.setAccessModifier("");
					var.getVariableName();

					typesTable.elements();

					if (typesTable.containsKey(var.getVariableName()) && typesTable.get(var.getVariableName()) instanceof ParseState)
					{
						// Leave the entry as it is..it has been parsed..so 
						// a variable record has been created 
						// its no longer needed..
						convertIt = false;
					}
					if (convertIt) statements.add(var.resolve(typesTable));
				}
			}
		}

		// Define cursor
		PlSqlVariable stmtVar = new PlSqlVariable();

		if (this.options != null)
		{}
		
		stmtVar.setDataType("Statement");		

		if (modifier != null) stmtVar.setAccessModifier(modifier);
		stmtVar.setVariableName("stmt_"+cursorId);
		stmtVar.setEqual("=");
		
		initializer = new ArrayList();
		String stmtCreationOptions = ConnectionConfig.getInstance().getStatementOptions();
		
		// A missing or blank option string gives a plain createStatement(). Otherwise the string
		// is pasted in as the argument list, so options "a, b" give createStatement(a, b).
		if (stmtCreationOptions == null || stmtCreationOptions.trim().equals(""))
		{
			initializer.add("mimevex_conn.createStatement()");
		}
		else
		{
			initializer.add("mimevex_conn.createStatement(" + stmtCreationOptions + ")");
		}
		
		stmtVar.setExpression(initializer);
		stmtVar.setTerminator(";");

		PlSqlVariable sqlVar = new PlSqlVariable();
		sqlVar.setDataType("String");
		sqlVar.setVariableName("sql_"+cursorId);
		if (modifier != null) sqlVar.setAccessModifier(modifier);
		sqlVar.setEqual("=");
		initializer = new ArrayList();
		QueryRewriter rewriter = new QueryRewriter();
		try
		{
			// The rewritten statement object, not its text, becomes the initializer of sql_<id>.
			// If rewriting throws, the initializer is the unindented query in quotes followed by a
			// // remark holding the message.
			this.parsedStatement = rewriter.rewrite(typesTable, parsedStatement);
			initializer.add(this.parsedStatement);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			String remark = "//SQL Query Conversion problem " + e.getMessage();
			String querystring = "\"" + this.parsedStatement.removeIndent(this.parsedStatement.toString()) + "\" " + remark;
			initializer.add(querystring);
			System.out.println("Select Query Exception is " + querystring);
		}

		sqlVar.setExpression(initializer);
		sqlVar.setTerminator(";");

		PlSqlVariable resultSetVar = new PlSqlVariable();
		resultSetVar.setDataType("ResultSet");
		if (modifier != null) resultSetVar.setAccessModifier(modifier);
		resultSetVar.setVariableName("mimevex_"+cursorId);
		resultSetVar.setTerminator(";");
		resultSetVar.setEqual("=");
		initializer = new ArrayList();
		initializer.add("null");
		resultSetVar.setExpression(initializer);

		// The three declarations are added only when there is a query, in the order sql_,
		// mimevex_, stmt_. Declarations from the expressions come before them.
		if (this.parsedStatement != null)
		{
			statements.add(sqlVar);
		    statements.add(resultSetVar);  
		    statements.add(stmtVar);
		}
		
		return statements;
	}

	/**
	 * Records in names, for one select item, the select name mapped to the column it reads from;
	 * resolveSelectColumns uses this to type aliases.
	 */
	public void collectColumnMapping(Hashtable columnTypes, SelectColumn col, Hashtable names)
	{
		String tableName = null;
		int i;

		if (col.getAliasName() != null)
		{
			Vector selList = col.getColumnExpression();

			// if it is a column just make a entry
			// if it is a function find the column that is used
			// as argument..and make the entry.
			for (i=0; i<selList.size(); i++)
			{
				if (selList.get(i) instanceof TableColumn)
				{
					// The scan stops at the first column name that is not a key of columnTypes. If
					// no name stops it, the last name seen is kept.
					tableName = ((TableColumn)selList.get(i)).getColumnName();
					if (!columnTypes.containsKey(tableName))
					{
						break;
					}
				}
				else if (selList.get(i) instanceof FunctionCalls)
				{
					// For a function, the source is its first direct column argument not found in
					// columnTypes, so alias total over SUM(sal) maps total to sal. A null result
					// becomes "*" below.
					tableName = findFunctionColumn((FunctionCalls)selList.get(i), columnTypes);
					break;
				}
				else if (selList.get(i) instanceof SelectColumn)
				{
					// A nested select column adds its own entries to names; it does not set the
					// source for this alias.
					collectColumnMapping(columnTypes, (SelectColumn)selList.get(i), names);
				}
			}

			// An alias with no source maps to "*", which resolveSelectColumns types as double when
			// the table it tries is known.
			if (tableName == null) tableName = "*";
			names.put(col.getAliasName(), tableName);
		}
		else 
		{
			Vector v = col.getColumnExpression();
			String alias = null;

			// There is no mapping..add column itself as one
			// also we may have a * in the selList
			for (i=0; i<v.size(); i++)
			{
				if (v.get(i) instanceof TableColumn)
				{
					alias = ((TableColumn)v.get(i)).getColumnName();
					names.put(alias, alias);
					break;
				}
				else if (v.get(i) instanceof String)
				{
					if (((String)v.get(i)).equals("*"))
					{
						if (tableName != null) 
						{
							names.put("*", tableName);
						}
						else
						{
							names.put("*","*");
						}
						break;
					}
					else if (!((String)v.get(i)).equals("."))
					{
						tableName = (String)v.get(i);
					}
				}
			}
		}
	}

	/**
	 * Only a SELECT yields columns; any other statement, or none, gives an empty list. FROM items
	 * whose table name is not a String are not searched. names is a Hashtable, so the result
	 * follows its key enumeration, not the SELECT order.
	 */
	public ArrayList resolveSelectColumns(Hashtable columnTypes)
	{
		ArrayList columnList = new ArrayList();
		Vector tables = new Vector();
		Hashtable names = new Hashtable();

		if (parsedStatement instanceof SelectQueryStatement)
		{
			Vector fromItemList = ((SelectQueryStatement)parsedStatement).getFromClause().getFromItemList();

			for (int count = 0; count < fromItemList.size(); count++)
			{
				Object fromTableName = ((FromTable) fromItemList.get(count)).getTableName();
				if (fromTableName instanceof String) tables.addElement(fromTableName);
			}

			Vector columns = ((SelectQueryStatement)parsedStatement).getSelectStatement().getSelectItemList();

			String tableName = null;
			for (int j=0; j<columns.size(); j++)
				collectColumnMapping(columnTypes, (SelectColumn)columns.get(j), names);

			for (Enumeration e1 = names.keys(); e1.hasMoreElements(); )
			{
				String colName = (String)e1.nextElement();

				PlSqlVariable var = new PlSqlVariable();

				// Each name is tried against the FROM tables in order, and the first table that
				// matches ends the search. A name that no table matches adds nothing.
				for(int k=0; k < tables.size(); k++)
				{
					Hashtable tableColumns = (Hashtable)MetaDataLoader.tableColumnTypes.get(((String) tables.get(k)).toLowerCase());
					// A table without metadata types the name as String under its lowercased name
					// at once, so no later table is tried for it.
					if (tableColumns == null)
					{
						tableColumns = new Hashtable();
						tableColumns.put(colName, "String");
						if (tableColumns.containsKey(colName))
						{
							var.setVariableName(colName.toLowerCase());
							var.setDataType((String)tableColumns.get(colName));
							columnList.add(var);
							break;
						}
					}
					else if (tableColumns.containsKey(colName.toLowerCase()))
					{
						var.setVariableName(colName.toLowerCase());
						var.setDataType((String)tableColumns.get(colName.toLowerCase()));
						columnList.add(var);
						break;
					}
					else
					{
						// getting here means that alias was given
						// for the column
						tableName = (String)names.get(colName);
	
						// The alias takes the type of its source column, so total mapped to sal
						// gets sal's type from this table.
						if (tableColumns.containsKey(tableName.toLowerCase()))
						{
							var.setVariableName(colName.toLowerCase());
							var.setDataType((String)tableColumns.get(tableName.toLowerCase()));
							columnList.add(var);
							break;
						}
						else if (colName.equals("*") && tableName.equals("*"))
						{
							// write the entire list of variables of the table
							for (Enumeration e2 = tableColumns.keys(); e2.hasMoreElements(); )
							{
								String c = (String)e2.nextElement();
								var = new PlSqlVariable();
								var.setVariableName(c.toLowerCase());
								var.setDataType((String)tableColumns.get(c));
								columnList.add(var);
							}
							break;
						}
						else if (colName.equals("*") && !tableName.equals("*"))
						{
							// A qualifier that names no table of the metadata, such as an alias,
							// takes the columns of the FROM table tried here.
							if (MetaDataLoader.tableColumnTypes.get(tableName.toLowerCase()) != null)
								tableColumns = (Hashtable)MetaDataLoader.tableColumnTypes.get(tableName.toLowerCase());
							// write the entire list of variables of the table
							for (Enumeration e2 = tableColumns.keys(); e2.hasMoreElements(); )
							{
								String c = (String)e2.nextElement();
								var = new PlSqlVariable();
								var.setVariableName(c.toLowerCase());
								var.setDataType((String)tableColumns.get(c));
								columnList.add(var);
							}
							break;
						}
						else if (!colName.equals("*") && tableName.equals("*"))
						{
							var.setVariableName(colName.toLowerCase());
							var.setDataType("double");
							columnList.add(var);
							break;
						}
					}
				}
			}

		}

		return columnList;
	}

	/**
	 * Looks only at arguments that are select columns. It returns the first column name among them
	 * that is not a key of columnTypes, or null if there is none.
	 */
	public String findFunctionColumn(FunctionCalls func, Hashtable columnTypes)
	{
		Vector functionArgs = func.getFunctionArguments();

		for (int i=0; i<functionArgs.size(); i++)
		{
			if (functionArgs.get(i) instanceof SelectColumn )
			{
				Vector sc = ((SelectColumn) functionArgs.get(i)).getColumnExpression();				
				
				for (int j=0; j<sc.size(); j++)
				{
					if (sc.get(j) instanceof TableColumn)
					{
						String colName = ((TableColumn)sc.get(j)).getColumnName();
						
						if (!columnTypes.containsKey(colName))
						{
							return colName;
						}
					}
					else if (sc.get(j) instanceof FunctionCalls)
					{
						findFunctionColumn((FunctionCalls)sc.get(j), columnTypes);
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Refreshes sqlStatement first, so the saved SQL is the target-dialect text. It then writes
	 * one KEY :: value line per non-null field, with SWISSQL_STATEMENT first, and ends with
	 * END_CURSOR_DECLARATION. Errors are printed, not thrown.
	 */
	public void writeDeclaration(PrintWriter out)
	{
		try 
		{
            if (parsedStatement != null) 
            {
                updateSqlText();
                out.println("SWISSQL_STATEMENT" + "       ::  " + sqlStatement);
            }
			if (cursorName != null) out.println("CURSOR" + "                  ::  " + cursorName);
			if (cursorId != null) out.println("ID" + "                      ::  " + cursorId);
			if (isClause != null) out.println("IS" + "                      ::  " + isClause);
			if (this.modifier != null) out.println("MODIFIER" + "                ::  " + modifier);
			if (returnString != null) out.println("RETURNSTRING" + "            ::  " + returnString);
			if (returnType != null) out.println("RETURNTYPE" + "              ::  " + returnType);
			if (expressions != null) 
            { 
                out.println("BEGIN_EXPRESSION");
                writeExpressions(out, expressions); 
            }
			out.println("END_CURSOR_DECLARATION");
		}
        catch(Exception e) 
        {
            e.printStackTrace();
        }
	}

	/**
	 * Reads lines until END_CURSOR_DECLARATION or end of input. Blank lines, unknown keys, and
	 * DECLARATION and TEMPTABLE lines are passed over.
	 */
	public void readDeclaration(BufferedReader in)
	{
		String str,key;
		str = null;
		try 
		{
			while ((str=in.readLine())!=null) 
			{
				// Every ':' ends the key; the value is the whole text after the first "::", so a
				// value holding colons, such as 'HH24:MI' or a bind :x, is kept.
				StringTokenizer st=new StringTokenizer(str,"::");
				key="";
				String value = null;
				if (st.hasMoreTokens()) 
				{
        	        key=st.nextToken().trim();
					if (st.hasMoreTokens()) 
					{
						value = str.substring(str.indexOf("::") + 2).trim();
					}
				}
				if(key.equalsIgnoreCase("END_CURSOR_DECLARATION"))
					return;
				else if (key.equalsIgnoreCase("CURSOR"))
				{
					cursorName = value;
				}
				else if (key.equalsIgnoreCase("DECLARATION")) 
				{
                }
				else if (key.equalsIgnoreCase("ID"))
				{
                    cursorId = value;
				}
				else if (key.equalsIgnoreCase("IS"))
				{
					isClause = value;
				}
				else if (key.equalsIgnoreCase("MODIFIER"))
				{
					modifier = value;
				}
				else if (key.equalsIgnoreCase("RETURNSTRING"))
				{
					returnString = value;
				}
				else if (key.equalsIgnoreCase("RETURNTYPE"))
				{
					returnType = value;
				}
				else if (key.equalsIgnoreCase("TEMPTABLE"))
				{}
				else if (key.equalsIgnoreCase("BEGIN_EXPRESSION"))
				{
					// The whole expression block, up to its END_EXPRESSION, is read before this
					// loop goes on.
					expressions = readExpressions(in);
				}
				else if (key.equalsIgnoreCase("SWISSQL_STATEMENT")) 
				{
                    sqlStatement=value;
                    // The saved text is parsed again. A parse exception ends the loop through the
                    // catch, so the rest of the block stays unread in the reader.
                    parseSql();
                }
			}
		}
        catch(Exception e) 
        {
            e.printStackTrace();
        }
	}

	/**
	 * Only PlSqlVariable items are written, each after a BEGIN_VARIABLE_DECLARATION line.
	 * END_EXPRESSION is written even for an empty list, but a null list fails inside the try and
	 * is printed with no END_EXPRESSION.
	 */
	public static void writeExpressions(PrintWriter out, ArrayList list)
	{
		try 
		{
			for (int i=0; i<list.size(); i++)
			{
				if (list.get(i) instanceof PlSqlVariable)
				{
					out.println("BEGIN_VARIABLE_DECLARATION");
					((PlSqlVariable) list.get(i)).write(out);
				}
			}
			out.println("END_EXPRESSION");
		}
        catch(Exception e) 
        {
            e.printStackTrace();
        }
	}

	/**
	 * Each BEGIN_VARIABLE_DECLARATION passes the reader to PlSqlVariable.read, which takes that
	 * variable's lines. The list is returned at END_EXPRESSION, or as far as it was read at end of
	 * input or on an error.
	 */
	public static ArrayList readExpressions(BufferedReader in)
	{
		String str,key;
		str = null;
		ArrayList list = new ArrayList();
		try 
		{
			while ((str=in.readLine())!=null) 
			{
				StringTokenizer st=new StringTokenizer(str,"::");
				key = "";
				String value = null;
				if (st.hasMoreTokens()) 
				{
        	        key=st.nextToken().trim();
					if (st.hasMoreTokens()) 
					{
						value = st.nextToken().trim();
					}
				}
				if(key.equalsIgnoreCase("END_EXPRESSION"))
				{
					return list;
				}
				else if (key.equalsIgnoreCase("BEGIN_VARIABLE_DECLARATION"))
				{
					PlSqlVariable var = new PlSqlVariable();
					var.read(in);
					list.add(var);
				}
			}
		}
        catch(Exception e) 
        {
            e.printStackTrace();
        }
		return list;
	}
}
