/*
 * Turns one PL/SQL variable, constant or assignment into a line of Java source. resolve() maps the
 * PL/SQL type to a Java type and fills in a default or converted initializer. It also records the
 * name in the caller's symbols Hashtable as ParseState entries, and in the static lists shared by
 * all instances and by Registry.parsedResults. It returns this object, or a list that adds
 * declarations which must be emitted with it. toString() prints whatever the fields hold, so Java
 * text comes out only after resolve has rewritten them. write/read and
 * writeExpression/readExpression save and restore a declaration as "KEY :: value" lines between
 * BEGIN_/END_ markers.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.SwisSQLAPI;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.update.UpdateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.update.WhereCurrentClause;
import com.mimevex.plsql.util.ConnectionConfig;
import com.mimevex.plsql.util.CursorNames;
import com.mimevex.plsql.util.UniqueNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instances are built by the parser through the setters, resolved once against a symbols table,
 * then printed; the static fields below are shared by every instance and are never cleared here.
 */
public class PlSqlVariable implements Serializable
{
	/**
	 *  Data type in the original pl/sql statement
	 *
	 */
	private String dataType;

	/**
	 *  Variable name in the original pl/sql statement
	 *
	 */
	private String variableName;

	/**
	 *  String representation of the equal symbol. If this is present then initialization for the variable is emitted.
	 */
	private String equal = null;

	/**
	 *  List of expressions; this holds all of the actual 'work' of the statement.
	 *  Example: statement "x := y * 1 ;" results in the expression list { "y", "*", "1" }
	 */
	private ArrayList expression = new ArrayList();

	/**
	 *  String that contains a semicolon if the statement is terminated, or else it contains null.
	 *
	 */
	private String terminator;

	/**
	 *  Dimensions
	 */
	private int dimensions = 0;

	/**
	 *  Comment emitted before the declaration, if any.
	 */
	private Comment owner;

	/**
	 *  Modifier emitted before the data type; set to "final" when present.
	 */
	private String modifier;

	/**
	 * Filled by resolve for OUT parameters with "type name" strings, prefixed "VEMBUIN " when the
	 * parameter is also IN; getDeclarations returns this same shared list.
	 */
	public static ArrayList declarations = new ArrayList();

	/**
	 * Set to false by toString or appendList when a "NotSupported" token is printed; toString then
	 * turns its whole output into a // line.
	 */
	private boolean supported = true;

	/**
	 * Printed before the modifier and the type, followed by a space.
	 */
	private String accessModifier = null;

	/**
	 * Neither subtype field is used by resolve or toString; they only pass through write and read.
	 */
	private String subtype;
	private String subtypeIs;
	private boolean pendingFlag = false;
	private boolean flagged;
	/**
	 * When outMode is set, resolve adds this parameter to the static declarations list; inMode
	 * only changes the prefix used there.
	 */
	private String inMode;
	private String outMode;
	/**
	 * Set when the statement targets an indexed name such as t(i); resolve then rewrites the
	 * expression around the ColumnRef, and toString prints the ColumnRef text before the type and
	 * name.
	 */
	private ColumnRef tableDeclaration;
	/**
	 * Lower-case copy of variableName, used as the second key for every symbols entry; resolve
	 * refreshes it each time it changes variableName.
	 */
	private String lowerName;
	/**
	 * Makes qualifyName use the "global_<package>." prefix even inside a routine.
	 */
	private boolean globalScope = false;

	/**
	 * Static, so one value serves all declarations; write saves it when non-zero and read restores
	 * it.
	 */
	public static int countValue;
	/**
	 * Set when the converted initializer starts with a CaseBlock, so toString prints the block's
	 * text before the declaration and only its case expression in the value.
	 */
	private boolean hasObjectValue = false;
	/**
	 * Element count for byte[] types, taken from "raw(n)" or set to "1"; used to build the default
	 * "new byte[n]".
	 */
	private String arraySize = null;

	/**
	 * Used as a set: keys come from qualifyName and every value is an empty string.
	 */
	public static Hashtable declaredVariables = new Hashtable();

	/**
	 *  This method is the core of the variable and constant declaration conversion.
	 *  Given a variable declaration such as:
	 *  x pls_integer := y;
	 *  it converts it to
	 *  int x = y;
	 *
	 */

	public Object resolve (Hashtable symbols) throws ConvertException
	{
		// Declarations that must be emitted before this one, such as the Statement for a ref
		// cursor; when not empty, the result is this list with this object added last.
		ArrayList dependencies = new ArrayList();

		// Registration happens before normalizing, so the key is built from the name exactly as
		// parsed, lower-cased and qualified by the current routine.
		registerVariable (variableName);

		if (variableName != null)
		{
			variableName = CursorNames.normalize (variableName);
		}

		// The type mapping runs only for declarations; a plain assignment has a null dataType and
		// skips straight to the initializer.
		if (dataType != null)
		{
			// Assumes variableName is set whenever dataType is.
			lowerName = variableName.toLowerCase();

			// Registry keys are lower-case type names. A package variable lends its own data type,
			// and a package type registers itself in symbols and loses its prefix, so "pkg.t_rec"
			// becomes "t_rec".
			if (PackageDeclaration.registry.containsKey (dataType.toLowerCase()))
			{
				Object variableInfo = PackageDeclaration.registry.get (dataType.toLowerCase());

				if (variableInfo instanceof PlSqlVariable)
				{
					dataType = ((PlSqlVariable) PackageDeclaration.registry.get (dataType.toLowerCase())).getDataType();
				}

				if (variableInfo instanceof TypeDeclaration)
				{
					((TypeDeclaration) variableInfo).registerType (symbols);

					if (dataType.indexOf (".") != -1)
					{
						dataType = dataType.substring (dataType.indexOf (".") + 1);
					}
				}
			}

			// These three types are lower-cased so the exact equals checks in the
			// default-initializer branch below match them whatever case they were written in.
			if (dataType.equalsIgnoreCase ("utl_smtp.connection") ||
			        dataType.equalsIgnoreCase ("utl_tcp.connection") ||
			        dataType.equalsIgnoreCase ("utl_file.file_type"))
			{
				dataType = dataType.toLowerCase();
			}

			// An exact match in DatatypeMap wins; the prefix tests below catch sized forms such as
			// "varchar2(30)" or "number(10,2)".
			if (DatatypeMap.datatypeMap.containsKey (dataType))
			{
				dataType = (String) DatatypeMap.datatypeMap.get (dataType);    // it is a basic type, so we will just convert it to another basic type.
			}
			else
			{
				// The order of tests matters: "number(38)" is tested before the general "number"
				// branch, so number(38) becomes int while number(10,2) becomes double. These
				// startsWith tests are case-sensitive, so only lower-case type text matches them.
				if ( dataType.startsWith ("integer") || dataType.startsWith ("pls_integer") || dataType.startsWith ("binary_integer") ||
				        dataType.startsWith ("number(38)") || dataType.startsWith ("natural") || dataType.startsWith ("positive") ||
				        dataType.startsWith ("numeric") )
				{
					dataType = "int";
				}

				else if ( dataType.startsWith ("number") || dataType.startsWith ("real") || dataType.startsWith ("double precision") ||
				              dataType.startsWith ("float") )
				{
					dataType = "double";
				}

				else if ( dataType.startsWith ("varchar") || dataType.startsWith ("char") || dataType.startsWith ("nvarchar") ||
				              dataType.startsWith ("nchar") || dataType.startsWith ("string") || dataType.startsWith ("national") )
				{
					dataType = "String";
				}
				else if (dataType.equalsIgnoreCase ("long"))
				{
					dataType = "long";
				}
				else if (dataType.equals ("date"))
				{
					dataType = "java.sql.Date";
				}
				else if (dataType.equalsIgnoreCase ("timestamp"))
				{
					dataType = "java.sql.Timestamp";
				}
				else if (dataType.equals ("boolean"))
				{
					dataType = "boolean";
				}
				else if (dataType.equals ("time"))
				{
					dataType = "java.sql.Time";
				}
				else if (dataType.equals ("dbms_output.chararr"))
				{
					dataType = "ArrayList";
				}
				else if (dataType.startsWith ("decimal") || dataType.startsWith ("dec"))
				{
					dataType = "Decimal";
				}
				else if (dataType.equalsIgnoreCase ("rowid"))
				{
					dataType = "long";
				}
				else if (dataType.startsWith ("raw") || dataType.startsWith ("longraw"))
				{
					// For "raw(16)" the text between the parentheses, "16", becomes arraySize; a
					// plain "raw" gets "1". The default initializer later becomes "new byte[16]".
					if (dataType.indexOf ("(") > 0)
					{
						arraySize = dataType.substring (dataType.indexOf ("(") + 1,
						                                dataType.indexOf (")"));
					}
					else
					{
						arraySize = "1";
					}

					dataType = "byte[]";
				}
				else if (dataType.equalsIgnoreCase ("Exception"))
				{
					// An exception declaration becomes an exception class record, and resolve
					// returns null so no Java declaration is emitted. A repeated name raises the
					// existing entry's kind and stores it under both keys; a first one gets a kind
					// 0 entry under the lower-case key only.
					DeclarationRecord record = new DeclarationRecord();
					record.setClassName (variableName);
					record.markAsException();
					Registry.parsedResults.add (record);

					if (symbols.containsKey (variableName))
					{
						ParseState info = (ParseState) symbols.get (variableName);
						info.kind++;
						symbols.put (variableName, info);
						symbols.put (lowerName.toLowerCase(), info);
					}
					else
					{
						ParseState info = new ParseState();

						info.text = "Exception";
						info.kind = 0;
						symbols.put (lowerName, info);
					}

					return null;
				}
				else if (dataType.indexOf ("%type") > 0)
				{
					// "emp.ename%type" loses its five-character suffix and splits into table "emp"
					// and column "ename", both looked up in lower case. A known table with an
					// unknown column leaves the raw %type text as the type; an unknown table gives
					// String with a marker comment.
					StringTokenizer pieces = new StringTokenizer (dataType.substring (0,
					                         dataType.length() - 5),
					                         "."); // %type is 5 chars

					if (pieces.countTokens() > 1)
					{
						String tableName = pieces.nextToken();

						if (MetaDataLoader.tableColumnTypes.containsKey (tableName.toLowerCase()))
						{
							Hashtable columnTypes = (Hashtable) MetaDataLoader.tableColumnTypes.get (tableName.toLowerCase());
							String columnName = pieces.nextToken();

							if (columnTypes.containsKey (columnName.toLowerCase()))
							{
								dataType = (String) columnTypes.get (columnName.toLowerCase());
							}
						}
						else
						{
							dataType = "String  /** METADATA NOT FOUND *********/";
						}
					}
					else
					{
						// A single name such as "v_sal%type" copies the type text of that
						// variable's symbols entry, matched on exact case; a PL/SQL table type
						// instead gets a new PLSQLTableRecord built from the entry's value.
						String variableString = dataType.substring (0, dataType.length() - 5);

						if (symbols.containsKey (variableString) &&
						        (symbols.get (variableString) instanceof ParseState))
						{
							ParseState info = (ParseState) symbols.get (variableString);
							dataType = info.text;

							if (info.text.equalsIgnoreCase ("plsqltable"))
							{
								dataType = "PLSQLTableRecord";
								equal = " =";
								expression.add ("new ");
								expression.add ("PLSQLTableRecord(\"" + info.value + "\")");
							}
						}
					}
				}
				else if (dataType.indexOf ("%rowtype") > 0)   // cursor or table row type
				{
					// "%rowtype" is eight characters. Only the last dotted piece is kept, because
					// countTokens counts the tokens still left: "scott.c1%rowtype" skips "scott"
					// and keeps "c1".
					String cursorVariableName = dataType.substring (0, dataType.length() - 8);
					StringTokenizer pieces = new StringTokenizer (cursorVariableName, ".");

					while (pieces.hasMoreTokens())
					{
						if (pieces.countTokens() == 1)
						{
							cursorVariableName = pieces.nextToken();
						}
						else
						{
							pieces.nextToken();
						}
					}

					cursorVariableName = CursorNames.normalize (cursorVariableName);

					// A cursor entry with a value makes this "c1 x = new c1();" and builds a
					// holder class named after the cursor. Each cursor field is resolved
					// recursively, which also enters it in symbols, and listed as "type name".
					if (symbols.containsKey (cursorVariableName))
					{
						ParseState info = (ParseState) symbols.get (cursorVariableName);

						if (info.value != null)
						{
							ParseState holderInfo = new ParseState();

							dataType = cursorVariableName;
							equal = "=";
							expression.add ("new ");
							expression.add (cursorVariableName);
							expression.add ("()");
							terminator = ";";

							ArrayList subDefinitions = info.typeInfo.getFields();
							ArrayList holderFields = new ArrayList();

							for (int index = 0; index < subDefinitions.size(); index++)
							{
								if (subDefinitions.get (index) instanceof PlSqlVariable)
								{
									Object tmpResult = ((PlSqlVariable) subDefinitions.get (index)).resolve (symbols);

									if (tmpResult instanceof PlSqlVariable)
									{
										PlSqlVariable subDeclaration = (PlSqlVariable) tmpResult;

										subDeclaration.setEqual ("=");
										subDeclaration.setTerminator (";");

										holderFields.add (subDeclaration.getDataType() + " " +
										               subDeclaration.getVariableName());
									}
								}
							}

							DeclarationRecord holderRecord = new DeclarationRecord();

							holderRecord.setClassName (cursorVariableName);
							holderRecord.setFields (holderFields);
							Registry.parsedResults.add (holderRecord);
							// The variable's entry is marked "Cursor" and shares the cursor's
							// typeInfo, so later field references on it can be resolved.
							holderInfo.text = "Cursor";
							holderInfo.typeInfo = info.typeInfo;
							symbols.put (variableName, holderInfo);
							symbols.put (lowerName, holderInfo);
						}
					}
					else
					{
						// A table row type turns every column into a "type name" field.
						// Hashtable.elements() and keys() enumerate in the same order, so each
						// type is paired with its own column.
						if (MetaDataLoader.tableColumnTypes.containsKey (cursorVariableName.toLowerCase()))
						{
							Hashtable columnTypes = (Hashtable) MetaDataLoader.tableColumnTypes.get (cursorVariableName.
							                        toLowerCase());
							ArrayList subDefinitions = new ArrayList();
							Enumeration elements = columnTypes.elements();
							Enumeration keys = columnTypes.keys();

							while (elements.hasMoreElements())
							{
								String columnType = (String) elements.nextElement();
								String columnName = (String) keys.nextElement();

								subDefinitions.add (columnType + " " + columnName);
							}

							DeclarationRecord rowRecord = new DeclarationRecord();
							rowRecord.setClassName (cursorVariableName);

							//entry for cursor variablename should be made only once
							boolean found = false;

							// A class record is added only if none with this name exists, so
							// several %rowtype variables of one table share one class.
							for (int i = 0; i < Registry.parsedResults.size(); i++)
							{
								if (((DeclarationRecord) Registry.parsedResults.get (i)).getClassName().equals (cursorVariableName))
								{
									found = true;
									break;
								}
							}

							if (!found)
							{
								rowRecord.setFields (subDefinitions);
								Registry.parsedResults.add (rowRecord);
							}

							dataType = cursorVariableName;
							equal = "=";
							expression.add ("new " + cursorVariableName + "()");
						}
					}
				}
				else
				{
					// The type is a user-defined name known to symbols; its entry's text chooses
					// between a record, a ref cursor, a PL/SQL table, a varray, a fixed-size
					// array, or a plain alias.
					if (symbols.containsKey (dataType))
					{
						ParseState info = (ParseState) symbols.get (dataType);

						// A record type gets "= new T()" as its initializer.
						if (info.text.equals ("Record"))
						{
							expression.add ("new ");
							expression.add (dataType);
							expression.add ("()");
							equal = "=";
						}
						else if (info.text.equalsIgnoreCase ("RefCursor"))
						{
							// A ref cursor with no value also needs a Statement. A separate
							// "stmt_<name> = mimevex_conn.createStatement()" declaration is queued
							// and returned ahead of this one. When a statement timeout is
							// configured and not blank, it is passed as the argument.
							if (info.value == null)
							{
								PlSqlVariable stmtDeclaration = new PlSqlVariable();

								// The Statement's declaration is registered under the ref cursor
								// entry's parent name, before the Statement gets its own name.
								if (info.parent != null)
								{
									stmtDeclaration.registerVariable (info.parent.toString());
								}

								stmtDeclaration.setVariableName ("stmt_" + variableName);
								stmtDeclaration.setDataType ("Statement");
								stmtDeclaration.setEqual ("=");
								stmtDeclaration.setTerminator (";");

								ArrayList newExpression = new ArrayList();
								String timeout = ConnectionConfig.getInstance().getStatementOptions();

								if (timeout == null || timeout.trim().equals (""))
								{
									newExpression.add ("mimevex_conn.createStatement()");
								}
								else
								{
									newExpression.add ("mimevex_conn.createStatement(" + timeout + ")");
								}
								stmtDeclaration.setExpression (newExpression);
								dependencies.add (stmtDeclaration);
								// The ResultSet itself starts as null; an entry that already has a
								// value gets the type name as its expression instead.
								expression.add ("null");
							}
							else
							{
								expression.add (dataType);
							}

							// The "=" is kept only for terminated statements; an unterminated one
							// prints type and name alone.
							if (terminator != null)
							{
								equal = "=";
							}
							else
							{
								equal = null;
							}

							dataType = "ResultSet";
						}
						else if (info.text.equals ("PlSqlTable"))
						{
							if (terminator != null)
							{
								equal = "=";
							}
							else
							{
								equal = null;
							}

							// With no initializer the table is just constructed. With a
							// constructor call such as tab_t(1, 2) the values become put calls: "=
							// new PLSQLTableRecord(\"v\"); x.put(1); x.put(2)". The last put has
							// no ";" because toString appends the terminator.
							if (expression.isEmpty())
							{
								expression.add ("new ");
								expression.add ("PLSQLTableRecord(\"" + info.value + "\")");
							}
							else
							{
								ArrayList args = flattenArguments (expression, symbols);
								expression = new ArrayList();
								expression.add ("new ");
								expression.add ("PLSQLTableRecord(\"" + info.value + "\");");

								for (int i = 0; i < args.size(); i++)
								{
									expression.add ("\n\t\t");

									if (i < args.size() - 1)
									{
										expression.add (variableName + ".put(" + args.get (i).toString() +
										                ");");
									}
									else
									{
										expression.add (variableName + ".put(" + args.get (i).toString() +
										                ")");
									}
								}
							}
						}
						else if (info.text.equalsIgnoreCase ("Varray"))
						{
							// Same shape as the PL/SQL table case, but built on VarrayTableRecord.
							if (terminator != null)
							{
								equal = "=";
							}
							else
							{
								equal = null;
							}

							if (expression.isEmpty())
							{
								expression.add ("new ");
								expression.add ("VarrayTableRecord(\"" + info.value + "\")");
							}
							else
							{
								ArrayList args = flattenArguments (expression, symbols);
								expression = new ArrayList();
								expression.add ("new ");
								expression.add ("VarrayTableRecord(\"" + info.value + "\");");

								for (int i = 0; i < args.size(); i++)
								{
									expression.add ("\n\t\t");

									if (i < args.size() - 1)
									{
										expression.add (variableName + ".put(" +
										                args.get (i).toString() + ");");
									}
									else
									{
										expression.add (variableName + ".put(" +
										                args.get (i).toString() + ")");
									}
								}
							}
						}
						else if (info.position != 0)
						{
							// A non-zero position marks a fixed-size array type, so "T" becomes
							// "T[ ]" and a constructor call becomes a brace initializer. Any other
							// first token is replaced by an empty "{}".
							dataType = info.text + "[ ]";

							if (!expression.isEmpty())
							{
								ArrayList modifiedExpression = new ArrayList();

								modifiedExpression.add ("{");

								if (expression.get (0) instanceof PlSqlFunctionCall)
								{
									PlSqlFunctionCall functionCall = (PlSqlFunctionCall) expression.get (0);
									ArrayList args = functionCall.getArguments();

									for (int i = 0; i < args.size(); i++)
									{
										modifiedExpression.add (args.get (i));
									}

									// The argument list holds commas between values, so n values
									// give size 2n-1 and size/2 is n-1. For String arrays the loop
									// pads with nulls up to position: values a , b , c with
									// position 5 give i = 3 and two ",null" pairs, five elements
									// in all.
									if (info.position != (args.size() / 2))
									{
										if (dataType.startsWith ("String"))
										{
											int i = info.position - (args.size() / 2);

											for (int j = 1; j < i; j++)
											{
												modifiedExpression.add (",");
												modifiedExpression.add ("null");
											}
										}
									}
								}
								modifiedExpression.add ("}");
								expression = modifiedExpression;
							}

							// The array variable gets its own kind 1 entry under both keys.
							// Because its text contains "[", the redeclaration branch below leaves
							// it untouched.
							ParseState arrayInfo = new ParseState();
							arrayInfo.kind = 1;

							arrayInfo.text = dataType;
							arrayInfo.position = info.position;
							symbols.put (variableName, arrayInfo);
							symbols.put (lowerName, arrayInfo);
						}
						else
						{
							// Any other known type is an alias, and its entry's text becomes the
							// Java type.
							dataType = info.text;
						}
					}
				}
			}

			// First declaration of this name in symbols gets a kind 1 entry. Its text is the
			// mapped type, except for the special cases below.
			if ( (!symbols.containsKey (variableName)) && (!symbols.containsKey (lowerName)))
			{
				ParseState newInfo = new ParseState();
				newInfo.kind = 1;

				// Looks up the already mapped type. A record keeps its field info. PL/SQL tables
				// and varrays switch the declared type to their runtime class, keeping the entry's
				// value for later element access.
				if (symbols.containsKey (dataType))
				{
					ParseState typeInfo = (ParseState) symbols.get (dataType);

					if (typeInfo.text.equals ("Record"))
					{
						newInfo.text = "Record";
						newInfo.typeInfo = typeInfo.typeInfo;
					}

					if (typeInfo.text.equals ("PlSqlTable"))
					{
						newInfo.text = "PlSqlTable";
						newInfo.value = typeInfo.value;
						newInfo.identifier = typeInfo.identifier;
						dataType = "PLSQLTableRecord";
					}

					if (typeInfo.text.equalsIgnoreCase ( ("Varray")))
					{
						newInfo.text = "Varray";
						newInfo.value = typeInfo.value;
						dataType = "VarrayTableRecord";
					}
				}
				else if ( (MetaDataLoader.tableColumnTypes.containsKey (dataType.toLowerCase())))
				{
					newInfo.text = dataType;
				}
				else if ( (dataType.indexOf ("owa_text") != -1)
				          || (dataType.indexOf ("OWA_TEXT") != -1))
				{
					// The text after the first dot, lower-cased, picks the class:
					// "owa_text.vc_arr" gives Vc_Arr with "= new Vc_Arr()". Without a dot indexOf
					// gives -1 and the whole text is tested. A suffix that matches nothing leaves
					// dataType as it was.
					int dotPosition = dataType.indexOf (".");
					String dataTypePrefix = dataType.substring (dotPosition + 1).toLowerCase();

					if (dataTypePrefix.startsWith ("vc_arr"))
					{
						dataType = "Vc_Arr";
						equal = "=";
						expression.add ("new ");
						expression.add ("Vc_Arr");
						expression.add ("()");
					}
					else if (dataTypePrefix.startsWith ("row_list"))
					{
						dataType = "RowList";
						equal = "=";
						expression.add ("new ");
						expression.add ("RowList");
						expression.add ("()");
					}
					else if (dataTypePrefix.startsWith ("multi_line"))
					{
						dataType = "Multi_Line";
						equal = "=";
						expression.add ("new ");
						expression.add ("Multi_Line");
						expression.add ("()");
					}
					newInfo.text = "OWA_TEXT." + dataType;
				}
				else if ( (dataType.indexOf ("owa_pattern") != -1)
				          || (dataType.indexOf ("OWA_PATTERN") != -1))
				{
					int dotPosition = dataType.indexOf (".");
					String dataTypePrefix = dataType.substring (dotPosition + 1).toLowerCase();

					if (dataTypePrefix.startsWith ("pattern"))
					{
						dataType = "Pattern";
						equal = "=";
						expression.add ("new ");
						expression.add ("Pattern");
						expression.add ("()");
					}
					newInfo.text = "OWA_PATTERN." + dataType;
				}
				else if ( (dataType.indexOf ("owa_opt_lock") != -1)
				          || (dataType.indexOf ("OWA_OPT_LOCK") != -1))
				{
					int dotPosition = dataType.indexOf (".");
					String dataTypePrefix = dataType.substring (dotPosition + 1).toLowerCase();

					if (dataTypePrefix.startsWith ("vc_arr"))
					{
						dataType = "Vc_Arr";
						equal = "=";
						expression.add ("new ");
						expression.add ("Vc_Arr");
						expression.add ("()");
					}
					// This entry's text takes the "OWA_PATTERN." prefix, as the next branch's does
					// too.
					newInfo.text = "OWA_PATTERN." + dataType;
				}
				else if ( (dataType.indexOf ("owa_cookies") != -1)
				          || (dataType.indexOf ("OWA_COOKIES") != -1))
				{
					int dotPosition = dataType.indexOf (".");
					String dataTypePrefix = dataType.substring (dotPosition + 1).toLowerCase();

					if (dataTypePrefix.startsWith ("vc_arr"))
					{
						dataType = "Vc_Arr";
						equal = "=";
						expression.add ("new ");
						expression.add ("Vc_Arr");
						expression.add ("()");
					}
					else
					{
						// Any other owa_cookies type gets a marker comment as its expression.
						expression.add (" // OWA_COOKIES DATATYPE NOT SUPPORTED ");
					}
					newInfo.text = "OWA_PATTERN." + dataType;
				}
				else
				{
					newInfo.text = dataType;
				}

				symbols.put (variableName, newInfo);
				symbols.put (lowerName, newInfo);
			}
			else
			{
				// The name is already known; the exact-case key is tried first, then the
				// lower-case one.
				ParseState currentInfo = (ParseState) symbols.get (variableName);

				if (currentInfo == null)
				{
					currentInfo = (ParseState) symbols.get (lowerName);
				}

				// Array entries are left alone. An entry without member symbols is copied with
				// kind raised by one, which counts how often the name was declared. An entry with
				// member symbols, such as a package, is replaced by a fresh kind 0 entry of this
				// type.
				if (currentInfo.text.indexOf ("[") < 0)
				{
					if (currentInfo.symbols == null)
					{
						ParseState newInfo = new ParseState (currentInfo);
						newInfo.kind++;
						symbols.put (variableName, newInfo);
						symbols.put (lowerName, newInfo);
					}
					else
					{
						ParseState newInfo = new ParseState();
						newInfo.symbols = null;
						newInfo.text = dataType;
						newInfo.kind = 0;
						symbols.put (variableName, newInfo);
						symbols.put (lowerName, newInfo);
					}
				}
			}

			if ( (symbols.containsKey (variableName)) || (symbols.containsKey (lowerName)))
			{
				ParseState info = (ParseState) symbols.get (variableName);

				if (info == null)
				{
					info = (ParseState) symbols.get (lowerName);
				}
			}

			// Only OUT and IN OUT parameters are listed; "VEMBUIN " marks the IN OUT ones.
			if (outMode != null)
			{
				if (inMode != null)
				{
					declarations.add ("VEMBUIN " + dataType + " " + variableName);
				}
				else
				{
					declarations.add (dataType + " " + variableName);
				}
			}
		}

		if (!expression.isEmpty())
		{
			SqlExpressionConverter sqlExpressionConverter = new SqlExpressionConverter();

			sqlExpressionConverter.setProcedureName (variableName);

			// A bare name that the current routine declares is turned into a function call, so the
			// checks below treat it like a call.
			if (expression.get (0) instanceof String)
			{
				RoutineSignature currentRoutine = (RoutineSignature) RoutineSignature.instances.get ("current_instance");

				if (currentRoutine != null)
				{
					if (currentRoutine.getDeclarations().containsKey (expression.get (0)))
					{
						PlSqlFunctionCall functionCall = new PlSqlFunctionCall();
						functionCall.setIdentifier ( (String) expression.get (0));
						expression.set (0, functionCall);
					}
				}
			}

			String declaredType = null;

			// The full name skips the user part when it equals the identifier: with user and
			// identifier both utl_tcp and additional id read_line, the name is
			// "utl_tcp.read_line".
			if (expression.get (0) instanceof PlSqlFunctionCall)
			{
				PlSqlFunctionCall call = (PlSqlFunctionCall) expression.get (0);
				String additional = call.getAdditionalId();
				String identifier = call.getIdentifierName();
				String callerUser = call.getUser();
				String functionName = "";

				if (identifier.equals (callerUser))
				{
					functionName = identifier + "." + additional;
				}
				else
				{
					functionName = callerUser + "." + identifier + "." + additional;
				}

				// Routines are stored under "<package>.<name>" while a package prefix is set, else
				// under the bare name.
				String routineKey = (RoutineSignature.packagePrefix != null) ? (RoutineSignature.packagePrefix + "." + identifier) :
				                     identifier;
				RoutineSignature routine = (RoutineSignature) RoutineSignature.instances.get (routineKey);

				// A function of another file is known from its saved descriptor.
				if (routine != null || PfdDescriptor.returnsRecord (CursorNames.normalize (identifier).toLowerCase()))
				{
					// A function with a returns class changes the declaration to that class. The
					// name gets a unique "mimevexReturns" suffix.
					if (routine == null || routine.isReturnsRecord())     // Returns mimevexReturns
					{
						// declaredType keeps the original type; the declaration itself becomes
						// "<Fn>Returns mimevexReturnsN", with N from UniqueNames so each one is
						// distinct.
						declaredType = dataType;
						dataType = CursorNames.normalize (identifier) + "Returns";
						variableName = "mimevexReturns" + UniqueNames.nextSuffix ("mimevexReturns");
					}
				}

				if ( (functionName.indexOf ("utl_tcp.read_line") >= 0) ||
				        (functionName.indexOf ("utl_tcp.read_text") >= 0))
				{
					// These two utl_tcp reads return several values, so the target becomes an
					// Object[] with a unique "returnsN" name.
					dataType = "Object[]";
					variableName = "returns" + UniqueNames.nextSuffix ("returns");
				}
			}

			// The converter can also queue extra statements, which are collected from it after the
			// conversion.
			expression = sqlExpressionConverter.convertTokens (expression, symbols);

			if (!expression.isEmpty())
			{
				// The target's type as recorded in symbols; it stays empty when the name is not
				// found.
				String equalSignDataType = "";

				if (variableName != null)
				{
					lowerName = variableName.toLowerCase();

					if ( (symbols.containsKey (variableName)) || (symbols.containsKey (lowerName)))
					{
						ParseState info;
						info = (ParseState) symbols.get (variableName);

						if (info == null)
						{
							info = (ParseState) symbols.get (lowerName);
						}
						equalSignDataType = info.text;
					}
				}

				// A null literal is replaced to suit the target type: -1 for int, long, float and
				// double, false for boolean, null otherwise. "x pls_integer := null;" gives "int
				// x=-1;".
				if ( (!expression.isEmpty()) && (expression.get (0) instanceof String) &&
				        (((String) expression.get (0)).equals ("null")))
				{
					if (equalSignDataType.equals ("int"))
					{
						expression.remove (0);
						expression.add ("-1");
					}
					else if (equalSignDataType.equals ("long"))
					{
						expression.remove (0);
						expression.add ("-1");
					}
					else if (equalSignDataType.equals ("float"))
					{
						expression.remove (0);
						expression.add ("-1");
					}
					else if (equalSignDataType.equals ("double"))
					{
						expression.remove (0);
						expression.add ("-1");
					}
					else if (equalSignDataType.equals ("boolean"))
					{
						expression.remove (0);
						expression.add ("false");
					}
					else
					{
						expression.remove (0);
						expression.add ("null");
					}
				}
				else if ( (expression.get (0) instanceof String) && (dataType != null) && (dataType.equals ("java.sql.Date")))
				{
					expression.add (0, "");
				}

				// Marks the value as a case expression, so toString prints the CaseBlock text
				// first and then only its expression.
				if (expression.get (0) instanceof CaseBlock)
				{
					hasObjectValue = true;
				}

				// An int target given one bare name whose symbols entry is not int is wrapped in a
				// parse call: "n int := s;" with a String s gives "int n=Integer.parseInt(s);".
				if ( (equalSignDataType.equalsIgnoreCase ("int")) &&
				        (expression.size() == 1) && (symbols.containsKey (expression.get (0))) &&
				        (expression.get (0) instanceof String))
				{
					if ( (symbols.containsKey (expression.get (0))) &&
					        (symbols.get (expression.get (0)) instanceof ParseState) &&
					        (!( ((ParseState) symbols.get (expression.get (0)))
					            .text.equalsIgnoreCase ("int"))))
					{

						expression.add (0, "Integer.parseInt(");
						expression.add (expression.size(), ")");
					}
				}
			}

			// With queued statements the result starts with this declaration and continues with
			// the converter's statements, so the caller must emit them in that order.
			ArrayList dependentStatements = sqlExpressionConverter.getDependencies();

			if (dependentStatements.size() > 0)
			{
				// A variable declared with such a function's result is declared by the last
				// statement, which assigns it the result.
				if (declaredType != null)
				{
					((PlSqlVariable) dependentStatements.get (dependentStatements.size() - 1)).setDataType (declaredType);
				}
				dependentStatements.add (0, this);
				return dependentStatements;
			}
			else
			{
				// Without queued statements the tokens are joined into text and tried as SQL. When
				// parsing succeeds, the text is stored under "<name>_sql" in both cases of the
				// name.
				StringBuffer buf = new StringBuffer();
				boolean known = true;

				for (int i = 0; i < expression.size(); i++)
				{
					String token;
					try
					{
						// A null token makes toString throw; the token then counts as empty and a
						// message is printed.
						token = expression.get (i).toString();
					}
					catch (Exception exc)
					{
						token = "";
						System.out.println ("NULL ENCONTERED");
					}

					// Quotes in a literal become spaces and a lone "+" is dropped, so "\"select 1
					// \"" + "\"from dual\"" becomes " select 1  from dual ".
					if (token.startsWith ("\"") && token.endsWith ("\""))
					{
						token = (token.replace ('"', ' '));
					}
					else if (!token.equals ("+") && !symbols.containsKey (token.trim() + "_exp"))
					{
						// a value other than a literal or a bind name is not known when converting
						known = false;
					}
					if ( (token.indexOf ("+") != -1) && (token.length() == 1) )
					{
						token = "";
					}
					buf.append (token);
				}

				// Exceptions and Errors thrown by the parser are caught; the _sql entries are then
				// simply not stored.
				SwisSQLAPI swis = new SwisSQLAPI (buf.toString());
				SwisSQLStatement newStatement = null;

				try
				{
					newStatement = swis.parse();

					symbols.put (variableName + "_sql", buf);
					symbols.put (lowerName + "_sql", buf);

					String newToken = newStatement.toString();

					symbols.put (variableName + "_sql" , buf);
					symbols.put (lowerName + "_sql" , buf);
				}
				catch (Exception exc)
				{
					newStatement = null;
				}
				catch (Error e)
				{
					newStatement = null;
				}
				// Any token that is neither a literal, a "+", nor a name with a "<name>_exp" entry
				// makes the text only partly known, so the _sql entries are removed again.
				if (!known)
				{
					symbols.remove (variableName + "_sql");
					symbols.remove (lowerName + "_sql");
				}
			}
		}
		else if ( (expression.isEmpty()) && (terminator != null) )
		{
			// A terminated declaration without an initializer gets a default: -1 for int and
			// double, null for String, dates and the utl connection types, false for boolean, a
			// new ArrayList or a new byte array of arraySize. Decimal gets only "=", which
			// toString turns into "new Decimal()".
			if (dataType.startsWith ("int"))
			{
				equal = "=";
				expression.add ("-1");
			}
			else if (dataType.startsWith ("double"))
			{
				equal = "=";
				expression.add ("-1");
			}
			else if (dataType.startsWith ("Decimal"))
			{
				equal = "=";
			}
			else if (dataType.startsWith ("String"))
			{
				equal = "=";
				expression.add ("null");
			}
			else if (dataType.equals ("ArrayList"))
			{
				equal = "=";
				expression.add ("new ArrayList()");
			}
			else if (dataType.equals ("java.sql.Date"))
			{
				equal = "=";
				expression.add ("null");
			}
			else if (dataType.equals ("utl_file.file_type"))
			{
				equal = "=";
				expression.add ("null");
			}
			else if (dataType.equals ("utl_tcp.connection"))
			{
				equal = "=";
				expression.add ("null");
			}
			else if (dataType.equals ("utl_smtp.connection"))
			{
				equal = "=";
				expression.add ("null");
			}
			else if (dataType.equals ("boolean"))
			{
				equal = "=";
				expression.add ("false");
			}
			else if (dataType.equals ("byte[]"))
			{
				equal = "=";
				expression.add ("new byte[");
				expression.add (arraySize);
				expression.add ("]");
			}
		}
		// Whatever text equal held, such as " =" set earlier or ":=" read from a file, it becomes
		// "="; toString only checks it is not null.
		if (equal != null)
		{
			equal = "=";
		}

		// Any modifier read from the source is emitted as "final", the constant form.
		if (modifier != null)
		{
			modifier = "final";
		}

		if (variableName != null)
		{
			lowerName = variableName.toLowerCase();

			// Only dotted names whose first dot sits past the second character are treated as
			// qualified, such as "proc.x" or "c1.ename". A procedure-local name loses its prefix.
			// A package member loses it only when its entry has kind 1 or less. A cursor field
			// keeps a field access on the holder. For a cursor declared more than once the holder
			// name gets its kind appended, so "c1.ename" with kind 2 becomes "_mimevexc12.ename".
			if (variableName.indexOf (".") > 1)  // check procedure.x
			{
				StringTokenizer out = new StringTokenizer (variableName, ".");
				String procedureName = out.nextToken();
				String subName = out.nextToken();
				// Text before "(" is dropped, so "c1(2).ename" looks up "c1".
				String packageVarName = new StringTokenizer (procedureName, "(").nextToken();

				// A procedure-local variable is known by a "<procedure>mimevexProcedure" key in
				// symbols.
				if (symbols.containsKey (procedureName + "mimevexProcedure"))
				{
					variableName = subName;
					lowerName = subName;
				}
				else if (symbols.containsKey (packageVarName))
				{
					ParseState info = (ParseState) symbols.get (packageVarName);

					if (info.symbols != null)
					{
						// Member names inside a package's symbols are looked up in lower case.
						Hashtable memberSymbols = info.symbols;

						if (memberSymbols.containsKey (subName.toLowerCase()))
						{
							ParseState sub = (ParseState) memberSymbols.get (subName.toLowerCase());

							if (sub.kind <= 1)
							{
								variableName = subName;
								lowerName = subName;
							}
						}
					}
					else if (info.text.equals ("Cursor"))
					{
						if (info.kind > 1)
						{
							variableName = "_mimevex" + packageVarName + (info.kind);
							lowerName  = "_mimevex" + packageVarName + (info.kind);
						}
						else
						{
							variableName = packageVarName;
							lowerName  = packageVarName;
						}
						variableName = variableName + "." + subName.toLowerCase();
						lowerName = lowerName + "." + subName.toLowerCase();
					}
				}
			}
			else
			{
				if ( (symbols.containsKey (variableName)) || (symbols.containsKey (lowerName)))
				{
					ParseState info;
					info = (ParseState) symbols.get (variableName);

					if (info == null)
					{
						info = (ParseState) symbols.get (lowerName);
					}

					if (info.symbols == null)
					{
						if (info.kind > 1)
						{

						}

						// A plain assignment to a Decimal variable writes its value field: "d :=
						// 5" targets "d.value".
						if ( (dataType == null) && (info.text.equals ("Decimal")))
						{
							variableName = variableName + ".value";
							lowerName = lowerName + ".value";
						}
					}
				}
			}
		}

		if (tableDeclaration != null)
		{
			// The target is an element reference such as t(i); its index tokens are converted
			// before the name is normalized and looked up.
			String tableName = tableDeclaration.getIdentifier();
			ArrayList expList = tableDeclaration.getExpression();
			SqlExpressionConverter ec = new SqlExpressionConverter();
			expList = ec.convertTokens (expList, symbols);
			tableName = CursorNames.normalize (tableName);

			if (symbols.containsKey (tableName))
			{
				ParseState info = (ParseState) symbols.get (tableName);

				// A fixed-size array element resolves the ColumnRef; a reference with no element
				// name clears the value.
				if (info.position != 0)
				{
					tableDeclaration = (ColumnRef) tableDeclaration.resolve (symbols);

					if (tableDeclaration.getElementName() == null)
					{
						expression = new ArrayList();
					}
				}
				else
				{
					tableDeclaration = (ColumnRef) tableDeclaration.resolve (symbols);

					// For a PL/SQL table element the ColumnRef's pending type decides the
					// wrapping. An Integer first token is quoted, a date or time not built by
					// to_date becomes a long value, and other values are prefixed with ""+. Each
					// ends in "))".
					if (tableDeclaration.getPendingType() != null)
					{
						if ((tableDeclaration.getPendingType().equals ("Integer")) ||
						        (tableDeclaration.getPendingType().equals ("Float")) ||
						        (tableDeclaration.getPendingType().equals ("Double")) ||
						        (tableDeclaration.getPendingType().equals ("String")) ||
						        (tableDeclaration.getPendingType().equals ("Long")) ||
						        (tableDeclaration.getPendingType().equals ("java.sql.Date")) ||
						        (tableDeclaration.getPendingType().equals ("java.sql.Time")))
						{
							ArrayList temp = new ArrayList();

							// The original list is nested whole inside temp; toString and
							// appendList flatten nested lists when printing.
							if (expression.get (0) instanceof Integer)
							{
								temp.add ("\"");
								temp.add (expression);
								temp.add ("\"");
							}
							else if ( (tableDeclaration.getPendingType().equals ("java.sql.Date")) ||
							          (tableDeclaration.getPendingType().equals ("java.sql.Time")))
							{
								if (expression.get (0).toString().startsWith ("ConvertFunctions.to_date"))
								{
									temp.add (expression);
								}
								else
								{
									temp.add ("(new Long(");
									temp.add (expression);
									temp.add (").longValue())");
								}
							}
							else
							{
								temp.add ("\"\"+");
								temp.add (expression);
							}

							temp.add ("))");
							expression = temp;
							// Clearing equal stops toString from printing "=", so the ColumnRef
							// text is followed directly by the wrapped value.
							equal = null;
						}
						else
						{
							ArrayList temp = new ArrayList();
							temp.add (expression);
							temp.add (")");
							expression = temp;
							equal = null;
						}
					}
					else if (tableDeclaration.getElementName() == null)
					{
						expression = new ArrayList();
						equal = null;
					}
				}
			}
			else
			{
				// An unknown name is treated as a call target: "foo(1) := x" becomes "foo(1)=x;".
				variableName = tableName + "(";    // keep it as a function call
				for (int i = 0; i < expList.size(); i++)
				{
					variableName = variableName.concat (expList.get (i).toString());
				}
				variableName = variableName + ")";
				equal = "=";
				terminator = ";";
			}
		}

		if (!dependencies.isEmpty())
		{
			dependencies.add (this);
			return dependencies;
		}
		else
		{
			return this;
		}
	}

	/**
	 *  Returns the generated Java declaration.
	 *
	 */

	public String toString()
	{
		// Pieces are printed in this order: comment, case-block or call prelude, optional try,
		// ColumnRef, access modifier, modifier, type, name, array brackets, "=", value, Decimal
		// close, terminator, and the catch for the try.
		StringBuffer output = new StringBuffer();

		if (owner != null)
		{
			output.append (owner.toString());
		}

		if ( (hasObjectValue) && (expression.get (0) instanceof CaseBlock))
		{
			output.append (expression.get (0).toString());
		}

		// Lines the call queued in its newList are printed first. Hashtable.contains tests values,
		// not keys, so the whole call is printed here only when "identifier.procedure" is stored
		// as a registry value.
		if ( (!expression.isEmpty()) && (expression.get (0) instanceof PlSqlFunctionCall))
		{
			PlSqlFunctionCall functionCall = (PlSqlFunctionCall) expression.get (0);
			ArrayList tempList = functionCall.newList();

			if (!tempList.isEmpty())
			{
				for (int j = 0; j < tempList.size(); j++)
				{
					output.append (tempList.get (j).toString());
				}
			}
			String identifier = functionCall.getIdentifierName();
			String procedureName = functionCall.getAdditionalId();

			if (PackageDeclaration.registry.contains (identifier + "." + procedureName))
			{
				output.append (expression.get (0).toString());
			}
		}

		if (variableName != null)
		{
			// A name that calls close() on something other than a Statement is wrapped in a try
			// block that rethrows NullPointerException; the catch is appended at the end.
			if (variableName.indexOf (".close()") != -1 && variableName.indexOf ("stmt") == -1)
			{
				output.append ("try{\n");
			}
		}

		if (tableDeclaration != null)
		{
			output.append (tableDeclaration.toString());
		}

		if (accessModifier != null)
		{

			output.append (accessModifier + " ");
		}

		if (modifier != null)
		{
			output.append (modifier + " ");
		}

		if (dataType != null)
		{
			output.append (dataType + " ");
		}

		// A name containing "[_vembucount" after its first character is not printed.
		if ( (variableName != null) && (variableName.indexOf ("[_vembucount") <= 0))
		{
			output.append (variableName);
		}

		if (dimensions != 0)
		{
			for (int i = 0; i < dimensions; i++)
			{
				output.append ("[]");
			}
		}

		// "=" and the value are printed only when the statement is terminated. A Decimal value is
		// opened with "new Decimal(" and closed after the value.
		if ( (equal != null) && (terminator != null))
		{
			output.append ("=");

			if ( (dataType != null) && (dataType.equals ("Decimal")))
			{
				output.append ("new Decimal(");
			}
		}

		if ( (!expression.isEmpty()) && (terminator != null))
		{
			for (int i = 0; i < expression.size(); i++)
			{
				if (expression.get (i) instanceof ArrayList)
				{
					appendList ( (ArrayList) expression.get (i), output);
				}
				else if (expression.get (i) instanceof String)
				{
					// The "NotSupported" marker itself is not printed: the flag is set and the
					// following token is printed in its place.
					if (expression.get (i).equals ("NotSupported"))
					{
						supported = false;
						i++;
					}
					output.append (expression.get (i));
				}
				else if (expression.get (i) instanceof PlSqlFunctionCall)
				{
					PlSqlFunctionCall functionCall = (PlSqlFunctionCall) expression.get (i);
					String identifier = functionCall.getIdentifierName();
					String procedureName = functionCall.getAdditionalId();
					ArrayList arguments = functionCall.getArguments();
					int index = functionCall.getIndex();

					// A call found as a registry value is printed on a numbered name: identifier
					// "pkg", index 2 and procedure "f" give "pkg2.f(args)".
					if (PackageDeclaration.registry.contains (identifier + "." + procedureName))
					{
						output.append (identifier + index);
						output.append (".");
						output.append (procedureName);
						output.append ("(");

						if (!arguments.isEmpty())
						{
							appendList (arguments, output);
						}
						output.append (")");
					}
					else
					{
						output.append (expression.get (i).toString());
					}
				}
				else if ( (expression.get (i) instanceof SwisSQLStatement))
				{
					// SQL statements become Java string literals in the target dialect. If
					// conversion fails, the original text, with its quotes escaped, is printed
					// behind a manual-intervention marker.
					SwisSQLStatement statement = (SwisSQLStatement) expression.get (i);

					if ( (expression.get (i) instanceof UpdateQueryStatement))
					{
						UpdateQueryStatement updateStatement = null;
						updateStatement = (UpdateQueryStatement) expression.get (i);
						WhereCurrentClause currentClause = null;

						// A NullPointerException while formatting is swallowed, and whatever was
						// appended before it stays in the output.
						if (updateStatement.getWhereCurrentClause() == null)
						{
							try
							{
								output.append ("\"");
								String target = null;

								try
								{
									target = DialectFormatter.toTargetDialect (updateStatement);
								}
								catch (Exception e)
								{
									target =
									    "/** MANUAL INTERVENTION NEEDED : Unable to migrate the query : */" + updateStatement.toString().replaceAll("\"", "\\\\\"");
								}

								if ( (target != null) && (!target.trim().equals ("")))
								{
									output.append (updateStatement.removeIndent (target));
								}
								output.append ("\"");
							}
							catch (NullPointerException exc)
							{

							}
						}
						else
						{
							// The WHERE CURRENT OF clause is removed before dialect conversion and
							// re-attached as Java concatenation. With cursor id c1 the output ends
							// in WHERE CURRENT OF " + mimevex_c1.getCursorName(). The clause is put
							// back on the statement, so a second toString call gives the same text.
							try
							{
								currentClause = updateStatement.getWhereCurrentClause();
								updateStatement.setWhereCurrentClause (null);
								String target = null;

								try
								{
									target = DialectFormatter.toTargetDialect (updateStatement);
								}
								catch (Exception e)
								{
									target =
									    "/** MANUAL INTERVENTION NEEDED : Unable to migrate the query : */" + updateStatement.toString().replaceAll("\"", "\\\\\"");
								}
								updateStatement.setWhereCurrentClause (currentClause);
								String whereCurrentOf = "";

								if ( (target != null) && (!target.trim().equals ("")))
								{
									target = updateStatement.removeIndent (target);
									whereCurrentOf = target + "WHERE CURRENT OF \" ";
								}

								String cursorId = currentClause.getCursorId();
								String cursorName = "+ mimevex_" + cursorId + ".getCursorName()";
								output.append ("\"");
								output.append (whereCurrentOf + cursorName);
							}
							catch (NullPointerException exec)
							{

							}
						}
					}
					else
					{
						output.append ("\"");
						SwisSQLStatement newStatement = statement;
						String target = "";

						try
						{
							target = DialectFormatter.toTargetDialect (newStatement);
						}
						catch (Exception e)
						{
							target =
							    "/** MANUAL INTERVENTION NEEDED :  Unable to migrate the query : */" + newStatement.toString().replaceAll("\"", "\\\\\"");
						}

						if ( (target != null) && (!target.trim().equals ("")))
						{
							output.append (newStatement.removeIndent (target));
						}
						output.append ("\"");
					}
				}
				else if (expression.get (i) != null)
				{

					// A CaseBlock contributes only its case expression here; its full text was
					// printed ahead of the declaration.
					if (expression.get (i) instanceof CaseBlock)
					{
						output.append ( ( (CaseBlock) expression.get (i)).getCaseExpression());
					}
					else
					{
						output.append (expression.get (i).toString());
					}
				}
			}
		}

		if ( (equal != null) && (dataType != null) && (dataType.equals ("Decimal")) && (terminator != null))
		{
			output.append (")");
		}

		if ( (terminator != null))
		{
			output.append (terminator + "\n");
		}

		// The finished text is trimmed and prefixed with "//", so the line is kept as a Java
		// comment.
		if (!supported)
		{
			String commentString = output.toString().trim();
			StringBuffer tempBuf = new StringBuffer (commentString).insert (0, "//");
			output = new StringBuffer();
			output.append (tempBuf);
			output.append ("\n");
		}

		if (variableName != null)
		{
			if (variableName.indexOf (".close()") != -1 && variableName.indexOf ("stmt") == -1)
			{
				output.append (
				    "}catch(NullPointerException null_pointer_exception)\n{\nthrow null_pointer_exception;//ResultSet already close\n}\n");
			}
		}

		return output.toString();
	}

	/**
	 * Prints a token list, recursing into nested lists. A "NotSupported" marker clears this
	 * object's supported flag and prints the next token instead, so toString comments the whole
	 * declaration out.
	 */
	public void appendList (ArrayList list, StringBuffer buffer)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get (i) instanceof ArrayList)
			{
				appendList ( (ArrayList) list.get (i), buffer);
			}
			else if (list.get (i) instanceof String)
			{
				if (list.get (i).equals ("NotSupported"))
				{
					supported = false;
					i++;
				}
				buffer.append (list.get (i).toString());
			}
			else
			{
				buffer.append (list.get (i).toString());
			}
		}
	}

	/**
	 *  Sets the expression attribute of the PlSqlVariable object
	 *
	 */

	public void setExpression (ArrayList input)
	{
		// Stores the caller's list itself; later changes by resolve, such as adding defaults, show
		// in that list.
		expression = input;
	}

	public ArrayList getExpression()
	{
		return expression;
	}

	/**
	 *  Sets the equal attribute of the PlSqlVariable object
	 *
	 */

	public void setEqual (String input)
	{
		equal = input;
	}

	public String getEqual()
	{
		return equal;
	}

	/**
	 *  Sets the DataType attribute of the PlSqlVariable object
	 *
	 */

	public void setDataType (String input)
	{
		dataType = input;
	}

	public void setSubtype (String input)
	{
		subtype = input;
	}

	public void setSubtypeIs (String input)
	{
		subtypeIs = input;
	}

	public String getDataType()
	{
		return dataType;
	}

	public void incrementDimensions()
	{
		dimensions++;
	}

	public void setDimensions (int dimensions)
	{
		this.dimensions = dimensions;
	}

	public void setOwner (Comment owner)
	{
		this.owner = owner;
	}

	public void setGlobalScope (boolean isGlobal)
	{
		this.globalScope = isGlobal;
	}

	public int getDimensions()
	{
		return dimensions;
	}

	/**
	 *  Sets the variableName attribute of the PlSqlVariable object
	 *
	 */

	public void setVariableName (String input)
	{
		variableName = input;
	}

	public String getVariableName()
	{
		return variableName;
	}

	/**
	 *  Sets the accessModifier attribute of the PlSqlVariable object
	 *
	 */

	public void setAccessModifier (String input)
	{
		accessModifier = input;
	}

	public String getAccessModifier()
	{
		return accessModifier;
	}

	/**
	 *  Sets the modifier attribute of the PlSqlVariable object
	 *
	 */

	public void setModifier (String input)
	{
		modifier = input;
	}

	public String getModifier()
	{
		return modifier;
	}

	/**
	 *  Sets the terminator attribute of the PlSqlVariable object
	 *
	 */

	public void setTerminator (String input)
	{
		terminator = input;
	}

	public void markFlagged()
	{
		flagged = true;
	}

	public void setInMode (String inMode)
	{
		this.inMode = inMode;
	}

	public String getInMode()
	{
		return inMode;
	}

	public void setOutMode (String outMode)
	{
		this.outMode = outMode;
	}

	public String getOutMode()
	{
		return outMode;
	}

	/**
	 * Returns the static list shared by every instance, not a per-object one.
	 */
	public ArrayList getDeclarations()
	{
		return declarations;
	}

	public void setTableDeclaration (ColumnRef input)
	{
		tableDeclaration = input;
	}

	/**
	 * Collects the values passed to constructor calls in the expression. Each call's arguments are
	 * converted, commas are skipped, and the first element of each argument list is kept: tab_t(1,
	 * 2) gives [1, 2]. Tokens that are not calls are ignored.
	 */
	public ArrayList flattenArguments (ArrayList expression, Hashtable symbols) throws ConvertException
	{
		ArrayList output = new ArrayList();

		for (int i = 0; i < expression.size(); i++)
		{
			if (expression.get (i) instanceof PlSqlFunctionCall)
			{
				PlSqlFunctionCall functionCall = (PlSqlFunctionCall) expression.get (i);
				ArrayList arguments = functionCall.getArguments();
				SqlExpressionConverter ec = new SqlExpressionConverter();
				arguments = ec.convertTokens (arguments, symbols);

				if (!arguments.isEmpty())
				{
					for (int j = 0; j < arguments.size(); j++)
					{
						if (!arguments.get (j).equals (","))
						{
							output.add ( ( (ArrayList) arguments.get (j)).get (0));
						}
					}
				}
			}
		}

		return output;
	}

	public void setReturnsType()
	{
		// Puts both a type and the word "returns" into dataType; toString prints it verbatim
		// before any variable name.
		dataType = "Object[] returns";
	}

	/**
	 *  Writes this declaration as "KEY :: value" lines.
	 *
	 */

	public void write (PrintWriter writer)
	{

		// Only non-null fields are written, each as a padded key, "::  " and the value. The
		// terminator is not saved, because read sets it on the end marker. Exceptions are printed
		// and the output stops where it failed.
		try
		{
			if (dataType != null)
			{
				writer.println ("DATATYPE                ::  " + dataType);
			}

			if (variableName != null)
			{
				writer.println ("VARIABLE_NAME           ::  " + variableName);
			}

			if (equal != null)
			{
				writer.println ("EQUAL                   ::  " +  equal);
			}

			if (subtype != null)
			{
				writer.println ("SUBTYPE                 ::  " +  subtype);
			}

			if (subtypeIs != null)
			{
				writer.println ("SUBTYPEIS               ::  " +  subtypeIs);
			}

			if (inMode != null)
			{
				writer.println ("IN                      ::  " + inMode);
			}

			if (outMode != null)
			{
				writer.println ("OUT                     ::  " + outMode);
			}

			// countValue is static, so every declaration written carries the same shared value.
			if (PlSqlVariable.countValue != 0)
			{
				writer.println ("COUNTVAL                ::  " + PlSqlVariable.countValue);
			}

			if (tableDeclaration != null)
			{
				writer.println ("BEGIN_PLSQLTABLE");
				this.tableDeclaration.dump (writer);
			}

			// The expression section is written even when the list is empty, so read always finds
			// BEGIN_EXPRESSION followed by END_EXPRESSION.
			if (expression != null)
			{
				writer.println ("BEGIN_EXPRESSION");
				PlSqlVariable.writeExpression (writer, expression);
			}

			writer.println ("END_VARIABLE_DECLARATION");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void writeExpression (PrintWriter writer, ArrayList expression)
	{
		try
		{
			// Only strings, Integer, Double and Long values, function calls and ColumnRefs are
			// written; any other element, such as a parsed SQL statement, a CaseBlock or a nested
			// list, is skipped. Numbers are written as text and come back as Strings.
			for (int i = 0; i < expression.size(); i++)
			{
				if (expression.get (i) instanceof String)
				{
					writer.println ("EXPRESSIONVAL           ::  " + expression.get (i).toString());
				}
				else if (expression.get (i) instanceof Integer)
				{
					writer.println ("EXPRESSIONVAL           ::  " + expression.get (i).toString());
				}
				else if (expression.get (i) instanceof Double)
				{
					writer.println ("EXPRESSIONVAL           ::  " + expression.get (i).toString());
				}
				else if (expression.get (i) instanceof Long)
				{
					writer.println ("EXPRESSIONVAL           ::  " + expression.get (i).toString());
				}
				else if (expression.get (i) instanceof PlSqlFunctionCall)
				{
					PlSqlFunctionCall functionCall = (PlSqlFunctionCall) expression.get (i);
					writer.println ("BEGIN_PLSQLFUNCTION");
					functionCall.writeTo (writer);
				}
				else if (expression.get (i) instanceof ColumnRef)
				{
					ColumnRef tableDecl = (ColumnRef) expression.get (i);
					writer.println ("BEGIN_PLSQLTABLE");
					tableDecl.dump (writer);
				}
			}

			writer.println ("END_EXPRESSION");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 *  Reads a declaration written by write(PrintWriter).
	 *
	 */

	public void read (BufferedReader reader)
	{
		try
		{
			// Reads lines until END_VARIABLE_DECLARATION or end of input, and ignores unknown
			// keys. The nested table and expression readers consume lines up to their own end
			// markers before this loop goes on.
			String line = reader.readLine();

			while (line != null)
			{
				// StringTokenizer treats each ':' as a delimiter, which ends the key; the value is
				// the whole text after the first "::", so ":=" or 'HH24:MI' is kept.
				StringTokenizer tokens = new StringTokenizer (line, "::");
				// A line with no text after the key leaves value null, so the matching field is
				// set to null.
				String key = "";
				String value = null;

				if (tokens.hasMoreTokens())
				{
					key = tokens.nextToken().trim();

					if (tokens.hasMoreTokens())
					{
						value = line.substring (line.indexOf ("::") + 2).trim();
					}
				}

				if (key.equalsIgnoreCase ("END_VARIABLE_DECLARATION"))
				{
					// Every declaration read back is treated as terminated with ";".
					this.terminator = ";";
					break;
				}

				if (key.equalsIgnoreCase ("DATATYPE"))
				{
					this.dataType = value;
				}
				else if (key.equalsIgnoreCase ("VARIABLE_NAME"))
				{
					this.variableName = value;
				}
				else if (key.equalsIgnoreCase ("EQUAL"))
				{
					this.equal = value;
				}
				else if (key.equalsIgnoreCase ("SUBTYPE"))
				{
					this.subtype = value;
				}
				else if (key.equalsIgnoreCase ("SUBTYPEIS"))
				{
					this.subtypeIs = value;
				}
				else if (key.equalsIgnoreCase ("IN"))
				{
					this.inMode = value;
				}
				else if (key.equalsIgnoreCase ("OUT"))
				{
					this.outMode = value;
				}
				else if (key.equalsIgnoreCase ("COUNTVAL"))
				{
					try
					{
						// A value that is not a number is ignored, and the earlier shared count
						// stays.
						PlSqlVariable.countValue = Integer.parseInt (value);
					}
					catch (NumberFormatException exc)
					{

					}
				}
				else if (key.equalsIgnoreCase ("BEGIN_PLSQLTABLE"))
				{
					ColumnRef tableDecl = new ColumnRef();
					tableDecl.read (reader);
					this.tableDeclaration = tableDecl;
				}
				else if (key.equalsIgnoreCase ("BEGIN_EXPRESSION"))
				{
					this.expression = PlSqlVariable.readExpression (reader);
				}

				line = reader.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void registerVariable (String value)
	{
		// A null name is not registered.
		String key = qualifyName (value);

		if (key != null)
		{
			PlSqlVariable.declaredVariables.put (key, "");
		}
	}

	/**
	 * Builds the key from the current routine and package prefix. With package "emp_pkg",
	 * procedure "raise" and name "V_Sal" the key is "emp_pkg.raise.v_sal", or
	 * "global_emp_pkg.v_sal" under global scope or without a procedure name. Without a package it
	 * is "raise.v_sal", and with no current routine just "v_sal". Only the variable name is
	 * lower-cased.
	 */
	private String qualifyName (String value)
	{
		if (value != null)
		{
			RoutineSignature currentRoutine = (RoutineSignature) RoutineSignature.instances.get ("current_instance");
			String qualifiedName = "";

			if (currentRoutine != null)
			{
				String ownerName = RoutineSignature.packagePrefix;
				String procedureName = currentRoutine.getName();

				if (ownerName == null)
				{
					if (procedureName != null)
					{
						qualifiedName = procedureName + ".";
					}
				}
				else
				{
					if (procedureName != null)
					{
						if (!globalScope)
						{
							qualifiedName = ownerName + "." + procedureName + ".";
						}
						else
						{
							qualifiedName = "global_" + ownerName + ".";
						}
					}
					else
					{
						qualifiedName = "global_" + ownerName + ".";
					}
				}
			}
			String key = qualifiedName + value.toLowerCase();
			return key;
		}
		return null;
	}

	/**
	 * Reads expression tokens up to END_EXPRESSION, returning what it has at end of input or after
	 * an exception. Every EXPRESSIONVAL comes back as a String, whatever type it was written from.
	 */
	public static ArrayList readExpression (BufferedReader reader)
	{
		ArrayList expression = new ArrayList();

		try
		{
			String line = reader.readLine();

			while (line != null)
			{
				StringTokenizer tokens = new StringTokenizer (line, "::");
				String key = "";
				String value = null;

				if (tokens.hasMoreTokens())
				{
					key = tokens.nextToken().trim();

					if (tokens.hasMoreTokens())
					{
						value = line.substring (line.indexOf ("::") + 2).trim();
					}
				}

				if (key.equalsIgnoreCase ("END_EXPRESSION"))
				{
					return expression;
				}

				if (key.equalsIgnoreCase ("EXPRESSIONVAL"))
				{
					expression.add (value);
				}

				else if (key.equalsIgnoreCase ("BEGIN_PLSQLTABLE"))
				{
					ColumnRef tableDecl = new ColumnRef();
					tableDecl.read (reader);
					expression.add (tableDecl);
				}
				else if (key.equalsIgnoreCase ("BEGIN_PLSQLFUNCTION"))
				{
					PlSqlFunctionCall functionCall = new PlSqlFunctionCall();
					functionCall.readFrom (reader);
					expression.add (functionCall);
				}

				line = reader.readLine();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return expression;
	}

}
