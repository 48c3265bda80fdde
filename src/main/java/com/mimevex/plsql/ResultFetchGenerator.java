/*
 * Generates Java source that reads rows from a JDBC result set into converted PL/SQL target
 * variables. Callers fill the fields through the setters, then call generateFetchCode with the
 * table of declared variables. It returns an ExpressionFormatter whose tokens put an "if
 * (rs.next()) {" guard around a StatementConverter2 of assignments. Each assignment picks a
 * ResultSet getter from the target's type as recorded in that table, reading by column position
 * or, for records and known tables, by column name. generateFetchCode also rewrites the
 * resultSetVar field and the caller's column list in place.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResultFetchGenerator {
	/**
	 * Fetch targets in select-list order; elements are Strings or ColumnRef objects, and the list
	 * is the caller's own instance.
	 */
	private ArrayList columnNames;

	/**
	 * Name of the Java ResultSet variable; generateFetchCode replaces it with its normalized and
	 * possibly prefixed form.
	 */
	private String resultSetVar;

	private String resultName;

	private String queryName;

	/**
	 * When non-null, attached as the annotation of the returned formatter.
	 */
	private Comment header;

	/**
	 * Set only by the single ColumnRef branch of generateFetchCode, to the reference resolved
	 * against the variable table.
	 */
	private ColumnRef nested;

	/**
	 * Only compared with null here; its text never appears in the generated code.
	 */
	private String collectionVar;

	private String columnAlias;

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	/**
	 * vars maps variable names to ParseState entries whose text (or value, in the collection path)
	 * names the target's type. For cursor "c1" and targets a (int) and b (String), the output is
	 * roughly "if (mimevex_c1.next()) { a = mimevex_c1.getInt(1); b = mimevex_c1.getString(2); }".
	 */
	public ExpressionFormatter generateFetchCode(Hashtable vars)
			throws ConvertException {
		// Normalizing first makes the vars lookup and every emitted reference use the same
		// spelling of the name.
		resultSetVar = CursorNames.normalize(resultSetVar);
		// Cursors and undeclared result sets are generated with a "mimevex_" prefix
		if(vars.containsKey(resultSetVar)){
			ParseState cursorId=(ParseState)vars.get(resultSetVar);
			// A declared entry whose text is neither "ResultSet" nor "Cursor" also keeps its name
			// unchanged.
			if(!cursorId.text.equals("ResultSet")){
				if(cursorId.text.equals("Cursor")){
					resultSetVar = "mimevex_"+resultSetVar;
				}
			}
		}else{
			// An undeclared name such as "emp_cur" becomes "mimevex_emp_cur".
			resultSetVar = "mimevex_"+resultSetVar;
		}
		// Collects the generated statements in output order; they become the items of body.
		ArrayList assignments = new ArrayList();		
		PlSqlVariable assignment = new PlSqlVariable();		
		ExpressionFormatter expFormat = new ExpressionFormatter();	
		if (header != null) {
			expFormat.setAnnotation(header);
		}
		// Every branch shares this guard, so without a collection variable at most one row is
		// read.
		ArrayList tokens = new ArrayList();
		tokens.add("if");
		tokens.add("(" + resultSetVar + ".next())");
		tokens.add("{\n");
		int i;
		StatementConverter2 body = new StatementConverter2();
		// This normalizes the caller's list in place, because setColumnNames keeps the reference.
		// Every later lookup uses the normalized names. A ColumnRef target stays as it is.
		for (i = 0; i < columnNames.size(); i++) {
			String columnName = columnNames.get(i).toString();
			if (!(columnNames.get(i) instanceof ColumnRef))
				columnNames.set(i, CursorNames.normalizeColumn(columnName));
		}
		// Three paths follow: collection fetch, a single target (record, table row, scalar or
		// ColumnRef), or several positional targets.
		if (collectionVar != null) {
			// Every row is fetched and put into a per-column collection
			tokens.add("\t\t\tint i=1;");
			tokens.add("do {\n ");
			for (i = 0; i < columnNames.size(); i++) {
				// Both statements for a column are added only at the end of this block, so a
				// failure drops that column's fetch and put together while the other columns
				// continue.
				try {
					ArrayList al = new ArrayList();
					PlSqlVariable putV = new PlSqlVariable();					
					// A ColumnRef target fails this cast, and the outer handler then skips that
					// column.
					String colName=(String) columnNames.get(i);
					// For column "ename" this yields "ename.put(i,ename_mimevexCollection);", which
					// runs after the fetch into ename_mimevexCollection.
					putV.setVariableName(colName+ ".put(i," + colName+ "_mimevexCollection)");					
					putV.setTerminator(";");
					assignment = new PlSqlVariable();
					// Tries the exact name first, then the lower-case spelling.
					ParseState ts = (ParseState) vars.get(colName);
					if(ts==null){
						ts=(ParseState) vars.get(colName.toLowerCase());   
					}
					try {
						assignment.setVariableName(colName+ "_mimevexCollection");
						assignment.setEqual("=");						 
						// This path matches ts.value with boxed names such as "Integer" and
						// "Double", not the primitive names in ts.text that the other paths use.
						if ((ts.value.equals("java.sql.Date"))) {
							al.add("new java.sql.Date(");
						}
						al.add(resultSetVar);
						al.add(".");
					 } catch (Exception e) {
						System.out.println("Fetch Variable Exception " + colName);
						e.printStackTrace();
					  }
					// Result set columns are 1-based, so the third target reads column 3.
					int columnIndex =i + 1;
					if ((ts.value.equals("Integer"))) {
						al.add("getInt(" + columnIndex + ")");
						assignment.setDataType("int");
					} else if ((ts.value.equals("Float"))) {
						al.add("getFloat(" + columnIndex + ")");
						assignment.setDataType("float");
					} else if ((ts.value.equals("Long"))) {
						al.add("getLong(" + columnIndex + ")");
						assignment.setDataType("long");
					} else if ((ts.value.equals("Boolean"))) {
						al.add("getBoolean(" + columnIndex + ")");
						assignment.setDataType("boolean");
					} else if ((ts.value.equals("String"))) {
						al.add("getString(" + columnIndex + ")");
						assignment.setDataType("String");
					} else if ((ts.value.equals("Double"))) {
						al.add("getDouble(" + columnIndex + ")");
						assignment.setDataType("double");
					} else if ((ts.value.equals("java.sql.Date"))) {
						al.add("getTimestamp(" + columnIndex + ")");
						assignment.setDataType("java.sql.Date");
					} else if ((ts.value.equals("java.sql.Time"))) {
						al.add("getTime(" + columnIndex + ")");
						assignment.setDataType("java.sql.Time");
					} else if ((ts.value.equals("java.sql.Timestamp"))) {
						al.add("getTimestamp(" + columnIndex + ")");
					}
					// Closes the wrapper, which gives "new
					// java.sql.Date(rs.getTimestamp(n).getTime())": a Date built from the
					// timestamp's milliseconds.
					if ((ts.value.equals("java.sql.Date"))) {
						al.add(".getTime())");
					}
					assignment.setExpression(al);
					assignment.setTerminator(";");
					// The assignment comes before the put, so the put stores the value just
					// fetched for this row.
					assignments.add(assignment);
					assignments.add(putV);
				} catch (Exception e) {
					System.out.println("Exception in outer block");
				} 
			}
		} else {
			// Without a collection, one target may stand for a whole row (record, cursor row or
			// table row) or for a single value.
			if (columnNames.size() == 1) {				
				// Unlike the multi-target loop, this lookup has no lower-case fallback.
				if (vars.containsKey(columnNames.get(0))) {
					ParseState ts = (ParseState) vars.get(columnNames.get(0));
					// Record and cursor targets get one assignment per declared field, read by
					// field name: target emp with String field ename gives "emp.ename =
					// rs.getString("ename");".
					if (ts.text.equals("Record")|| ts.text.equals("Cursor")) {							
						ArrayList fields = ts.typeInfo.getFields();						
						try {	
							i=0;
							while(i<fields.size()){
								PlSqlVariable plV = (PlSqlVariable) fields.get(i);
								assignment = new PlSqlVariable();								
							    assignment.setVariableName((String) columnNames.get(0)+ "."+plV.getVariableName());
								assignment.setEqual("=");
								assignment.setTerminator(";");
								ArrayList al = new ArrayList();								
								if ((plV.getDataType().equals("java.sql.Date"))) {
									al.add("new java.sql.Date(");
								}
								al.add(resultSetVar);
								al.add(".");		
								if ((plV.getDataType().equals("int"))) {									
										al.add("getInt(" + "\""+plV.getVariableName() + "\""+ ")");	
								} else if ((plV.getDataType().equals("String"))) {
									al.add("getString(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("boolean"))) {									
									al.add("getBoolean(" + "\""+plV.getVariableName() + "\""+ ")");											
								} else if ((plV.getDataType().equals("long"))) {								
										al.add("getLong(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("float"))) {									
										al.add("getFloat(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("double"))) {									
										al.add("getDouble(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("java.sql.Date"))) {									
										al.add("getTimestamp(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("java.sql.Time"))) {									
										al.add("getTime(" + "\""+plV.getVariableName() + "\""+ ")");
								} else if ((plV.getDataType().equals("java.sql.Timestamp"))) {									
										al.add("getTimestamp(" + "\""+plV.getVariableName() + "\""+ ")");
								} else {
									al.add("getString(" + "\""+plV.getVariableName() + "\""+ ")");
								}
								if ((plV.getDataType().equals("java.sql.Date"))) {
									al.add(".getTime())");
								}								
								assignment.setExpression(al);
								assignments.add(assignment);
								i++;
							}
						} catch (Exception e) {							
							e.printStackTrace();
						}
					}else if (MetaDataLoader.tableColumnTypes.containsKey(ts.text.toLowerCase())) {						
							try {
								Hashtable h = (Hashtable) MetaDataLoader.tableColumnTypes.get(ts.text.toLowerCase());
								// keys() and elements() of the same table are walked in step,
								// pairing each column name with its type by position. Reads are by
								// name, so the order of the emitted assignments follows the
								// table's iteration order and not column order.
								Enumeration types = h.elements();
								Enumeration names = h.keys();
								while(types.hasMoreElements()){
									String columnName=(String)names.nextElement();
								    String columnType=(String)types.nextElement();
								    PlSqlVariable	plV = new PlSqlVariable();								
									plV.setVariableName(((String) columnNames.get(0)+ "."+columnName));
									plV.setEqual("=");
									plV.setTerminator(";");	
									ArrayList arg=new ArrayList();	
									if ((columnType.equals("java.sql.Date"))) {
										arg.add("new java.sql.Date(");
									}
									arg.add(resultSetVar);
									arg.add(".");									
                               		if ((columnType.equals("int"))) {									
										arg.add("getInt(" + "\""+columnName + "\""+ ")");	
									} else if ((columnType.equals("String"))) {
										arg.add("getString(" + "\""+columnName+ "\""+ ")");
									} else if ((columnType.equals("float"))) {									
										arg.add("getFloat(" + "\""+columnName+ "\""+ ")");
									} else if ((columnType.equals("boolean"))) {									
										arg.add("getBoolean(" + "\""+columnName + "\""+ ")");											
									} else if ((columnType.equals("long"))) {								
										arg.add("getLong(" + "\""+columnName + "\""+ ")");
									} else if ((columnType.equals("double"))) {									
										arg.add("getDouble(" + "\""+columnName + "\""+ ")");
									} else if ((columnType.equals("java.sql.Date"))) {									
										arg.add("getTimestamp(" + "\""+columnName + "\""+ ")");
									} else if ((columnType.equals("java.sql.Time"))) {									
										arg.add("getTime(" + "\""+columnName + "\""+ ")");
									} else if ((columnType.equals("java.sql.Timestamp"))) {									
										arg.add("getTimestamp(" + "\""+columnName + "\""+ ")");
									} else {
										arg.add("getString(" + "\""+columnName + "\""+ ")");
									}									
									if ((columnType.equals("java.sql.Date"))) {
										arg.add(".getTime())");
									}
									plV.setExpression(arg);
									assignments.add(plV);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}					
					}else {						
						assignment = new PlSqlVariable();
						ArrayList arg=new ArrayList();
						assignment.setVariableName((String) columnNames.get(0));
						assignment.setEqual("=");
						assignment.setTerminator(";");
						
						// As in the other branches, a Date is rebuilt from
						// getTimestamp(1).getTime() so that the time of day is kept.
						if ((ts.text.equals("java.sql.Date"))) {
							arg.add("new java.sql.Date(");
						}
						arg.add(resultSetVar);
						arg.add(".");
						
						if ((ts.text.equals("int"))) {						
							arg.add("getInt(1)");						
						} else if ((ts.text.equals("float"))) {
							arg.add("getFloat(1)");
						} else if ((ts.text.equals("String"))) {
							
							arg.add("getString(1)");
						} else if ((ts.text.equals("boolean"))) {
							
							arg.add("getBoolean(1)");
						} else if ((ts.text.equals("long"))) {						
							arg.add("getLong(1)");
						} else if ((ts.text.equals("double"))) {						
							arg.add("getDouble(1)");
						} else if ((ts.text.equals("java.sql.Date"))) {						
							arg.add("getTimestamp(1)");
						} else if ((ts.text.equals("java.sql.Time"))) {						
							arg.add("getTime(1)");
						} else if ((ts.text.equals("java.sql.Timestamp"))) {						
							arg.add("getTimestamp(1)");
						} else {
						
							arg.add("getString(1)");
						}						
						if ((ts.text.equals("java.sql.Date"))) {
							arg.add(".getTime())");
						}
						assignment.setExpression(arg);
						assignments.add(assignment);
					}
				} else if (columnNames.get(0) instanceof ColumnRef) {
					String dataType=null;
					nested = (ColumnRef) columnNames.get(0);
	   				nested = (ColumnRef) nested.resolve(vars);
	   				assignment = new PlSqlVariable();
					assignment.setVariableName(nested.toString());
					assignment.setEqual("=");
					assignment.setTerminator(";");
					ArrayList args = new ArrayList();
					nested.getAttributeIdentifier();
					String var = nested.getIdentifierName();
					args.add(resultSetVar);
					args.add(".");
					if(var!=null){
						
						if(vars.containsKey(var) && vars.get(var) instanceof  ParseState){
			   				ParseState ts = (ParseState) vars.get(var);
			   				dataType=ts.text;
						}
						if ((dataType.equals("int"))) {						
							args.add("getInt(1)");						
						} else if ((dataType.equals("float"))) {
							args.add("getFloat(1)");
						} else if ((dataType.equals("String"))) {
							
							args.add("getString(1)");
						} else if ((dataType.equals("boolean"))) {
							
							args.add("getBoolean(1)");
						} else if ((dataType.equals("long"))) {						
							args.add("getLong(1)");
						} else if ((dataType.equals("double"))) {						
							args.add("getDouble(1)");
						} else if ((dataType.equals("java.sql.Date"))) {						
							// Unlike the other branches, a Date target here uses getDate directly,
							// with no Timestamp wrapper.
							args.add("getDate(1)");
						} else if ((dataType.equals("java.sql.Time"))) {						
							args.add("getTime(1)");
						} else if ((dataType.equals("java.sql.Timestamp"))) {						
							args.add("getTimestamp(1)");
						} else {						
							args.add("getString(1)");
						}
					}
					assignment.setExpression(args);
					assignments.add(assignment);
				}
			} else {	
				// Several targets map by position: the target at list index i reads column i + 1.
				for (i = 0; i < columnNames.size(); i++) {
					try {
						ArrayList arg=new ArrayList();
						assignment = new PlSqlVariable();
						// Looks up the exact name first, then the lower-case spelling, as in the
						// collection path.
						ParseState ts = (ParseState) vars.get((String) columnNames.get(i));
						if(ts==null){
							ts=(ParseState) vars.get(((String) columnNames.get(i)).toLowerCase());   
						}
						try {
							assignment.setVariableName((String) columnNames.get(i));
							assignment.setEqual("=");							 
							if ((ts.text.equals("java.sql.Date"))) {
								arg.add("new java.sql.Date(");
							}
							arg.add(resultSetVar);
							arg.add(".");
						 } catch (Exception e) {						
							System.out.println("Fetch Variable Exception "+ (String) columnNames.get(i));
							e.printStackTrace();
						  }
						int columnIndex =i + 1;
						if ((ts.text.equals("int"))) {						
							arg.add("getInt(" + columnIndex + ")");						
						} else if ((ts.text.equals("float"))) {
							arg.add("getFloat(" + columnIndex + ")");
						} else if ((ts.text.equals("long"))) {						
							arg.add("getLong(" + columnIndex + ")");
						} else if ((ts.text.equals("boolean"))) {
							
							arg.add("getBoolean(" + columnIndex + ")");
						} else if ((ts.text.equals("String"))) {
							
							arg.add("getString(" + columnIndex + ")");
						} else if ((ts.text.equals("double"))) {						
							arg.add("getDouble(" + columnIndex + ")");
						} else if ((ts.text.equals("java.sql.Date"))) {						
							arg.add("getTimestamp(" + columnIndex + ")");
						} else if ((ts.text.equals("java.sql.Time"))) {						
							arg.add("getTime(" + columnIndex + ")");
						} else if ((ts.text.equals("java.sql.Timestamp"))) {						
							arg.add("getTimestamp(" + columnIndex + ")");
						} else {						
							arg.add("getString(" + columnIndex + ")");
						}
						if ((ts.text.equals("java.sql.Date"))) {
							arg.add(".getTime())");
						}
						assignment.setExpression(arg);						
						assignment.setTerminator(";");		
						assignments.add(assignment);
					} catch (Exception e) {
						System.out.println("Exception in outer block");
					} 
				}
			}
		}
		// The assignments go inside the guard, after the opening brace.
		body.setItems(assignments);
		tokens.add(body);
		// The first row comes from the if's next(), and the loop body runs for it. Each further
		// next() then runs the body again, so every row is fetched.
		if (collectionVar != null) {
			tokens.add("\n");
			tokens.add("i++;\n");
			tokens.add("} while( " + resultSetVar + ".next());\n");
		}
		// Closes the if block in every mode.
		tokens.add("}\n");
		expFormat.setTokens(tokens);
		return expFormat;
	}

	public void setHeader(Comment header) {
		this.header = header;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}

	/**
	 * Must be called before generateFetchCode, which reads this field and then overwrites it with
	 * the prefixed name.
	 */
	public void setResultSetVar(String resultSetVar) {
		this.resultSetVar = resultSetVar;
	}

	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	/**
	 * The list is kept by reference, so generateFetchCode's normalization changes the caller's
	 * list too.
	 */
	public void setColumnNames(ArrayList columnNames) {
		this.columnNames = columnNames;
	}
	public void setNested(ColumnRef columnRef){
		ColumnRef ref = columnRef;
	}
	
	// A non-null value makes the generated code fetch every row into collections
	public void setCollectionVar(String collectionVar) {
		this.collectionVar = collectionVar;
	}
}
