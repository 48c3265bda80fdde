package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Builds the Java tokens that copy the current row of a result set into the PL/SQL target
 * variables of a fetch.
 */
public class ResultFetchGenerator {
	private ArrayList columnNames;

	private String resultSetVar;

	private String resultName;

	private String queryName;

	private Comment header;

	private ColumnRef nested;

	private String collectionVar;

	private String columnAlias;

	public void setColumnAlias(String cAlias) {
		columnAlias = cAlias;
	}

	/**
	 * Emits "if (rs.next()) { assignments }", or a do/while over all rows when a collection
	 * variable is set. resultSetVar and the column list are rewritten in place, so set them again
	 * before another call.
	 */
	public ExpressionFormatter generateFetchCode(Hashtable vars)
			throws ConvertException {
		resultSetVar = CursorNames.normalize(resultSetVar);
		// Cursors and undeclared result sets are generated with a "mimevex_" prefix
		if(vars.containsKey(resultSetVar)){
			ParseState cursorId=(ParseState)vars.get(resultSetVar);
			if(!cursorId.text.equals("ResultSet")){
				if(cursorId.text.equals("Cursor")){
					resultSetVar = "mimevex_"+resultSetVar;
				}
			}
		}else{
			resultSetVar = "mimevex_"+resultSetVar;
		}
		ArrayList itms = new ArrayList();		
		PlSqlVariable ps = new PlSqlVariable();		
		PlSqlVariable pt = null;
		ExpressionFormatter expFormat = new ExpressionFormatter();	
		if (header != null) {
			expFormat.setAnnotation(header);
		}
		ArrayList exp = new ArrayList();
		exp.add("if");
		exp.add("(" + resultSetVar + ".next())");
		exp.add("{\n");
		int i;
		StatementConverter2 sc = new StatementConverter2();
		// This normalizes the caller's list in place, because setColumnNames keeps the reference.
		// Every later lookup uses the normalized names. A ColumnRef target stays as it is.
		for (i = 0; i < columnNames.size(); i++) {
			String columnName = columnNames.get(i).toString();
			if (!(columnNames.get(i) instanceof ColumnRef))
				columnNames.set(i, CursorNames.normalizeColumn(columnName));
		}
		if (collectionVar != null) {
			// Every row is fetched and put into a per-column collection
			exp.add("\t\t\tint i=1;");
			// This is a do/while because the enclosing "if" already moved to the first row. A
			// plain while would skip that row.
			exp.add("do {\n ");
			for (i = 0; i < columnNames.size(); i++) {
				try {
					ArrayList al = new ArrayList();
					PlSqlVariable putV = new PlSqlVariable();					
					String colName=(String) columnNames.get(i);
					// For column "ename" this yields "ename.put(i,ename_mimevexCollection);", which
					// runs after the fetch into ename_mimevexCollection.
					putV.setVariableName(colName+ ".put(i," + (String) columnNames.get(i)+ "_mimevexCollection)");					
					putV.setTerminator(";");
					ps = new PlSqlVariable();
					// Tries the exact name first, then the lower-cased name.
					ParseState ts = (ParseState) vars.get(colName);
					if(ts==null){
						ts=(ParseState) vars.get(((String) columnNames.get(i)).toLowerCase());   
					}
					try {
						ps.setVariableName(colName+ "_mimevexCollection");
						ps.setEqual("=");						 
						if ((ts.value.equals("java.sql.Date"))) {
							al.add("new java.sql.Date(");
						}
						al.add(resultSetVar);
						al.add(".");
					 } catch (Exception e) {
						System.out.println("Fetch Variable Exception " + colName);
						e.printStackTrace();
					  }
					// JDBC column indices are 1-based, so the third name in the list reads
					// getXxx(3).
					int tt =i + 1;
					// This branch matches ts.value with capitalised names such as "Float" and
					// "Long". The non-collection branches match ts.text with primitive names.
					// Other values append no getter.
					if ((ts.value.equals("Integer"))) {
						al.add("getInt(" + tt + ")");
						ps.setDataType("int");
					} else if ((ts.value.equals("Float"))) {
						al.add("getFloat(" + tt + ")");
						ps.setDataType("float");
					} else if ((ts.value.equals("Long"))) {
						al.add("getLong(" + tt + ")");
						ps.setDataType("long");
					} else if ((ts.value.equals("Boolean"))) {
						al.add("getBoolean(" + tt + ")");
						ps.setDataType("boolean");
					} else if ((ts.value.equals("String"))) {
						al.add("getString(" + tt + ")");
						ps.setDataType("String");
					} else if ((ts.value.equals("Double"))) {
						al.add("getDouble(" + tt + ")");
						ps.setDataType("double");
					} else if ((ts.value.equals("java.sql.Date"))) {
						al.add("getTimestamp(" + tt + ")");
						ps.setDataType("java.sql.Date");
					} else if ((ts.value.equals("java.sql.Time"))) {
						al.add("getTime(" + tt + ")");
						ps.setDataType("java.sql.Time");
					} else if ((ts.value.equals("java.sql.Timestamp"))) {
						al.add("getTimestamp(" + tt + ")");
					}
					if ((ts.value.equals("java.sql.Date"))) {
						al.add(".getTime())");
					}
					ps.setExpression(al);
					ps.setTerminator(";");
					itms.add(ps);
					itms.add(putV);
				} catch (Exception e) {
					// A failure here prints a message and skips this column only. The remaining
					// columns are still generated.
					System.out.println("Exception in outer block");
				} 
			}
		} else {
			if (columnNames.size() == 1) {				
				if (vars.containsKey(columnNames.get(0))) {
					ParseState ts = (ParseState) vars.get(columnNames.get(0));
					// A single record or cursor target gets one assignment per field of its type.
					// Each field is read by name, so the field order need not match the select
					// list.
					if (ts.text.equals("Record")|| ts.text.equals("Cursor")) {							
						ArrayList faObj = ts.typeInfo.getFields();						
						try {	
							i=0;
							while(i<faObj.size()){
								ArrayList arg = new ArrayList();
								PlSqlVariable plV = (PlSqlVariable) faObj.get(i);
								ps = new PlSqlVariable();								
							    ps.setVariableName((String) columnNames.get(0)+ "."+plV.getVariableName());
								ps.setEqual("=");
								ps.setTerminator(";");
								ArrayList al = new ArrayList();								
								// Dates are read as timestamps and wrapped, giving e.g. "emp.hired
								// = new java.sql.Date(rs.getTimestamp("hired").getTime());".
								if ((plV.getDataType().equals("java.sql.Date"))) {
									al.add("new java.sql.Date(");
								}
								al.add(resultSetVar);
								al.add(".");		
								int tt =i + 1;								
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
								ps.setExpression(al);
								itms.add(ps);
								i++;
							}
						} catch (Exception e) {							
							e.printStackTrace();
						}
					}else if (MetaDataLoader.tableColumnTypes.containsKey(ts.text.toLowerCase())) {						
							try {
								Hashtable h = (Hashtable) MetaDataLoader.tableColumnTypes.get(ts.text.toLowerCase());
								// keys() and elements() of the same unmodified Hashtable run in
								// the same order, which pairs each column name with its type. That
								// order is unspecified, so the order of the assignments is too.
								Enumeration en = h.elements();
								Enumeration ek = h.keys();
								while(en.hasMoreElements()){
									String cn=(String)ek.nextElement();
								    String ct=(String)en.nextElement();
								    PlSqlVariable	plV = new PlSqlVariable();								
									plV.setVariableName(((String) columnNames.get(0)+ "."+cn));
									plV.setEqual("=");
									plV.setTerminator(";");	
									ArrayList arg=new ArrayList();	
									if ((ct.equals("java.sql.Date"))) {
										arg.add("new java.sql.Date(");
									}
									arg.add(resultSetVar);
									arg.add(".");									
                               		if ((ct.equals("int"))) {									
										arg.add("getInt(" + "\""+cn + "\""+ ")");	
									} else if ((ct.equals("String"))) {
										arg.add("getString(" + "\""+cn+ "\""+ ")");
									} else if ((ct.equals("float"))) {									
										arg.add("getFloat(" + "\""+cn+ "\""+ ")");
									} else if ((ct.equals("boolean"))) {									
										arg.add("getBoolean(" + "\""+cn + "\""+ ")");											
									} else if ((ct.equals("long"))) {								
										arg.add("getLong(" + "\""+cn + "\""+ ")");
									} else if ((ct.equals("double"))) {									
										arg.add("getDouble(" + "\""+cn + "\""+ ")");
									} else if ((ct.equals("java.sql.Date"))) {									
										arg.add("getTimestamp(" + "\""+cn + "\""+ ")");
									} else if ((ct.equals("java.sql.Time"))) {									
										arg.add("getTime(" + "\""+cn + "\""+ ")");
									} else if ((ct.equals("java.sql.Timestamp"))) {									
										arg.add("getTimestamp(" + "\""+cn + "\""+ ")");
									} else {
										arg.add("getString(" + "\""+cn + "\""+ ")");
									}									
									if ((ct.equals("java.sql.Date"))) {
										arg.add(".getTime())");
									}
									plV.setExpression(arg);
									itms.add(plV);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}					
					}else {						
						ps = new PlSqlVariable();
						ArrayList arg=new ArrayList();
						ps.setVariableName((String) columnNames.get(0));
						ps.setEqual("=");
						ps.setTerminator(";");
						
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
						ps.setExpression(arg);
						itms.add(ps);
					}
				} else if (columnNames.get(0) instanceof ColumnRef) {
					String dtyp=null;
					nested = (ColumnRef) columnNames.get(0);
	   				nested = (ColumnRef) nested.resolve(vars);
	   				ps = new PlSqlVariable();
					ps.setVariableName(nested.toString());
					ps.setEqual("=");
					ps.setTerminator(";");
					ArrayList args = new ArrayList();
					nested.getAttributeIdentifier();
					String var = nested.getIdentifierName();
					args.add(resultSetVar);
					args.add(".");
					if(var!=null){
						
						if(vars.containsKey(var) && vars.get(var) instanceof  ParseState){
			   				ParseState ts = (ParseState) vars.get(var);
			   				dtyp=ts.text;
						}
						if ((dtyp.equals("int"))) {						
							args.add("getInt(1)");						
						} else if ((dtyp.equals("float"))) {
							args.add("getFloat(1)");
						} else if ((dtyp.equals("String"))) {
							
							args.add("getString(1)");
						} else if ((dtyp.equals("boolean"))) {
							
							args.add("getBoolean(1)");
						} else if ((dtyp.equals("long"))) {						
							args.add("getLong(1)");
						} else if ((dtyp.equals("double"))) {						
							args.add("getDouble(1)");
						} else if ((dtyp.equals("java.sql.Date"))) {						
							// Unlike the other branches, a Date here uses getDate with no
							// Timestamp wrapping.
							args.add("getDate(1)");
						} else if ((dtyp.equals("java.sql.Time"))) {						
							args.add("getTime(1)");
						} else if ((dtyp.equals("java.sql.Timestamp"))) {						
							args.add("getTimestamp(1)");
						} else {						
							args.add("getString(1)");
						}
					}
					ps.setExpression(args);
					itms.add(ps);
				}
			} else {	
				// With several targets, each is read by position, so the target order must match
				// the select-list order.
				for (i = 0; i < columnNames.size(); i++) {
					try {
						ArrayList arg=new ArrayList();
						ps = new PlSqlVariable();
						// Looks up the exact name first, then the lower-cased name.
						ParseState ts = (ParseState) vars.get((String) columnNames.get(i));
						if(ts==null){
							ts=(ParseState) vars.get(((String) columnNames.get(i)).toLowerCase());   
						}
						try {
							ps.setVariableName((String) columnNames.get(i));
							ps.setEqual("=");							 
							if ((ts.text.equals("java.sql.Date"))) {
								arg.add("new java.sql.Date(");
							}
							arg.add(resultSetVar);
							arg.add(".");
						 } catch (Exception e) {						
							System.out.println("Fetch Variable Exception "+ (String) columnNames.get(i));
							e.printStackTrace();
						  }
						int tt =i + 1;
						if ((ts.text.equals("int"))) {						
							arg.add("getInt(" + tt + ")");						
						} else if ((ts.text.equals("float"))) {
							arg.add("getFloat(" + tt + ")");
						} else if ((ts.text.equals("long"))) {						
							arg.add("getLong(" + tt + ")");
						} else if ((ts.text.equals("boolean"))) {
							
							arg.add("getBoolean(" + tt + ")");
						} else if ((ts.text.equals("String"))) {
							
							arg.add("getString(" + tt + ")");
						} else if ((ts.text.equals("double"))) {						
							arg.add("getDouble(" + tt + ")");
						} else if ((ts.text.equals("java.sql.Date"))) {						
							arg.add("getTimestamp(" + tt + ")");
						} else if ((ts.text.equals("java.sql.Time"))) {						
							arg.add("getTime(" + tt + ")");
						} else if ((ts.text.equals("java.sql.Timestamp"))) {						
							arg.add("getTimestamp(" + tt + ")");
						} else {						
							arg.add("getString(" + tt + ")");
						}
						if ((ts.text.equals("java.sql.Date"))) {
							arg.add(".getTime())");
						}
						ps.setExpression(arg);						
						ps.setTerminator(";");		
						itms.add(ps);
					} catch (Exception e) {
						System.out.println("Exception in outer block");
					} 
				}
			}
		}
		sc.setItems(itms);
		exp.add(sc);
		// Closes the row loop. The counter advances once per row before the next next() call.
		if (collectionVar != null) {
			exp.add("\n");
			exp.add("i++;\n");
			exp.add("} while( " + resultSetVar + ".next());\n");
		}
		exp.add("}\n");
		expFormat.setTokens(exp);
		return expFormat;
	}

	public void setHeader(Comment h) {
		header = h;
	}

	public void setResultName(String resName) {
		resultName = resName;
	}

	public void setResultSetVar(String fResultSetVar) {
		resultSetVar = fResultSetVar;
	}

	public void setQueryName(String qName) {
		queryName = qName;
	}

	public void setColumnNames(ArrayList cName) {
		columnNames = cName;
	}
	public void setNested(ColumnRef columnRef){
		ColumnRef ref = columnRef;
	}
	
	// A non-null value makes the generated code fetch every row into collections
	public void setCollectionVar(String fName) {
		collectionVar = fName;
	}
}
