/*
 * Turns a list of parsed PL/SQL items into generated Java source fragments, resolving each against
 * a scope table. convert() dispatches on each item's type, collects the results and then replaces
 * items with them, so setItems must come first and toString reads the output afterward. Each SQL
 * statement expands into a Statement variable, a SQL string, an execute call, optional result
 * binding and close calls. Generated names come from two static counters shared by every instance,
 * including the nested converters built for statements whose rewrite yields an extra select.
 */
package com.mimevex.plsql;

import com.adventnet.swissql.d.a;
import com.adventnet.swissqlapi.sql.statement.CommentClass;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.delete.DeleteQueryStatement;
import com.adventnet.swissqlapi.sql.statement.insert.InsertQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.update.UpdateQueryStatement;
import com.mimevex.plsql.util.ConnectionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class StatementConverter2 
{

	/**
	 * Input items before convert and generated fragments after it, since convert swaps the list
	 * for its output.
	 */
	private ArrayList items;
	/**
	 * Static and never reset here, so every generated Statement and its SQL string get a distinct
	 * number across all converters in the run.
	 */
	public static int statementCounter = 0;
	/**
	 * Also static; it names a select's ResultSet and is incremented after every SQL statement of
	 * any kind, so the numbers it gives to selects can skip.
	 */
	public static int resultSetCounter = 0;
	/**
	 * Passed to each ThrowStatement as its argument during toString.
	 */
	private String indent;
	private CommentClass comment;
	/**
	 * Forwarded to every procedure-call builder before it is resolved.
	 */
	private boolean finished = false;

	private String schema;
	/**
	 * Gates every logEvent call; when false, nothing is reported.
	 */
	private boolean verbose = false;

	public void setIndent(String indent)
	{
		this.indent = indent;
	}
	public void markFinished()
	{
		this.finished = true; 
	}
	
	public void setSchema(String schema)
	{
		this.schema = schema;
	} 

	public void setComment(CommentClass comment)
	{
		this.comment = comment;
	}
	public void setVerbose(boolean verboseValue)
	{
		this.verbose = verboseValue;
	}
	
	/**
	 * Walks items in order and resolves each against scope; an item of a type no branch matches is
	 * dropped. Failures in procedure bodies, formatters and procedure calls are printed, and that
	 * item is left out of the output; other exceptions propagate.
	 */
	public StatementConverter2 convert(Hashtable scope)throws ConvertException, Exception
	{

		ArrayList sourceItems = new ArrayList();

		for(int index = 0 ; index < items.size(); index++)
		{
			if(items.get(index) instanceof PlSqlVariable)
			{

				// The result may be one variable or a list; either way it is kept as one entry,
				// and toString flattens lists.
				Object var = ((PlSqlVariable)items.get(index)).resolve(scope);
				sourceItems.add(var);
			}
			
			else if(items.get(index) instanceof ProcedureBody)
			{
				if(verbose)	
					logEvent(com.adventnet.swissql.d.c.i,"-",com.adventnet.swissql.d.c.g,"Started conversion for SQL Statement ");
					try {
						// If execution throws, the body is left out and conversion goes on with
						// the next item.
						ProcedureBody  body = ((ProcedureBody)items.get(index)).execute(scope);
						sourceItems.add(body);
						if(verbose)	
							logEvent(com.adventnet.swissql.d.c.i,"-",com.adventnet.swissql.d.c.d,"Started conversion for SQL Statement ");

					} catch (Exception e) {
						e.printStackTrace();
						if(verbose)	
							logEvent(com.adventnet.swissql.d.c.i,"-",com.adventnet.swissql.d.c.char_,"Started conversion for SQL Statement ");
					}
				

			}
			else if(items.get(index) instanceof CodeBlock)
			{
				sourceItems.add(((CodeBlock)items.get(index)).resolve(scope));
			}
			else if(items.get(index) instanceof ArrayList)
			{
				// A nested list is unpacked one level; only the four kinds below are resolved, and
				// any other entry is dropped.
				ArrayList expressions = (ArrayList)items.get(index);
				for(int exp = 0 ; exp < expressions.size() ; exp++)
				{
					if(expressions.get(exp) instanceof ExpressionStatement)
					{
						sourceItems.add(((ExpressionStatement)expressions.get(exp)).resolve(scope));
					}
					else if(expressions.get(exp) instanceof ForStatementBuilder)
					{
							sourceItems.add(((ForStatementBuilder)expressions.get(exp)).resolve(scope));
					}
					else if(expressions.get(exp) instanceof AssignmentBuilder)
					{
							sourceItems.add(((AssignmentBuilder)expressions.get(exp)).resolve(scope));
					}
					else if(expressions.get(exp) instanceof BasicLoop)
					{
						sourceItems.add(((BasicLoop)expressions.get(exp)).resolve(scope));
					}
					
				}
			}
			else if(items.get(index) instanceof ExpressionFormatter)
			{
				try {
					sourceItems.add( ((ExpressionFormatter)items.get(index)).resolve(scope));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if(items.get(index) instanceof IfBlockBuilder)
			{
				sourceItems.add(((IfBlockBuilder)items.get(index)).resolve(scope));
			}
			else if(items.get(index) instanceof ResultFetchGenerator)
			{
				sourceItems.add(((ResultFetchGenerator)items.get(index)).generateFetchCode(scope));
			}
			else if(items.get(index) instanceof CursorCodegen)
			{
				sourceItems.add(((CursorCodegen)items.get(index)).generate(scope));

			}
			else if(items.get(index) instanceof WhileLoop)
			{
				sourceItems.add(((WhileLoop)items.get(index)).resolve(scope));
			}
			else if(items.get(index) instanceof ReturnBuilder)
			{
				sourceItems.add(((ReturnBuilder)items.get(index)).resolve(scope) );
			}
			else if(items.get(index) instanceof SqlStatementGenerator)
			{
				sourceItems.add(((SqlStatementGenerator)items.get(index)).buildStatements(scope));
			}
			else if(items.get(index) instanceof ExitStatement)
			{
				sourceItems.add(((ExitStatement)items.get(index)).generate(scope));
			}
			else if(items.get(index) instanceof CaseBlock)
			{
				sourceItems.add(((CaseBlock)items.get(index)).resolve(scope));
			}
			else if(items.get(index) instanceof CommitStatement)
			{
				sourceItems.add(((CommitStatement)items.get(index)).resolve(scope));
			}
			else if(items.get(index) instanceof RollbackCode)
			{
				sourceItems.add(((RollbackCode)items.get(index)).apply(scope));
			}
			else if(items.get(index) instanceof SavepointStatement)
			{
				sourceItems.add(((SavepointStatement)items.get(index)).prepare(scope));
			}

			//each sql statement becomes a Statement, its sql text and an execute call
			else if(items.get(index) instanceof SwisSQLStatement)
			{

				SwisSQLStatement statement = (SwisSQLStatement)items.get(index);
				// The statement's own comment replaces the converter's, and toString prints only
				// the last one kept, once, ahead of all items.
				if(statement.getCommentClass() != null) this.comment = statement.getCommentClass();
				PlSqlVariable statementVariable = new PlSqlVariable();
				statementVariable.setDataType("Statement");
				// Pre-increment: if the counter was 2 this is stmt_mimevex3, and the SQL string
				// and execute call below reuse 3.
				statementVariable.setVariableName("stmt_mimevex"+ (++statementCounter));
				statementVariable.setEqual("=");

				ArrayList stmtList = new ArrayList();
				// A non-blank options string is placed verbatim between the parentheses of
				// createStatement; null or blank gives the no-argument call.
				String statementOptions= ConnectionConfig.getInstance().getStatementOptions();

				if(statementOptions != null && !statementOptions.trim().equals(""))
				{
					stmtList.add("mimevex_conn.createStatement("+statementOptions+")");
				}
				else stmtList.add("mimevex_conn.createStatement()");
				statementVariable.setExpression(stmtList);
				statementVariable.setTerminator(";");
				
				sourceItems.add(statementVariable);

				PlSqlVariable sqlText = new PlSqlVariable();
				sqlText.setDataType("String");
				sqlText.setVariableName("sql_mimevex"+ statementCounter);
				sqlText.setEqual("=");



				ArrayList  sqlStmts = new ArrayList();
				PlSqlVariable executeCall = new PlSqlVariable();
				ArrayList exprvalues = new ArrayList();
				exprvalues.add("stmt_mimevex"+ statementCounter);
				// With statementCounter 3 and resultSetCounter 2, a select's call tokens become
				// stmt_mimevex3, .executeQuery, (, sql_mimevex3, ) assigned to ResultSet mimevex2;
				// other statements assign executeUpdate's count to GlobalVariables.ROWCOUNT with
				// an empty data type.
				if(items.get(index) instanceof SelectQueryStatement)
				{
					executeCall.setVariableName("mimevex"+resultSetCounter);
					executeCall.setEqual("=");
					executeCall.setDataType("ResultSet");
					exprvalues.add(".executeQuery");
				}
				else
				{
					executeCall.setVariableName("GlobalVariables.ROWCOUNT");
					executeCall.setEqual("=");

					executeCall.setDataType("");
					exprvalues.add(".executeUpdate");
				}

				exprvalues.add("(");
				exprvalues.add("sql_mimevex"+statementCounter);

				QueryRewriter rewriter =  new QueryRewriter();

				// Set before rewrite so the rewriter records returning variables and a select
				// query, read after it for deletes, inserts and updates.
				rewriter.enableReturning();
				SwisSQLStatement result;
				try {
					if(verbose)	
						logEvent(com.adventnet.swissql.d.c.e,"-",com.adventnet.swissql.d.c.g,"Started conversion for SQL Statement ");
					result = rewriter.rewrite(scope,(SwisSQLStatement)items.get(index));
					CommentClass cmt = result.getCommentClass();
					if(null!=cmt)
					{
						String cmtStr=cmt.toString();
						// Windows line breaks in the statement's comment become spaces, keeping
						// the comment on one line.
						cmtStr=cmtStr.replaceAll("\\r\\n"," ");
						cmt.setComment(cmtStr);
					}
					sqlStmts.add(result);
					if(verbose)	
						logEvent(com.adventnet.swissql.d.c.e,"-",com.adventnet.swissql.d.c.d,"Completed conversion for SQL Statement ");
				} catch (Exception e) {
					if(verbose)	
						logEvent(com.adventnet.swissql.d.c.e,"-",com.adventnet.swissql.d.c.char_,"Started conversion for SQL Statement ");

					//the original query is kept with a comment on the problem
					e.printStackTrace();

					SwisSQLStatement originalSql = (SwisSQLStatement)items.get(index);
					String description = "//SQL Query Conversion problem "+ e.getMessage();

					// On a rewrite failure the original query goes out as a quoted string followed
					// by a line comment holding the exception message.
					sqlStmts.add("\""+ originalSql.removeIndent(originalSql.toString())+"\" "+description);
				}

				//a delete also runs the select the rewriter built for it, bound to the extracted table names
				if(statement instanceof DeleteQueryStatement)
				{
					ArrayList returningVariables = rewriter.getReturningVariables();
					SelectQueryStatement selectQuery = rewriter.getSelectQuery();
					if(null!=selectQuery)
					{
						StatementConverter2 selectConverter = new StatementConverter2();
						ResultBinder binder = new ResultBinder();
						binder.setColumns(returningVariables);
						ArrayList  selectSources = new ArrayList();
						selectSources.add(selectQuery);
						selectSources.add(binder);
						selectConverter.setItems(selectSources);
						ArrayList selectOut = selectConverter.convert(scope).getItems();
						for(int selectIndex = 0 ; selectIndex < selectOut.size() ; selectIndex++)
						{
							sourceItems.add(selectOut.get(selectIndex));
						}

					}
				}

				// The closing parenthesis completes the five call tokens started above.
				exprvalues.add(")");
				executeCall.setExpression(exprvalues);
				executeCall.setTerminator(";");
				sqlText.setExpression(sqlStmts);
				sqlText.setTerminator(";");
				sourceItems.add(sqlText);

				sourceItems.add(executeCall);

				// The binder check needs a following item; a select that is the last item gets no
				// binding.
				if(index < items.size()-1)
				{
					//a select followed by a result binder binds its values here
					try
					{
					if(statement instanceof SelectQueryStatement && items.get(index+1) instanceof ResultBinder)
					{

						// Pre-increment consumes the binder, so the main loop does not process it
						// again.
						ResultBinder binder = (ResultBinder)items.get(++index);
						// The binder reads from the result set named just above with the same
						// resultSetCounter value.
						ArrayList bindStatements = binder.buildStatements(scope,"mimevex"+resultSetCounter);
						for(int localIndex = 0 ; localIndex < bindStatements.size() ; localIndex++)
						{
							sourceItems.add(bindStatements.get(localIndex));
						}
						String timesTen = DatabaseOptions.options.getProperty("TimesTen");
						// Unless the TimesTen option is true, emits a block that throws
						// TOO_MANY_ROWS when, after binding, the result set is not on its last
						// row. Any exception in this binding step is printed and the statement's
						// close calls still follow.
						if(!(timesTen.trim().equalsIgnoreCase("true")))
						{
							ExpressionFormatter checkStatement = new ExpressionFormatter();
							ArrayList checkTokens = new ArrayList();
							checkTokens.add("if");
							checkTokens.add("(!mimevex"+resultSetCounter+".isLast())");
							checkTokens.add("{");
							checkTokens.add("\n");
							//create a throw statement
							ThrowStatement stmt = new ThrowStatement();
							stmt.setExceptionName("TOO_MANY_ROWS");
							stmt.setSqlState("TOO_MANY_ROWS");
							ArrayList body = new ArrayList();
							body.add(stmt);
							checkTokens.add(body);
							checkTokens.add("}");
							checkTokens.add("\n");
							checkStatement.setTokens(checkTokens);
							sourceItems.add(checkStatement);
						}
					}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// The statement's own name: the select a delete runs first has moved the counter on.
				PlSqlVariable close = new PlSqlVariable();
				close.setVariableName(exprvalues.get(0)+".close()");
				close.setTerminator(";\n");
				sourceItems.add(close);
				
				// Only a select has a result set to close, named with the counter value not yet
				// incremented.
				if(statement instanceof SelectQueryStatement)
				{
					try
					{
						PlSqlVariable resultClose = new PlSqlVariable();
						resultClose.setVariableName("mimevex"+resultSetCounter+".close()");
						resultClose.setTerminator(";");
						sourceItems.add(resultClose);
					}
					catch(Exception e)
					{
					}
				}


				// Moves on after every SQL statement so the next select gets a fresh result-set
				// name.
				resultSetCounter++;

				// Unlike a delete, an insert or update runs its rewriter's select after its own
				// execute and close calls.
				if((statement instanceof UpdateQueryStatement)|| (statement instanceof InsertQueryStatement))
				{
					ArrayList returningVariables = rewriter.getReturningVariables();
					SelectQueryStatement selectQuery = rewriter.getSelectQuery();
					if(null!=selectQuery)
					{
						StatementConverter2 selectConverter = new StatementConverter2();
						ResultBinder binder = new ResultBinder();
						binder.setColumns(returningVariables);
						ArrayList  selectSources = new ArrayList();
						selectSources.add(selectQuery);
						selectSources.add(binder);
						selectConverter.setItems(selectSources);
						ArrayList selectOut = selectConverter.convert(scope).getItems();
						for(int selectIndex = 0 ; selectIndex < selectOut.size() ; selectIndex++)
						{
							sourceItems.add(selectOut.get(selectIndex));
						}

					}
				}
			}
			else if(items.get(index) instanceof ExceptionInit)
			{
				// A null result adds nothing.
				ExceptionInit result  = ((ExceptionInit)items.get(index)).resolve(scope);
				if(result != null)
				{
					sourceItems.add(result);
				}
			}
			else if (items.get(index) instanceof ThrowStatement)
			{
				// Kept as is; toString gives it the indent when printing.
				sourceItems.add(items.get(index));

			}
			else if(items.get(index) instanceof CursorCloser)
			{
				// Same-type items further down are never reached, since this branch matches them
				// first.
				sourceItems.add(((CursorCloser)items.get(index)).markUnresolved(scope));
			}
			else if(items.get(index) instanceof ProcedureCallBuilder)
			{
				try {
					// The finished flag and schema must be set on the builder before resolve reads
					// them.
					if(finished)
					{
						((ProcedureCallBuilder)items.get(index)).markFinished();
					}
					((ProcedureCallBuilder)items.get(index)).setSchema(schema);
					sourceItems.add(((ProcedureCallBuilder)items.get(index)).resolve(scope));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			else if(items.get(index) instanceof LabelledBlock)
			{
				// Only a LabelledBlock or ProcedureBody result is kept; any other result is
				// dropped.
				Object result  = ((LabelledBlock)items.get(index)).generate(scope);
				if(result instanceof LabelledBlock )
				{
					sourceItems.add(result);
				}
				
				else if(result instanceof ProcedureBody)
				{
					sourceItems.add(result);
					
				}
				
			}

			else if(items.get(index) instanceof OpenClauseGenerator)
			{
				sourceItems.add(((OpenClauseGenerator)items.get(index)).buildOpenClause(scope));
			}
			else if(items.get(index) instanceof CursorCloser)
			{
				sourceItems.add(items.get(index));

			}
			else if(items.get(index) instanceof BlockTerminator)
			{
				//nothing is generated for it
			}
		}
		// A second convert call would process these generated fragments, not the original items.
		setItems(sourceItems);
		return this;
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}
	public ArrayList getItems()
	{
		return items;
	}
	
	/**
	 * Prints the comment once, then each item in order; nested lists are flattened depth first by
	 * appendItems.
	 */
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		int index = 0 ;
		if(this.comment != null)
		{
			buff.append(comment.toString());
		}
		for(; index < items.size() ; index++)
		{
			if(items.get(index) instanceof ArrayList)
			{
				ArrayList subItems =(ArrayList) items.get(index);
				appendItems(subItems,buff);
			}
			else if(items.get(index) instanceof ThrowStatement)
			{
				// The indent is set on the ThrowStatement itself, so it persists after printing.
				if(indent != null)
				{
					((ThrowStatement)items.get(index)).setArgument(indent);
				}
				buff.append(((ThrowStatement)items.get(index)).toString());
			}
			else if(items.get(index) instanceof  String)
			{
				buff.append(items.get(index).toString());
			}
			else if(items.get(index) instanceof CaseBlock)
			{
				buff.append(items.get(index).toString());
			}
			else
			{
				buff.append(items.get(index).toString());
			}
		}
		return buff.toString();		
	}

	/**
	 * Recurses into nested lists, appending every leaf's toString in order.
	 */
	public void appendItems(ArrayList subItems, StringBuffer buff)
	{

		for(int index = 0; index < subItems.size() ; index++)
		{
			if(subItems.get(index) instanceof ArrayList)
			{
				appendItems((ArrayList)subItems.get(index),buff);
			}
			else if(subItems.get(index) instanceof String)
			{
				buff.append(subItems.get(index).toString());
			}
			else
			{

				buff.append(subItems.get(index).toString());
			}
		}
	}
	/**
	 * Puts the four strings into a map under fixed keys, builds an event object from it and passes
	 * it to the handler returned by do_(); convert calls it only when verbose is set.
	 */
	private void  logEvent(String entityType,String entityName, String status, String message)
	{
		HashMap conversionDetails = new HashMap();
		conversionDetails.put("entitytype",entityType);
		conversionDetails.put("entityname",entityName);
		conversionDetails.put("status",status);
		conversionDetails.put("message",message);
		a conversionEvent = new a(conversionDetails);
		com.adventnet.swissql.d.d.do_().if__3(conversionEvent);
		
		
	}

}
