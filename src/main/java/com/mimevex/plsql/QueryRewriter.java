/*
 * Rewrites parsed SQL statements from a PL/SQL routine so that, when a statement is later printed
 * as text, references to routine variables come out as Java string concatenations instead of
 * column names. rewrite snapshots the symbol table and walks a SELECT, INSERT, UPDATE or DELETE
 * tree. It registers this object as the OverrideToString of every column or function call that
 * names a variable. Printing the statement then calls back toString(Object), which reads that
 * snapshot. Table metadata from MetaDataLoader decides whether an unqualified name is a real
 * column. With returning enabled, a RETURNING clause is removed and turned into a separate SELECT
 * plus its target variables, which the caller reads through the getters.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.CommentClass;
import com.adventnet.swissqlapi.sql.statement.OverrideToString;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.delete.DeleteQueryStatement;
import com.adventnet.swissqlapi.sql.statement.insert.InsertClause;
import com.adventnet.swissqlapi.sql.statement.insert.InsertQueryStatement;
import com.adventnet.swissqlapi.sql.statement.insert.ValuesClause;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;
import com.adventnet.swissqlapi.sql.statement.update.ReturningClause;
import com.adventnet.swissqlapi.sql.statement.update.SetClause;
import com.adventnet.swissqlapi.sql.statement.update.SetExpression;
import com.adventnet.swissqlapi.sql.statement.update.TableClause;
import com.adventnet.swissqlapi.sql.statement.update.UpdateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.update.WhereCurrentClause;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registered nodes call back into this instance when they are printed, so a later rewrite call on
 * the same instance replaces the symbol table that earlier registered nodes will print from.
 */
public class QueryRewriter implements OverrideToString
{
	/**
	 * Snapshot written by rewrite and read by toString and fieldType. Keys are variable names as
	 * well as marker keys such as a name followed by mimevexProcedure.
	 */
	private Hashtable symbolTable =new Hashtable();
	private CommentClass commentClass;
	private ReturningClause returningClause;
	/**
	 * Set only by enableReturning. Unless it is set before rewrite, RETURNING clauses are left in
	 * the statement untouched.
	 */
	private boolean returningEnabled=false;
	/**
	 * SELECT built from a RETURNING clause. It stays null when there was no such clause or
	 * returning was not enabled.
	 */
	private SelectQueryStatement selectQuery;
	/**
	 * The clause's right-hand variable list as the clause holds it, unfiltered, in the same order
	 * as the returned expressions.
	 */
	private ArrayList returningVariables;

	/**
	 * Kept as given, but a SELECT that carries its own comment replaces it during rewrite.
	 */
	public void setCommentClass(CommentClass commentClass)
{
		this.commentClass = commentClass;
	}
	
	public ReturningClause getReturningClause()
{
		return returningClause;
	}
	
	/**
	 * Changes statementObject in place and returns that same object. Any other statement type, or
	 * null, passes through untouched. Nested subqueries are handled by recursive calls, each of
	 * which takes a fresh snapshot of the same table.
	 */
	public SwisSQLStatement rewrite( Hashtable newSymbolTable,SwisSQLStatement statementObject )
{
		symbolTable =new Hashtable(newSymbolTable);
		// toString runs when the routine is written: it reads the states as they are now, since a
		// later loop over the same record name raises its kind and changes its fields
		for (Enumeration names = newSymbolTable.keys(); names.hasMoreElements();)
		{
			Object name = names.nextElement();
			// Only ParseState values get copied. Marker strings and other values keep the
			// references held by the caller's table, as the Hashtable copy constructor is shallow.
			if (symbolTable.get(name) instanceof ParseState)
				symbolTable.put(name, new ParseState((ParseState)symbolTable.get(name)));
		}

		if (statementObject instanceof SelectQueryStatement)
{
			// A comment attached to the SELECT overrides one given through setCommentClass.
			if (statementObject.getCommentClass() != null)
{
				commentClass = statementObject.getCommentClass();
			}
			
			Vector selectTables = new Vector();
			SelectQueryStatement selectQuery=(SelectQueryStatement)statementObject;
			SelectStatement select=selectQuery.getSelectStatement();	
			FromClause from=selectQuery.getFromClause();
			// Without a FROM clause nothing is rewritten, not even the select list.
			if(from == null)
				return statementObject;
			Vector fromStatements=from.getFromItemList();	
			for(int i=0;i<fromStatements.size();i++)
{
				// Only plain tables with String names are collected, and these are the tables
				// whose metadata tells real columns apart from variables. Joins or subqueries in
				// FROM contribute no names and are not walked.
				if(fromStatements.get(i) instanceof FromTable)
{
					FromTable fromTableObj = (FromTable)fromStatements.get(i);

					//Handling only the String cases
					if(fromTableObj.getTableName()instanceof String)
					{
						String tableName = (String)fromTableObj.getTableName();
						selectTables.add(tableName);
					}
				}
				
			}
			Vector selectStatements=select.getSelectItemList();
			for(int i=0;i<selectStatements.size();i++)
			{
				Object item = selectStatements.get(i);				
				// Only SelectColumn items are examined; other select-list entries print as parsed.
				if(item instanceof SelectColumn)
				{
					SelectColumn selectColumn=(SelectColumn)item;
					rewriteSelectColumn(selectColumn,newSymbolTable,selectTables);
				}
			}
		    WhereExpression whereExpression=selectQuery.getWhereExpression();
		    if(whereExpression != null)
		    	rewriteWhereExpression(whereExpression,newSymbolTable,selectTables);
		}
		else  if (statementObject instanceof InsertQueryStatement)
{
			InsertQueryStatement insertStatement = (InsertQueryStatement)statementObject;
			InsertClause insertClause = insertStatement.getInsertClause();
			ValuesClause valuesClause = insertStatement.getValuesClause();	
			
			ArrayList replaceColumnArray = insertClause.getColumnList();			
			
			if(replaceColumnArray != null)
{
				// The rebuilt list keeps every entry in order. Only names wrapped in double quotes
				// change: "Name" becomes \"Name\", so it can stand inside the Java string literal
				// the statement is printed into.
				ArrayList newColumnArray = new ArrayList();
				for(int p=0; p<replaceColumnArray.size(); p++ )
{
					if(replaceColumnArray.get(p) instanceof String)
{
						String curtReplaceCol = (String)replaceColumnArray.get(p);
						if(curtReplaceCol.startsWith("\"") && curtReplaceCol.endsWith("\"")) 
							// escape the quotes of a quoted column name
							newColumnArray.add(curtReplaceCol.replaceAll("\"","\\\\\""));
						else
							newColumnArray.add(replaceColumnArray.get(p));
					}
					else
					{
						newColumnArray.add(replaceColumnArray.get(p));
					}
				}
				insertClause.setColumnList(newColumnArray);
			}
			
			if(valuesClause != null)
{
				ArrayList valuesList = valuesClause.getValuesList();				
				// Only positions 1, 3, 5 and so on are examined; the entries between them are
				// never looked at. markSelectColumn is used here, so no metadata is consulted and
				// any name found in the symbol table prints as a variable.
				int i = 1;
				while(i<valuesList.size() )
{					
					Object item = valuesList.get(i);
					if(item instanceof SelectColumn)
{						
						SelectColumn selectColumn = (SelectColumn)item;						
						markSelectColumn(selectColumn,newSymbolTable);
					}
					i+=2;
				}				
			}
			else
{
				// INSERT from a subquery. A separate instance rewrites the subquery; that instance
				// has returning disabled and registers itself, not this object, on the subquery's
				// nodes.
				SelectQueryStatement selQuery = insertStatement.getSubQuery();
				new QueryRewriter().rewrite(newSymbolTable,selQuery);
			}
			// The clause becomes SELECT <returned expressions> FROM <insert table>. The clause is
			// then cleared so that the INSERT prints without it.
			if (returningEnabled)
{
				ReturningClause returningClause = insertStatement.getReturningClause();
				if (returningClause != null)
{					
					SelectQueryStatement selectQueryStatement=new SelectQueryStatement();
					SelectStatement selectStatement=new SelectStatement();
					selectStatement.setSelectClause("SELECT");
					FromClause fromClause = new FromClause();
					Vector vect=new Vector();						
					fromClause.setFromClause("FROM");
					FromTable fromTable=new FromTable();
					fromTable.setTableName(insertClause.getTableExpression().toString());
					vect.add(fromTable);
					fromClause.setFromItemList(vect);
					Vector selectItemList=new Vector();
					ArrayList expList = returningClause.getExpressionList();					
					ArrayList variableList = returningClause.getrhsVariableList();					
					// Expressions and variables are walked in step, so both lists must have the
					// same length. If they don't, the SELECT gets no columns but is still stored.
					if (expList != null && variableList != null && expList.size() == variableList.size())
{						
						for (int i = 0; i < expList.size(); i++)
{
							SelectColumn selectColumn = new SelectColumn();
							
							// A comma on the expression side adds no column and instead makes the
							// previous column print a trailing comma: expressions [a, ",", b] give
							// the columns "a," and "b". A comma found only on the variable side is
							// skipped with no column.
							if ((expList.get(i) instanceof String && ((String)expList.get(i)).trim().equals(",")))
{
								if (i != 0 && !selectItemList.isEmpty())
								{
									((SelectColumn)selectItemList.lastElement()).setEndsWith(",");
								}

							}
							else if (variableList.get(i) instanceof String && ((String)variableList.get(i)).trim().equals(","))
							{
							}
							else 
								{
								Vector colExpObjList = new Vector();									
								if(expList.get(i) instanceof String)
{
									TableColumn table = new TableColumn();									
									if(((String)expList.get(i)).indexOf('.') !=-1)
{
										StringTokenizer st = new 
												StringTokenizer((String)expList.get(i),".");
										
										// Taking the first of three tokens leaves two, so the next
										// test runs as well: hr.emp.sal gives owner hr, table emp
										// and column sal, while emp.sal gives table emp and column
										// sal. A qualifier whose lower-cased name plus
										// ISTHEPROCORFUNCNAME is a key is consumed but not set.
										if(st.countTokens() == 3)
{
											String qualifier = st.nextToken();
											
											if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
																"ISTHEPROCORFUNCNAME"))
											table.setOwnerName( qualifier );							
										}
										if(st.countTokens() == 2)
											{
											String qualifier = st.nextToken();
											
											if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
																"ISTHEPROCORFUNCNAME"))
											table.setTableName( qualifier );							
										}
										// The last remaining token is always the column name.
										table.setColumnName(st.nextToken());
									}
									else
{
										table.setColumnName((String)expList.get(i));
									}									
									colExpObjList.add(table );
								}								
								//if its not a String, the expression object is kept as it is
								else	
{
									colExpObjList.add(expList.get(i));
								}
								
								selectColumn.setColumnExpression( colExpObjList );
								selectItemList.add(selectColumn);
								}
						}
					}					
					selectStatement.setSelectItemList(selectItemList);
					selectQueryStatement.setSelectStatement(selectStatement);
					selectQueryStatement.setFromClause(fromClause);
					// Stored for the caller to run on its own. The matching target variables are
					// read back through getReturningVariables.
					this.setSelectQuery(selectQueryStatement);
					this.setReturningVariables(returningClause.getrhsVariableList());
					insertStatement.setReturningClause(null);									
				}
			}			
		}
		else if (statementObject instanceof UpdateQueryStatement)
{
			// Holds whatever getTableName returns for each table clause. rewriteSelectColumn and
			// rewriteWhereColumn look these values up as keys of MetaDataLoader.tableColumnTypes.
			Vector updateTables = new Vector();
			
			UpdateQueryStatement updateStatement = (UpdateQueryStatement)statementObject;
			ArrayList tablesList = updateStatement.getTableExpression().getTableClauseList();
			
			for (int table = 0; table < tablesList.size(); table++ )
			{
				updateTables.add(((TableClause)tablesList.get(table)).getTableObject().getTableName());
			}

           SetClause setClause = updateStatement.getSetClause();           

		   // The SET clause holds either a flat expression list or a list of SetExpression
		   // objects. Only one form is walked, and the flat list is tried first.
		   ArrayList setExpList = setClause.getExpression();
		   if(setExpList != null)
		   {
			   for(int i=0;i<setExpList.size();i++ )
			   {		
			   				
				   Object item = setExpList.get(i);
				   if(item instanceof SelectColumn)
				   {
					   SelectColumn selectColumn=(SelectColumn)item;
					   rewriteSelectColumn(selectColumn,newSymbolTable,updateTables);
				   }else if(item instanceof SelectQueryStatement)
				   {					   
					   // Subqueries in SET go through this same instance, which re-snapshots the
					   // same symbol table; returning stays enabled, but a SELECT never reaches
					   // the returning code.
					   rewrite(newSymbolTable,(SwisSQLStatement)item);
				   }
			   }
		   }
		   else
		   {
			   ArrayList setExpressionList = setClause.getSetExpressionList();
			   if(setExpressionList != null)
			   {	
				   for(int i=0;i<setExpressionList.size();i++)
                   {
					   

					   SetExpression setExpression = (SetExpression)setExpressionList.get(i);
					   ArrayList expressionList = setExpression.getExpressionList();
					   if(expressionList != null)
                       {                    	  
                    	   	int j = 0;
                    	   	while(j < expressionList.size())
                    	   	{
                    	   		Object item = expressionList.get(j);
                    	   		
                    	   		if(item instanceof SelectColumn)
                    	   		{
                    	   			SelectColumn selectColumn=(SelectColumn)item;
                    	   			rewriteSelectColumn(selectColumn,newSymbolTable,updateTables);
                    	   		}
                    	   		else if(item instanceof SelectQueryStatement)
                    	   		{                    	   			
                    	   		   rewrite(newSymbolTable,(SwisSQLStatement)item);
                    	   		}	
                    	   		j++;
                    	   	}   
                       } 
					   // A SetExpression's own subquery is rewritten after its expression items.
					   if(setExpression.getSubQuery() != null)
					   {						 
						   SelectQueryStatement selQuery = setExpression.getSubQuery();
						   rewrite(newSymbolTable,selQuery);
					   }
                   }

			   }
		   }
          WhereExpression whereExpression=updateStatement.getWhereExpression();
		  if(whereExpression != null)
	    	rewriteWhereExpression(whereExpression,newSymbolTable,updateTables);

          
		// The cursor named by WHERE CURRENT OF is renamed in place; no symbol-table lookup is made
		// for it.
		WhereCurrentClause whereCurrentClause = updateStatement.getWhereCurrentClause();
		
		if (whereCurrentClause != null)
{		
			whereCurrentClause.setCursorId(CursorNames.convertCursorId (whereCurrentClause.getCursorId()));
		}
		
		// Same conversion as for INSERT, except that the generated SELECT also receives the
		// UPDATE's WHERE expression. That expression was rewritten above, so its variable
		// references print the same way in the SELECT.
		if (returningEnabled)
{
			ReturningClause returningClause = updateStatement.getReturningClause();
			if (returningClause != null)
{
				SelectQueryStatement selQuery = new SelectQueryStatement();
				SelectStatement selectStatement=new SelectStatement();
				selectStatement.setSelectClause("SELECT");
				FromClause fromClause = new FromClause();
				Vector vect=new Vector();						
				fromClause.setFromClause("FROM");
				FromTable fromTable=new FromTable();
				fromTable.setTableName(updateStatement.getTableExpression().toString());
				vect.add(fromTable);
				fromClause.setFromItemList(vect);
				
				Vector selectItemList=new Vector();
				ArrayList expList = returningClause.getExpressionList();				
				ArrayList variableList = returningClause.getrhsVariableList();				
				if (expList != null && variableList != null && expList.size() == variableList.size())
{						
					for (int i = 0; i < expList.size(); i++)
{
						SelectColumn selectColumn = new SelectColumn();
						
						if (expList.get(i) instanceof String && ((String)expList.get(i)).trim().equals(","))
{
							if (i != 0 && !selectItemList.isEmpty())
							{
								((SelectColumn)selectItemList.lastElement()).setEndsWith(",");
							}

						}
						else if (variableList.get(i) instanceof String && ((String)variableList.get(i)).trim().equals(","))
						{
						}
						else 
							{
							Vector colExpObjList = new Vector();									
							if(expList.get(i) instanceof String)
{
								TableColumn table = new TableColumn();
								if(((String)expList.get(i)).indexOf('.') !=-1)
{
									StringTokenizer st = new 
											StringTokenizer((String)expList.get(i),".");
									
									if(st.countTokens() == 3)
{
										String qualifier = st.nextToken();
										
										if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
															"ISTHEPROCORFUNCNAME"))
							                table.setOwnerName( qualifier );							
									}
									if(st.countTokens() == 2)
{
										String qualifier = st.nextToken();
										if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
															"ISTHEPROCORFUNCNAME"))
							                table.setTableName( qualifier );							
									}
									table.setColumnName(st.nextToken());
								}
								else
{
										table.setColumnName((String)expList.get(i));
								}								
								colExpObjList.add(table );
								
							}	
							//if its not a String, the expression object is kept as it is
							else	
{
								colExpObjList.add(expList.get(i));
							}								
							selectColumn.setColumnExpression( colExpObjList );
							selectItemList.add(selectColumn);
							}
					}
				}					
				selectStatement.setSelectItemList(selectItemList);
				selQuery.setSelectStatement(selectStatement);
				selQuery.setFromClause(fromClause);
				// Without this the generated SELECT would return every row of the table rather
				// than the rows matched by the UPDATE's condition.
				selQuery.setWhereExpression(updateStatement.getWhereExpression());
				this.setSelectQuery(selQuery);
				this.setReturningVariables(returningClause.getrhsVariableList());
				updateStatement.setReturningClause(null);
			}
		}		
}
		else if (statementObject instanceof DeleteQueryStatement)
{
			DeleteQueryStatement deleteStatement = (DeleteQueryStatement)statementObject;
			
			// Collected the same way as the UPDATE tables. A DELETE has no select list or SET, so
			// only its WHERE is checked for variables.
			Vector deleteTables = new Vector();
			ArrayList deleteTablesList = deleteStatement.getTableExpression().getTableClauseList();
			
			for (int table = 0; table < deleteTablesList.size(); table++ )
			{
				deleteTables.add(((TableClause)deleteTablesList.get(table)).getTableObject().getTableName());
			}
			
          WhereExpression whereExpression=deleteStatement.getWhereExpression();
          if(whereExpression != null)
        	  rewriteWhereExpression(whereExpression,newSymbolTable,deleteTables);
          
          WhereCurrentClause whereCurrentClause = deleteStatement.getWhereCurrentClause();
		
		if (whereCurrentClause != null)
{		
			whereCurrentClause.setCursorId(CursorNames.convertCursorId (whereCurrentClause.getCursorId()));
		}
          
          // Same RETURNING conversion as for UPDATE, again carrying the rewritten WHERE expression
          // into the SELECT.
          if (returningEnabled)
 {
      		ReturningClause returningClause = deleteStatement.getReturningClause();
      		if (returningClause != null)
 {				
      			SelectQueryStatement selQuery = new SelectQueryStatement();
      			SelectStatement selectStatement=new SelectStatement();
      			selectStatement.setSelectClause("SELECT");
      			FromClause fromClause = new FromClause();
      			Vector vect=new Vector();						
      			fromClause.setFromClause("FROM");
      			FromTable fromTable=new FromTable();
      			fromTable.setTableName(deleteStatement.getTableExpression().toString());
      			vect.add(fromTable);
      			fromClause.setFromItemList(vect);				
      			Vector selectItemList=new Vector();
      			ArrayList expList = returningClause.getExpressionList();				
      			ArrayList variableList = returningClause.getrhsVariableList();				
      			if (expList != null && variableList != null && expList.size() == variableList.size())
 {						
      				for (int i = 0; i < expList.size(); i++)
 {
      					SelectColumn selectColumn = new SelectColumn();
      					
      					if (expList.get(i) instanceof String && ((String)expList.get(i)).trim().equals(","))
 {
      						if (i != 0 && !selectItemList.isEmpty())
      						{
      							((SelectColumn)selectItemList.lastElement()).setEndsWith(",");
      						}

      					}
      					else if (variableList.get(i) instanceof String && ((String)variableList.get(i)).trim().equals(","))
      					{
      					}
      					else 
      						{
      						Vector colExpObjList = new Vector();									
      						if(expList.get(i) instanceof String )
 {
      							TableColumn table = new TableColumn();
      							if(((String)expList.get(i)).indexOf('.') !=-1)
 {
      								StringTokenizer st = new 
      										StringTokenizer((String)expList.get(i),".");
      								
      								if(st.countTokens() == 3)
 {
      									String qualifier = st.nextToken();
      									
      									if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
      														"ISTHEPROCORFUNCNAME"))
                  			               table.setOwnerName( qualifier );							
      								}
      								if(st.countTokens() == 2)
 {
      									String qualifier = st.nextToken();
      									
      									if(newSymbolTable == null || !newSymbolTable.containsKey(qualifier.toLowerCase()+ 
      														"ISTHEPROCORFUNCNAME"))
                  			               table.setTableName( qualifier );							
      								}
      								table.setColumnName(st.nextToken());
      							}
      							else
 {
      								table.setColumnName((String)expList.get(i));
      							}							
      							colExpObjList.add(table );
      						}							
      						//if its not a String, the expression object is kept as it is
      						else	
 {
      							colExpObjList.add(expList.get(i));
      						}							
      						selectColumn.setColumnExpression( colExpObjList );
      						selectItemList.add(selectColumn);
      						}
      				}
      			}
      			
      			selectStatement.setSelectItemList(selectItemList);
      			selQuery.setSelectStatement(selectStatement);
      			selQuery.setFromClause(fromClause);
      			selQuery.setWhereExpression(deleteStatement.getWhereExpression());
      			
      			this.setSelectQuery(selQuery);
      			this.setReturningVariables(returningClause.getrhsVariableList());
      			deleteStatement.setReturningClause(null);
      		}
      	}
		} 
		// All changes were made to the statement in place, so the caller may also keep its own
		// reference.
		return statementObject;
	}
	
	/**
	 * Walks WHERE items depth-first. Nested WhereExpression groups recurse, and each WhereItem has
	 * its right side handled before its left.
	 */
	public void rewriteWhereExpression(WhereExpression whereExpression,Hashtable newSymbolTable,Vector table)
{
		
		Vector vector=whereExpression.getWhereItems();
		for(int j=0;j<vector.size();j++)
{
			if(vector.get(j) instanceof WhereItem)
{
				WhereColumn rightWhereColumn=((WhereItem)vector.get(j)).getRightWhereExp();
				SelectQueryStatement rightSelectQuery=((WhereItem)vector.get(j)).getRightWhereSubQuery();
				// A subquery on the right side goes to rewrite. When both right sides are null,
				// rewrite receives null and returns it with no effect.
				if(rightSelectQuery == null && rightWhereColumn != null)
{
					rewriteWhereColumn(rightWhereColumn,newSymbolTable,table);
				}
				else rewrite(newSymbolTable,rightSelectQuery);
				WhereColumn leftWhereColumn=((WhereItem)vector.get(j)).getLeftWhereExp();
				if(leftWhereColumn != null)
					rewriteWhereColumn(leftWhereColumn,newSymbolTable,table);
			}
			else if(vector.get(j) instanceof WhereExpression)
{
				WhereExpression whereExpressionObj=(WhereExpression)vector.get(j);
				rewriteWhereExpression(whereExpressionObj,newSymbolTable,table);
			}
			
		
		}					

	}
	
	/**
	 * For each column of a WHERE operand, decides whether it names a variable and, if so,
	 * registers this object to print it. Column and function names are first converted through
	 * CursorNames.convertColumnName.
	 */
	public void rewriteWhereColumn(WhereColumn whereColumn,Hashtable newSymbolTable,Vector table)
{															
		Vector vec=whereColumn.getColumnExpression();
		for(int i=0;i<vec.size();i++)
{
			if(vec.get(i) instanceof TableColumn)
{
				boolean matchFound = false;
				TableColumn column=(TableColumn)vec.get(i);
				String colName=column.getColumnName();
				String tableName = column.getTableName();
				
				// The converted name is written back before any lookup, so the metadata and
				// symbol-table checks below use the new name.
				String newColName = CursorNames.convertColumnName(colName);
				column.setColumnName(newColName);
				
				// A qualifier marked as a procedure or function name makes the column print
				// through toString, whatever the checks below decide.
				if (tableName != null && newSymbolTable.containsKey(tableName + "mimevexProcedure"))
				{
					column.registerOverrideToString(this);
				}
				
				// matchFound becomes true when one of the statement's tables has metadata and
				// either the qualifier is itself a known table or the name is a column of that
				// table. Example: with emp known to have sal, in WHERE sal > v_min the name sal
				// matches and is left alone, while v_min does not match and, being in the symbol
				// table, is registered.
				for (int p = 0; p < table.size(); p++ )
				{
					if(MetaDataLoader.tableColumnTypes.containsKey(table.get(p)))
					{
						Hashtable metaColumnTypes = (Hashtable)MetaDataLoader.tableColumnTypes.get(table.get(p));
					
						if (tableName != null && MetaDataLoader.tableColumnTypes.containsKey(tableName))
						{
							matchFound = true;
							break;	
						}	
						else 
						{
							if (metaColumnTypes.containsKey(newColName))
							{
								matchFound = true;
								break;
							}
						}
					}
				}
				// A qualified column prints as a variable only when its qualifier is a record
				// variable. matchFound matters only for unqualified names.
				if (newColName != null && tableName != null)
				{
					if (isRecordVariable(newSymbolTable, tableName))
						column.registerOverrideToString(this);
				}
				else if (!matchFound && newSymbolTable.containsKey(newColName))
				{
					column.registerOverrideToString(this);
				}
			}
			else if(vec.get(i) instanceof FunctionCalls)
{
				// Arguments that are select columns are checked like select-list columns, against
				// the same table list.
				Vector functionArguments = ((FunctionCalls)vec.get(i)).getFunctionArguments();
				for (int row=0;row<functionArguments.size();row++)
				{
					if(functionArguments.get(row) instanceof SelectColumn)
					{
						SelectColumn selectColumn=(SelectColumn)functionArguments.get(row);
						rewriteSelectColumn(selectColumn,newSymbolTable,table);
					}
				}
				FunctionCalls functionCall = ((FunctionCalls)vec.get(i));
				TableColumn functionTableColumn = functionCall.getFunctionName();
				String functionName = functionTableColumn.getColumnName();
				
				// The name is converted for printing, but the symbol-table lookups below still use
				// the name as it was before conversion.
				String newColName = CursorNames.convertColumnName(functionName);
				functionTableColumn.setColumnName(newColName);
				
				// A call whose name is a variable with text plsqltable is an element access on a
				// collection, and toString prints it as name.get(arguments).
				if (newSymbolTable.containsKey(functionName))
				{
					if (symbolTable.get(functionName) instanceof ParseState)
					{
						ParseState ps = (ParseState)symbolTable.get(functionName);
						if (ps == null)
							continue;
					
						if (ps.text.equalsIgnoreCase("plsqltable"))
						{
							functionCall.registerOverrideToString(this);							
						}
					}
				}
			}
			else if(vec.get(i) instanceof WhereColumn)
{
				// A WhereColumn nested one level down is checked only for function calls. Its
				// other items are not examined, and the function name is not converted here.
				Vector whereColumnVec=((WhereColumn)vec.get(i)).getColumnExpression();
				for (int h=0;h<whereColumnVec.size();h++)
				{
					if(whereColumnVec.get(h) instanceof FunctionCalls)
{
						Vector functionArguments = ((FunctionCalls)whereColumnVec.get(h)).getFunctionArguments();
						for (int k=0;k<functionArguments.size();k++)
						{
							if(functionArguments.get(k) instanceof SelectColumn)
							{
								SelectColumn selectColumn=(SelectColumn)functionArguments.get(k);	
								rewriteSelectColumn(selectColumn,newSymbolTable,table);
							}
						}
	                    FunctionCalls functionCall = ((FunctionCalls)whereColumnVec.get(h));
						TableColumn functionTableColumn = functionCall.getFunctionName();
						String functionName = functionTableColumn.getColumnName();
						
						if (newSymbolTable.containsKey(functionName))
						{
							if (symbolTable.get(functionName) instanceof ParseState)
							{
								ParseState ps = (ParseState)symbolTable.get(functionName);
								if (ps == null)
									continue;
							
								if (ps.text.equalsIgnoreCase("plsqltable"))
								{
									functionCall.registerOverrideToString(this);
								}
							}
						}
					}					
				}
			}
		}															
	
	}
	
	/**
	 * Same decision as rewriteWhereColumn, used for select-list and SET items, but no names are
	 * converted. A procedure-marked qualifier is honoured only when the column also has a name.
	 */
	public void rewriteSelectColumn(SelectColumn selectColumn,Hashtable newSymbolTable,Vector table)
{																
					Vector colExpObjList=selectColumn.getColumnExpression();
					for(int row=0;row<colExpObjList.size();row++)
{
						if(colExpObjList.get(row) instanceof TableColumn)
{
							boolean matchFound = false;
							
							TableColumn column=(TableColumn)colExpObjList.get(row);
							String colName=column.getColumnName();

							String tableName = column.getTableName();
									
							for (int p = 0; p < table.size(); p++ )
							{
								if(MetaDataLoader.tableColumnTypes.containsKey(table.get(p)))
								{
									Hashtable metaColumnTypes = (Hashtable)MetaDataLoader.tableColumnTypes.get(table.get(p));
							 	
									if (tableName != null && MetaDataLoader.tableColumnTypes.containsKey(tableName))
									{
										matchFound = true;
										break;
											
									}	
									else 
									{
										if (metaColumnTypes.containsKey(colName))
										{
											matchFound = true;
											break;
										}				
									}
								}
							}
								
							// A qualified column prints as a variable when its qualifier is a
							// procedure or function name or a record variable. An unqualified
							// column prints as a variable when no statement table has a column of
							// that name and the symbol table has it.
							if (colName != null && tableName != null)
							{	
								if (newSymbolTable.containsKey(tableName + "mimevexProcedure") || isRecordVariable(newSymbolTable, tableName))
								{
									column.registerOverrideToString(this);											
								}
							}
							else if (!matchFound && newSymbolTable.containsKey(colName))
							{
								column.registerOverrideToString(this);
							}
						}
						else if(colExpObjList.get(row) instanceof FunctionCalls)
{
							Vector functionArguments = ((FunctionCalls)colExpObjList.get(row)).getFunctionArguments();
							for (int k=0;k<functionArguments.size();k++)
							{
								if(functionArguments.get(k) instanceof SelectColumn)
								{
									SelectColumn selectColumn1=(SelectColumn)functionArguments.get(k);
									rewriteSelectColumn(selectColumn1,newSymbolTable,table);
								}
							}
						}
						
					}
	
				}

	/**
	 * Variant for INSERT values, where there are no statement tables to compare against. Any
	 * unqualified name found in the symbol table is registered with no metadata check, and
	 * function arguments are searched recursively.
	 */
	public void markSelectColumn(SelectColumn selectColumn,Hashtable newSymbolTable)
{																
					Vector colExpObjList=selectColumn.getColumnExpression();
					for(int row=0;row<colExpObjList.size();row++)
{
						if(colExpObjList.get(row) instanceof TableColumn)
{
							TableColumn column=(TableColumn)colExpObjList.get(row);
							String colName=column.getColumnName();

							String tableName = column.getTableName();
													
							if (colName != null && tableName != null)
							{	
								if (newSymbolTable.containsKey(tableName + "mimevexProcedure") || isRecordVariable(newSymbolTable, tableName))
								{
									column.registerOverrideToString(this);											
								}
							}
							else if (colName != null && newSymbolTable.containsKey(colName))
							{
								column.registerOverrideToString(this);
							}
						}
						else if(colExpObjList.get(row) instanceof FunctionCalls)
{
							Vector functionArguments = ((FunctionCalls)colExpObjList.get(row)).getFunctionArguments();
							for (int k=0;k<functionArguments.size();k++)
							{
								if(functionArguments.get(k) instanceof SelectColumn)
								{
									SelectColumn selectColumn1=(SelectColumn)functionArguments.get(k);
									markSelectColumn(selectColumn1,newSymbolTable);
								}
							}
						}
					}
				}
	
	/**
	 * Callback from registered nodes at print time. The output is meant to sit inside a Java
	 * double-quoted string literal: each variable closes the literal, is concatenated, and reopens
	 * it. Unregistered nodes never reach this method.
	 */
	public String toString(Object stateObject)
{
		
		StringBuffer buffer = new StringBuffer();
		if(stateObject instanceof TableColumn)
		{
			TableColumn column = (TableColumn)stateObject;
			String colName=column.getColumnName();	
			String tableName = column.getTableName();
			// For a qualifier marked ProcedureOrFunctionName, only the bare column is spliced in,
			// as "+col+".
			if (tableName != null && symbolTable.containsKey(tableName + "mimevexProcedure"))
{
				if (symbolTable.get(tableName + "mimevexProcedure") instanceof String &&
					((String)symbolTable.get(tableName + "mimevexProcedure")).equalsIgnoreCase("ProcedureOrFunctionName"))
				{
					buffer.append("\"");
					buffer.append("+");
					buffer.append(colName);
					buffer.append("+");
					buffer.append("\"");
				}
			} 
			else
{
				// a text variable, or a text field of a record variable, goes in quoted
				boolean quoted = tableName != null ? "String".equals(fieldType(tableName, colName))
					: symbolTable.containsKey(colName) && "String".equals(((ParseState)symbolTable.get(colName)).text);
				// An unqualified v_name whose entry has text String prints '"+v_name+"', so its
				// value lands in the SQL as a quoted literal. A number variable v_id prints
				// "+v_id+".
				if (quoted)
					buffer.append("'");
				
				buffer.append("\"");
				buffer.append("+");
	
					if (column.getOwnerName() != null)
{
						buffer.append (column.getOwnerName() + ".");
					}
					
					if(column.getTableName() != null)
{						
						String columnTableName =  column.getTableName();
						if (symbolTable.containsKey(columnTableName))
{
							// A ResultSet qualifier reads the field by name: rs.col prints as
							// "+rs.getString("col")+".
							ParseState ps = (ParseState)symbolTable.get(columnTableName);
							if(ps.text != null && ps.text.equals("ResultSet"))							
							{
								buffer.append (columnTableName + ".getString(\"");
								buffer.append (column.getColumnName());
								buffer.append ("\")");
							}
							else
							{
								// a cursor FOR loop record met again in the routine is declared as _mimevex<name><kind>
								if (ps.kind > 1 && "cursor".equalsIgnoreCase(ps.text))
									columnTableName = "_mimevex" + columnTableName + ps.kind;
								// A record r of kind 2 with text cursor prints _mimevexr2.col,
								// while at kind 1 the plain r.col is kept.
								buffer.append (columnTableName + ".");
								buffer.append (column.getColumnName());
							}
						}
					}else
{
					  // An unqualified name is spliced in as it stands, after any owner prefix.
					  buffer.append (colName);
					}
					buffer.append("+");
					buffer.append("\"");
					if (quoted)
						buffer.append("'");
				}								
				}
		// A plsqltable variable t called as t(i) prints " + t.get(i) + ", with each argument
		// printed through its own toString and the arguments separated by commas. A name with no
		// symbol entry prints nothing.
		if(stateObject instanceof FunctionCalls)
{
			FunctionCalls functionCall = (FunctionCalls)stateObject;				
			String functionName = functionCall.getFunctionNameAsAString();
			Vector vec = functionCall.getFunctionArguments();
	
			ParseState ps = (ParseState)symbolTable.get(functionName);
			if (ps == null)
				return buffer.toString ();
	
			if (ps.text.equalsIgnoreCase("plsqltable"))
{
				buffer.append ("\" + ");
			
				buffer.append (functionName + ".get(");				
				
	            for(int row=0;row<vec.size();row++)
{
	            	buffer.append(vec.get(row));
	            	
	            	if ( row < vec.size() - 1 )
	            		buffer.append(",");
	            }
				buffer.append (")");
				buffer.append (" + \"");
			}

	}
		return(buffer.toString());
	}

	/**
	 * Whether name is a variable of the routine (a record, a cursor FOR loop record), not a type,
	 * cursor or table: its qualified columns are the record's fields.
	 */
	private boolean isRecordVariable(Hashtable newSymbolTable, String name)
	{
		// A missing entry or one that is not a ParseState gives false, as does kind 0.
		return newSymbolTable.get(name) instanceof ParseState && ((ParseState)newSymbolTable.get(name)).kind > 0;
	}

	/**
	 * The Java type of field col of the record variable rec, or null when it is not known.
	 */
	private String fieldType(String rec, String col)
	{
		// Reads the snapshot, so the fields are those current when rewrite ran, not any changed
		// later.
		if (!(symbolTable.get(rec) instanceof ParseState))
			return null;
		ParseState ps = (ParseState)symbolTable.get(rec);
		// Fields declared on the record's type come first. Failing that, the cursor's query is
		// asked for the column's type, and then text is tried as a table name in the metadata,
		// lower-cased, with col used as given.
		if (ps.typeInfo != null && ps.typeInfo.getFields() != null)
		{
			ArrayList fields = ps.typeInfo.getFields();
			for (int i = 0; i < fields.size(); i++)
			{
				if (fields.get(i) instanceof PlSqlVariable && ((PlSqlVariable)fields.get(i)).getVariableName().equalsIgnoreCase(col))
					return ((PlSqlVariable)fields.get(i)).getDataType();
			}
		}
		else if (ps.value instanceof CursorDeclaration)
			return new SqlExpressionConverter().findColumnType(symbolTable, ((CursorDeclaration)ps.value).getParsedStatement(), col);
		else if (ps.text != null && MetaDataLoader.tableColumnTypes.containsKey(ps.text.toLowerCase()))
			return (String)((Hashtable)MetaDataLoader.tableColumnTypes.get(ps.text.toLowerCase())).get(col);
		return null;
	}

	/**
	 * Must be called before rewrite, and stays on for every later rewrite through this instance.
	 */
	public void enableReturning()
{
		returningEnabled = true;
	}
	
	public void setSelectQuery(SelectQueryStatement selQuery)
{
		selectQuery = selQuery;
	}
	
	public void setReturningVariables(ArrayList variables)
{
		returningVariables = variables; 
	}
	
	/**
	 * Read after rewrite. It is null unless a rewrite with returning enabled met a RETURNING
	 * clause.
	 */
	public SelectQueryStatement getSelectQuery()
{
		return selectQuery;
	}
	
	public ArrayList getReturningVariables()
{
		return returningVariables;
	}
}
