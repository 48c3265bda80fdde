/*
 * Turns one parsed PL/SQL OPEN statement into a list of Java code pieces, as plain strings or
 * PlSqlVariable assignments, in the order they must be emitted. Callers fill the fields through
 * the setters and then call buildOpenClause with the symbol table. That method resolves the
 * cursor's declaration, turns actual arguments into assignments to the declared parameters, then
 * emits either the fixed sql_/executeQuery pair for a declared cursor or one of three dynamic
 * forms, chosen by sqlVariable, argumentList or sqlStatement. The symbol table is shared state: it
 * is read throughout, and isResultSetCursor raises a ParseState's flags so the Statement
 * declaration for a cursor is emitted once.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.util.misc.StringFunctions;
import com.mimevex.codegen.GeneratedStatement;
import com.mimevex.plsql.util.ConnectionConfig;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the parts of a single OPEN statement; buildOpenClause rewrites cursorName into its Java
 * form in place, so a second call on the same instance converts the already converted name again.
 */
public class OpenClauseGenerator{
	    private String separator;
	public void setSeparator(String string) {
		separator = string;
	}
	private String cursorName;
    private String alias;
    private ArrayList setClauses;
    private String statementKind;
    private SwisSQLStatement sqlStatement;
    /**
     * Null means the OPEN carries no bind parameters; when set, its SqlFragment entries are
     * consumed in order as bind markers are met.
     */
    private ArrayList<Object> parameters = null;
    /**
     * Starts empty so the argument branch is skipped unless a caller supplies arguments; when
     * parameters is null the list is replaced by its converted tokens.
     */
    private ArrayList<Object> argumentList = new ArrayList<Object>();
    private String sqlVariable = null;
	private StringBuffer sqlBuffer = new StringBuffer();
    private Comment targetExpression;
    private String resultVariable;
    private String sourceText;
    private String cursorVariable;
    
    /**
     * Returns lines such as "p1 = 10;\n" first, then PlSqlVariable assignments that call
     * stmt_<cursor>.executeQuery; the converter's exceptions propagate to the caller.
     */
    public ArrayList buildOpenClause(Hashtable symbolTable) throws ConvertException ,Exception {
    	ArrayList<Object> returnList = new ArrayList<Object>();
        StringBuffer openSqlStatement = new StringBuffer();
        SqlExpressionConverter expressionConverter = new SqlExpressionConverter();
        Object cursorEntry = symbolTable.get(cursorName);
        CursorDeclaration cursorDeclaration = null;
        cursorName = CursorNames.toJavaName(cursorName, false);
        if( cursorEntry != null )
        {
            if( cursorEntry instanceof com.mimevex.plsql.CursorDeclaration )              
            {    
                cursorDeclaration = (CursorDeclaration) cursorEntry;
            }
            else if( cursorEntry instanceof ParseState)
            {
                // A ParseState wraps the real symbol in its value field, so that value is checked
                // again for a CursorDeclaration.
                cursorEntry = ((ParseState)cursorEntry).value;
                if( cursorEntry != null )
                {
                    if( cursorEntry instanceof CursorDeclaration)
                    {
                        cursorDeclaration = (CursorDeclaration) cursorEntry;
                    }
                    else
                    {
                        // Only logged: cursorDeclaration stays null, so no parameter targets and
                        // no declared-cursor query are produced.
                        System.out.println("OpenClause: Not an instance of CursorDeclaration "  + cursorEntry.getClass().getName());
                    }
                }
            }
            else
            {
                System.out.println("OpenClause: Not an instance of CursorDeclaration, VariableList " + cursorEntry.getClass().getName());
            }
        }
        if( setClauses != null )
        {          
            ArrayList declarationList = new ArrayList();           
            String[] targetStrings = null;
            int count = 0;
            if( cursorDeclaration != null )
            {
                declarationList = cursorDeclaration.getExpressions();                
            }
            targetStrings = new String[declarationList.size()];
            // Only PlSqlVariable entries become targets and count packs them to the front, so when
            // other entries are present the tail of targetStrings stays null.
            for( int i = 0; i < declarationList.size(); i++ )
            {
                if( declarationList.get(i) instanceof PlSqlVariable )
                {
                    targetStrings[count] = (((PlSqlVariable)declarationList.get(i))).getVariableName();
                    count++;                    
                }
            }
            count = 0;
            int length;
            // At least one slot, so sourceStrings can be created even for a cursor with no
            // declared parameters, whose empty targetStrings makes the pairing loop do nothing.
            if(declarationList.size() > 0)
                length = declarationList.size();
            else
                length = 1;
            String[] sourceStrings = new String[length];
            // Each ArrayList entry is one actual argument's token list; entries of any other type
            // do not advance count, so arguments stay aligned with declared parameters.
            for( int index = 0; index < setClauses.size(); index++ )
            {
                if( setClauses.get(index) instanceof ArrayList )
                {
                    ArrayList rhsList = (ArrayList) setClauses.get(index);                    
                    SqlExpressionConverter sqlExpressionConverter = new SqlExpressionConverter();      
                    ArrayList tempList = sqlExpressionConverter.convertTokens(rhsList,symbolTable);
                    String expressionString = null;
                    // Converted tokens are joined with no separator; an empty token list leaves
                    // the string null and that pair is skipped below.
                    for( int i = 0; i < tempList.size(); i++ )
                    {
                        if( expressionString == null )
                        {
                            expressionString = tempList.get(i).toString();
                        }
                        else
                        {
                            expressionString = expressionString + tempList.get(i).toString();
                        }
                    }
                    // Arguments beyond the number of slots are dropped rather than overflowing the
                    // array.
                    if( sourceStrings.length > count )
                    { 
                        sourceStrings[count] = expressionString;
                    }
                    count++;
                }
            }                
            // Pairs by position: for cursor c(p1, p2) opened as OPEN c(10, p2), only "p1 = 10;\n"
            // is emitted, because "p2 = p2" matches on both sides and is left out.
            for(int index = 0; index < targetStrings.length; index++ )
            {
                if((targetStrings[index] !=null) && (sourceStrings[index] !=null))
                {
                    String expressionString = targetStrings[index] + " = " + sourceStrings[index] + ";\n";
                    if(!targetStrings[index].equals(sourceStrings[index]))
                    {
                        returnList.add(expressionString);
                    }
                }
            }
        }
        // A declared cursor with no statement kind yields sql_<id> = <query>, so that the query
        // reads the parameters just assigned, and mimevex_<id> =
        // stmt_<id>.executeQuery(sql_<id>), with <id> the cursor id in Java form.
        if( cursorDeclaration != null )
        {
            if( statementKind == null )
            { 
                String cursorValue = cursorDeclaration.getCursorId();                
                cursorValue = CursorNames.toJavaName(cursorValue,false);
                String resultSetVariable = "mimevex_" + cursorValue;
                String sqlTextVariable = "sql_" + cursorValue;
                String statementVariable = "stmt_" + cursorValue;
                PlSqlVariable sqlAssignment = new PlSqlVariable();
                ArrayList tempList = new ArrayList();
                sqlAssignment.setExpression(tempList);
                sqlAssignment.setVariableName(sqlTextVariable);
                sqlAssignment.setEqual("=");
                tempList.add(cursorDeclaration.getParsedStatement());
                sqlAssignment.setExpression(tempList);
                sqlAssignment.setTerminator(";");
                returnList.add(sqlAssignment);
                ArrayList sqlExpression = new ArrayList();
                PlSqlVariable executeCall = new PlSqlVariable();
                executeCall.setVariableName(resultSetVariable);
                executeCall.setEqual("=");
                sqlExpression.add(statementVariable);
                sqlExpression.add(".executeQuery(");
                sqlExpression.add(sqlTextVariable+")");
                executeCall.setExpression(sqlExpression);
                executeCall.setTerminator(";");
                returnList.add(executeCall);
            }
        }
        // The dynamic forms are exclusive: a SQL variable wins over an argument list, which wins
        // over an inline statement.
        if( statementKind != null )
        {
        	String openSqlVariable = "";
            ArrayList sqlExpressionList = new ArrayList();
            PlSqlVariable oracleVariable = new PlSqlVariable();
            if ( targetExpression != null ) 
            {
                // The owner is attached before the branch is chosen, so it applies to whichever
                // assignment is built.
                oracleVariable.setOwner( targetExpression );
            }
            if( sqlVariable != null )
            {
                // The stored SQL text for a variable sits under the key "<variable>_sql" as a
                // StringBuffer.
                String tempString = sqlVariable + "_sql";
                int parameterCount = 0;
                if( symbolTable.containsKey(tempString) )
                {  
					StringBuffer oracleOpenStatement = (StringBuffer) symbolTable.get(tempString);
					if (parameters != null) {
						tempString = "";
						ArrayList paramArrayList = new ArrayList();
						// Splits on single spaces and prefixes each text token with a space again,
						// so every literal chunk starts with a space.
						StringTokenizer tokenizer = new StringTokenizer(oracleOpenStatement.toString(), " ");
						while (tokenizer.hasMoreTokens()) {
							String token = tokenizer.nextToken();
							// A token is a bind marker when "<token>_exp" is a key; with text
							// "SELECT * FROM t WHERE a = v1" and v1_exp present, the chain is "\"
							// SELECT * FROM t WHERE a =\"" + x + "\"\"". Each marker reads the
							// next entry in parameters, so more markers than parameters throws
							// IndexOutOfBoundsException.
							if (symbolTable.containsKey(token.trim() + "_exp")) {
								SqlFragment tempExpression = (SqlFragment) parameters.get(parameterCount);
								paramArrayList.add("\"" + tempString + "\"");
								paramArrayList.add("+");
								paramArrayList.add(tempExpression.renderText());
								parameterCount++;
								paramArrayList.add("+");
								tempString = "";
							} else {
								token = " " + token;
								tempString = tempString + token;
							}
						}
						// The empty literal closes the chain, which otherwise would end with a
						// dangling "+".
						paramArrayList.add("\"\"");
						PlSqlVariable sqlAssignment = new PlSqlVariable();
						sqlAssignment.setVariableName(sqlVariable);
						sqlAssignment.setEqual("=");
						sqlAssignment.setExpression(paramArrayList);
						sqlAssignment.setTerminator(";");
						returnList.add(sqlAssignment);
					}
                    // The cursor variable is assigned from stmt_<cursor>.executeQuery applied to
                    // the SQL variable.
                    sqlExpressionList.add("stmt_" + cursorName);
                    oracleVariable.setVariableName(cursorName);
                    oracleVariable.setEqual("=");
                    sqlExpressionList.add(".executeQuery");
                }
                sqlExpressionList.add("(");
                sqlExpressionList.add(sqlVariable);
                sqlExpressionList.add(")");
                oracleVariable.setExpression(sqlExpressionList);
                oracleVariable.setTerminator(";");
                returnList.add(oracleVariable);
                
            }
            else if (argumentList.size() != 0)
            {
                int parameterCount = 0;
                ArrayList openStatementExpressionList = new ArrayList();
                // Without parameters the arguments are converted as a whole; with them, each
                // string argument is split at its ':' bind markers first.
                if(parameters == null)
                {
                    argumentList = expressionConverter.convertTokens(argumentList,symbolTable);
                }
                else
                {
                   
                     for(int index = 0; index<argumentList.size(); index++)
                     {
                          String tempString;
                         try
                          {
                             // Entries that are not Strings throw ClassCastException here, which
                             // is logged, and the entry is skipped.
                             tempString = (String)argumentList.get(index);
                         }
                          catch(Exception exception)
                          {
                              System.out.println("CCE ENCOUNTERED"); 
                              continue;
                          }
                          StringTokenizer tokens = new StringTokenizer(tempString,":");
                          // The number of markers is the count of ':'-separated parts minus one;
                          // "id = :p" splits into "id = " and "p", giving one.
                          int numberOfParameters = tokens.countTokens()-1;
                         if(tempString.indexOf(":") != -1)
                          {
                             appendLiteral(tempString,openStatementExpressionList,parameterCount); 
                             // appendLiteral gets the count by value, so the caller advances it by
                             // the markers that string held.
                             parameterCount += numberOfParameters;
                         }
                         else
                         { 
                             openStatementExpressionList.add(tempString);
                         }
                     }
                }
                sqlExpressionList.add("stmt_" + cursorName);
                oracleVariable.setVariableName(cursorName);
                oracleVariable.setEqual("=");
                sqlExpressionList.add(".executeQuery");
                sqlExpressionList.add("(");
                if(parameters != null)
                {
                    // The list holding the rendered parameter expressions is converted only after
                    // splitting, so those expressions pass through the converter too.
                    ArrayList transformedExpressionList = expressionConverter.convertTokens(openStatementExpressionList,symbolTable);
                    for(int indexa = 0; indexa < transformedExpressionList.size(); indexa++)
                    {
                        if(transformedExpressionList.get(indexa) instanceof String)
                        {
                            sqlExpressionList.add(transformedExpressionList.get(indexa));
                        }
                        else
                        {
                            sqlExpressionList.add(transformedExpressionList.get(indexa));
                        }
                    }
                }
                else
                {
                    for(int index = 0; index< argumentList.size(); index++)
                    { 
                        if(argumentList.get(index) instanceof String)
                        {
                            sqlExpressionList.add(argumentList.get(index));
                        }
                        else
                        {
                            sqlExpressionList.add(argumentList.get(index));
                        }
                    }
                }                
                sqlExpressionList.add(")");
                oracleVariable.setExpression(sqlExpressionList);
                oracleVariable.setTerminator(";");
                returnList.add(oracleVariable);
            }
            else if( sqlStatement != null )
            {
                oracleVariable.setVariableName(cursorName);                
                // Only the first OPEN of a ResultSet-typed method parameter also emits the
                // Statement declaration; later OPENs reuse stmt_<cursor>.
                if( isResultSetCursor(cursorName,symbolTable) )
                {
                   PlSqlVariable statementDeclaration = new PlSqlVariable();
                    statementDeclaration.setDataType("Statement");
                    statementDeclaration.setVariableName("stmt_" + cursorName);
                    statementDeclaration.setTerminator(";");
                    statementDeclaration.setEqual("=");
                    ArrayList declarationList = new ArrayList();
                    // Configured options are inserted verbatim between the parentheses of
                    // createStatement.
                    String statementOptions = ConnectionConfig.getInstance().getStatementOptions();                                                              
                    if((statementOptions == null) || (statementOptions.trim().equals("")))
                    {                                     
                        declarationList.add("mimevex_conn.createStatement()");                       
                    }   
                    else
                    {
                        declarationList.add( "mimevex_conn.createStatement(" + statementOptions + ")" );
                    }
                  statementDeclaration.setExpression( declarationList );
                  returnList.add(statementDeclaration);                  
                }
                String finalSqlStatement = "";
               
                    try
                    {
                        // sqlStatement is replaced by the rewritten statement before formatting,
                        // so if only the formatting throws, the fallback text shows the rewritten
                        // form. Double quotes are escaped there so the result stays valid inside
                        // the Java string literal built below.
                        sqlStatement = new QueryRewriter().rewrite(symbolTable, sqlStatement);
                        finalSqlStatement = DialectFormatter.toTargetDialect(sqlStatement);
                    }
                    catch(Exception exp)
                    {
                        finalSqlStatement = "/** MANUAL INTERVENTION NEEDED : Unable to migrate the query : */" + sqlStatement.toString().replaceAll("\"","\\\\\"");                           
                    }                                                                      
                 // Indentation is removed before the text is wrapped in double quotes as the
                 // executeQuery argument.
                 String temp =  sqlStatement.removeIndent( finalSqlStatement );                  
                String strTemp = 	"\"" +  temp + "\"";	          
                oracleVariable.setVariableName(cursorName);
                oracleVariable.setEqual("=");
                sqlExpressionList.add("stmt_" + cursorName);
                sqlExpressionList.add(".executeQuery");
                sqlExpressionList.add("(");
               	sqlExpressionList.add(strTemp);
                sqlExpressionList.add(")");
                
                oracleVariable.setExpression(sqlExpressionList);
                oracleVariable.setTerminator(";");
                returnList.add(oracleVariable);

            }
        }
        return(returnList);
    }
    public void setStatementKind( String statementKind )
    {
        this.statementKind = statementKind;
    }
    public void setSqlStatement( SwisSQLStatement sqlStatement )
    {
        this.sqlStatement = sqlStatement;
    }
    public void setAlias( String alias )
    {
        this.alias = alias;
    }
    public void setCursorName( String cursorName )
    {
        this.cursorName = cursorName;
    }
    public void setCursorVariable( String cursorVariable )
    {
        this.cursorVariable = cursorVariable;
    }
    public void setSetClauses( ArrayList setClauses )
    {
        this.setClauses = setClauses;
    }
    public void setSourceText( String sourceText )
    {
        this.sourceText = sourceText;
    }
    public void setResultVariable( String resultVariable )
    {
        this.resultVariable = resultVariable;
    }
    public void setParameters( ArrayList parameters )
    {
        this.parameters = parameters;
    }
    public void setSqlVariable( String sqlVariable )
    {
        this.sqlVariable = sqlVariable;
    }
    public void setArgumentList( ArrayList argumentList )
    {
        this.argumentList = argumentList;
    }
    public void setTargetExpression( Comment targetExpression )
    {
        this.targetExpression = targetExpression;
    }
    // Splits the text at each ':' bind marker, joining the parameter expressions in with '+'
    private void appendLiteral( String string, ArrayList openStatementExpressionList, int parameterCount )
    {
        String literal1 = "";
        String literal2 = "";
        String parameter2 = "";
        String parameter1 = "";
        if(string.indexOf(":") != -1)
         {
             int colonPosition = string.indexOf(":");
             literal1 = string.substring(0,colonPosition);
             literal2 = string.substring(colonPosition + 1);
             // The parameter name runs from just after the colon to the first space, or to the end
             // when there is none.
             int spacePosition = literal2.trim().indexOf(" ");
            if(spacePosition != -1)
                parameter1 = literal2.substring(0,spacePosition); 
            else
                parameter1 = literal2.substring(0);
            // parameterCount indexes the shared parameters list, so it has to match the marker's
            // position across all arguments.
            SqlFragment tempExpression = (SqlFragment)parameters.get(parameterCount);
             String quotedLiteral = StringFunctions.replaceFirst(" ", "'", literal1.trim());
             parameter2 = tempExpression.renderText();
            openStatementExpressionList.add("'" + quotedLiteral + "'");
            openStatementExpressionList.add("+");
            openStatementExpressionList.add(parameter2);
            openStatementExpressionList.add("+");
            // The remainder passed to the recursive call is built from the text after the colon
            // and the parameter name.
            parameter2 = StringFunctions.replaceFirst(" ", parameter1.trim(), literal2);
             parameterCount++;
            appendLiteral(parameter2,openStatementExpressionList,parameterCount);
        }
         else if( string.trim().startsWith("'") && string.trim().endsWith("'"))
        {
			openStatementExpressionList.add(string);           
         }
        else if( string.trim().startsWith("'"))
        {
            openStatementExpressionList.add(string + "'");         
        }
         else if( string.trim().endsWith("'"))
        {
			openStatementExpressionList.add("'" + string);		   
        }
        else
        {
			openStatementExpressionList.add( "'" + string + "'");		 
        }
    }
    // True only the first time a ResultSet variable of this cursor's name is found; marks it as seen
    private boolean isResultSetCursor( String cursorName, Hashtable symbolTable )
    {   
        // Expects a "MethodDeclaration" entry whose parameter list holds ArrayLists, each ending
        // with the declared PlSqlVariable.
        GeneratedStatement tempStatementHolder = (GeneratedStatement) symbolTable.get("MethodDeclaration");
        ArrayList declarationList = tempStatementHolder.getParameters();
        for( int index = 0; index < declarationList.size(); index++ )
        {
            if( declarationList.get(index) instanceof ArrayList )
            {
                ArrayList rhsList = (ArrayList) declarationList.get(index);
                int position = rhsList.size() - 1;
                PlSqlVariable plSqlVariable = null;
                if( rhsList.get(position) instanceof PlSqlVariable )
                {
                    plSqlVariable = (PlSqlVariable) rhsList.get(position);
                    String dataType = plSqlVariable.getDataType();
                    // All four must hold: the same name ignoring case, the type ResultSet, and a
                    // ParseState stored under the cursor name.
                    if( cursorName.equalsIgnoreCase(plSqlVariable.getVariableName()) && dataType.equalsIgnoreCase("ResultSet") && symbolTable.containsKey(cursorName) && ((symbolTable.get(cursorName) instanceof ParseState)) )
                    {
                        ParseState tempParseState = (ParseState) symbolTable.get(cursorName); 
                        // A flags value of zero means no Statement has been declared yet; raising
                        // it to one makes every later call for this cursor return false.
                        if( (tempParseState != null) && (tempParseState.flags == 0) )
                        {
                           tempParseState.flags += 1;  
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
 }
