/*
 * Turns one dynamic SQL execution into a list of PlSqlVariable lines of Java code. The lines are a
 * Statement created on mimevex_conn, an optional reassignment of the SQL string variable with
 * USING values spliced in, and either an executeQuery into a numbered ResultSet or an
 * executeUpdate into GlobalVariables.ROWCOUNT. They end with getters that copy the first row into
 * INTO variables and a close of the statement. The setters fill the fields that buildStatements
 * reads, and names are looked up in the shared sqlStatementsTable. bindUsing, convertParam and
 * expandMultiParam take USING values from paramObjects in bind order, and trailingText recovers
 * the text after a bind name.
 */
package com.mimevex.plsql;

import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.mimevex.plsql.util.ConnectionConfig;
import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SqlStatementGenerator   {
    private String name=null;
    private SwisSQLStatement parsedStatement = null;
    /**
     * Statement text given directly, as a quoted literal or pieces holding ':' binds; only its
     * first element decides between query and update.
     */
    private ArrayList inputParams=null;
	/**
	 * INTO target names; a non-empty list forces executeQuery and the row getters even when the
	 * text does not start with SELECT.
	 */
	private ArrayList outputColumns=null;
	/**
	 * USING values as SqlFragment objects, taken in bind order; null means no USING clause, and
	 * then no bind is replaced.
	 */
	private ArrayList paramObjects = null;
	/**
	 * Name of the Java variable holding the SQL string; buildStatements normalizes it in place and
	 * appends "_sql" to it to find its text in the table.
	 */
	private String sql=null;
	private String alias=null;
	/**
	 * When set, it becomes the owner of the execute line.
	 */
	private Comment prefix;
	public  boolean batch =false;

	public void setName(String name) {
		this.name=name;
	}
	
	public void setParsedStatement(SwisSQLStatement parsedStatement) {
		this.parsedStatement=parsedStatement;
	}

	public void setInputParams(ArrayList inputParams) {
		this.inputParams=inputParams;
	}

    public void setPrefix(Comment prefix) {
		this.prefix = prefix;
	}
	
	public void setSql(String sql) {
		this.sql = sql;
	}
	
	public String getSql() {
		return sql;
	}
	
	public void setOutputColumns(ArrayList outputColumns) {
		this.outputColumns=outputColumns;
	}
	
	public void setParamObjects(ArrayList paramObjects) {
		this.paramObjects=paramObjects;
	}

 	
    /**
     * Returns the generated lines in the order they must run; the statement is closed only after
     * the getters have read the row.
     */
    public ArrayList buildStatements(Hashtable sqlStatementsTable) throws ConvertException   {

        sql = CursorNames.normalize(sql);

		
		StringBuffer sqlText = new StringBuffer();
		// The key is built after the first normalize, so the table must hold the text under the
		// normalized name plus "_sql".
		String sqlTextKey = sql + "_sql";
		
		ArrayList generated = new ArrayList();
		String resultSetName = null;
		PlSqlVariable plsqlvar = null;
		sql = CursorNames.normalize(sql);
		
		PlSqlVariable stmtvar=new PlSqlVariable();
		stmtvar.setDataType("Statement");
		// The shared counter is pre-incremented, so the first statement is stmt_mimevex1 and names
		// stay distinct for every generator using the counter.
		int statementNumber = ++StatementConverter2.statementCounter;
		String statementName = new StringBuffer()
							.append("stmt_mimevex")
							.append(statementNumber)
							.toString();
		stmtvar.setVariableName(statementName);
		stmtvar.setEqual("=");
		ArrayList expressionTokens=new ArrayList();
		// Options from the shared configuration are pasted verbatim into createStatement(...);
		// null or blank gives the call with no arguments.
		String connectionParams=ConnectionConfig.getInstance().getStatementOptions();
		if(connectionParams==null || connectionParams.trim().equals(""))
			expressionTokens.add("mimevex_conn.createStatement()");
		else
			expressionTokens.add("mimevex_conn.createStatement("+connectionParams+")");
			
		stmtvar.setExpression(expressionTokens);
		stmtvar.setTerminator(";");
		generated.add(stmtvar);
		
		// This list starts with the statement name and is extended below to
		// stmt_mimevexN.executeQuery(...) or .executeUpdate(...).
		expressionTokens=new ArrayList();
		expressionTokens.add(
				new StringBuffer()
					.append("stmt_mimevex")
					.append(statementNumber)
					.toString()
			);
				
		if (sql != null)   {
			
			
			
            try {
				// Without stored text sqlText stays empty, so no reassignment is emitted and the
				// SELECT test below holds only when INTO columns exist.
				if (sqlStatementsTable.containsKey(sqlTextKey)) {
					sqlText = (StringBuffer) sqlStatementsTable.get(sqlTextKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (paramObjects != null) {

				/*********************************  -------------Build SQL-------------  ********************************/

				// the SQL variable is set again with the USING values in place of its binds; text
				// that is not known when converting is left as it is
				if (sqlText.length() > 0) {
					PlSqlVariable sqlAssignment = new PlSqlVariable();
					sqlAssignment.setVariableName(sql);
					sqlAssignment.setEqual("=");
					sqlAssignment.setExpression(bindUsing(sqlText.toString(), sqlStatementsTable));
					sqlAssignment.setTerminator(";");
					generated.add(sqlAssignment);
				}

				
			} else {
				String pendingText = "";
				ArrayList textParts = new ArrayList();

				PlSqlVariable sqlAssignment = new PlSqlVariable();

				StringTokenizer tokens = new StringTokenizer(sqlText.toString(), " ");
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken();
					if (!sqlStatementsTable.containsKey(token)) {
						pendingText = pendingText + " " + token;
					} else {
						textParts.add("\"" + pendingText + "\"");
						textParts.add("+");
						textParts.add(token);
						textParts.add("+");
						pendingText = "";
					}
				}

				textParts.add("\"" + pendingText + "\"");

				sqlAssignment.setVariableName(sql);
				sqlAssignment.setEqual("=");
				sqlAssignment.setExpression(textParts);
				sqlAssignment.setTerminator(";");
			}
			
			
			
			/*********************************  -------------Build SQL-------------  ********************************/
			
			
			
			plsqlvar=new PlSqlVariable();
			if(prefix!=null)
			plsqlvar.setOwner(prefix);
			// For example "SELECT a FROM t" gives ResultSet mimevex3 =
			// stmt_mimevex2.executeQuery(sql); while "DELETE FROM t" gives
			// GlobalVariables.ROWCOUNT = stmt_mimevex2.executeUpdate(sql); and only the query path
			// advances the result set counter.
			if(sqlText.toString().trim().toLowerCase().startsWith("select") || (outputColumns !=null && outputColumns.size()>0) ){
			resultSetName = new StringBuffer()
								.append("mimevex")
								.append(++StatementConverter2.resultSetCounter)
								.toString();
			plsqlvar.setVariableName(resultSetName);
			plsqlvar.setEqual("=");
			plsqlvar.setDataType("ResultSet");
			
			
			
			expressionTokens.add(".executeQuery");
			}
			
			else {
				plsqlvar.setVariableName("GlobalVariables.ROWCOUNT");
				plsqlvar.setEqual("=");
				plsqlvar.setDataType("");
				expressionTokens.add(".executeUpdate");
		
				
			}
			
			expressionTokens.add("(");
			// The variable name is passed rather than its text, so the string reassigned above is
			// what runs.
			expressionTokens.add(sql);
			expressionTokens.add(")");
			plsqlvar.setExpression(expressionTokens);
			plsqlvar.setTerminator(";");
			generated.add(plsqlvar);
		}
		if(inputParams !=null){
			int paramIndex=0;
			SqlExpressionConverter converter = new SqlExpressionConverter();
			 plsqlvar=new PlSqlVariable();
			if(prefix!=null)
				 plsqlvar.setOwner(prefix);
			 plsqlvar.setEqual("=");
			 plsqlvar.setDataType("");
                 
			 // Quotes are blanked before the test, so a literal such as 'select ...' still counts
			 // as a query.
			 String str = inputParams.get(0).toString();
			 
			 
			try {
				// a query is text that begins with SELECT, or one whose columns go INTO variables
				if(str.replace("'", " ").trim().toLowerCase().startsWith("select") || (outputColumns !=null && outputColumns.size()>0) )  {
				 resultSetName = new StringBuffer()
									.append("mimevex")
									.append(++StatementConverter2.resultSetCounter)
									.toString();
				 
				 plsqlvar.setVariableName(resultSetName);
			     plsqlvar.setEqual("=");
			     plsqlvar.setDataType("ResultSet");
			     
			     
			     
			     expressionTokens.add(".executeQuery");
				 } 
				else {
					plsqlvar.setVariableName("GlobalVariables.ROWCOUNT");
					plsqlvar.setEqual("=");
					expressionTokens.add(".executeUpdate");
					
				}
			    expressionTokens.add("(");
			    
			    
			    int totalParams = 0 ;
			    ArrayList paramTokens = new ArrayList() ; 
			    // a literal statement with USING values has its binds replaced as a variable's text has
			    boolean bound = paramObjects != null && inputParams.size() == 1 && str.startsWith("'");
			    if (bound)
			    	paramTokens = bindUsing(str.substring(1, str.length() - 1).replaceAll("''", "'").replace("\\", "\\\\").replace("\"", "\\\""), sqlStatementsTable);
			    for(int counter=0;!bound && counter< inputParams.size();counter++){
			    	if ( paramObjects != null && inputParams.get(counter).toString().indexOf(":") !=  -1){
			    		// one bind parameter per ':' in the parameter text
			    		totalParams = inputParams.get(counter).toString().length() - inputParams.get(counter).toString().replace(":", "").length();
			    		ArrayList tempParameter = null ;
			    		if( totalParams > 1 ){
			    			tempParameter = expandMultiParam(inputParams.get(counter).toString(),paramIndex,sqlStatementsTable) ;
			    		} else{
			    			tempParameter = convertParam(inputParams.get(counter).toString(),paramIndex,sqlStatementsTable) ;
			    			String plsqlVar = (String)tempParameter.get(tempParameter.size() - 1) ;
			    		}
			    		// paramIndex is the USING position of this parameter's first bind; it
			    		// advances by its colon count so the next parameter starts at its own
			    		// value.
			    		paramIndex =  paramIndex + totalParams ;
			    		for(int i = 0 ; i < tempParameter.size() ; i++){
			    			paramTokens.add(tempParameter.get(i)) ;
			    		}
			    	}else {
			    		paramTokens.add(inputParams.get(counter));
			    	}
			    } 
			    if (!bound)
			    	paramTokens = converter.convertTokens(paramTokens, sqlStatementsTable);
			    for(int i = 0 ; i < paramTokens.size() ; i++){
			    	expressionTokens.add(paramTokens.get(i)) ;
			    }
			}catch(java.lang.NullPointerException ex) {
				// On failure the emitted call carries this placeholder text as its argument
				// instead of stopping generation.
				expressionTokens.add("null value obtained ");
			}
			catch(ConvertException ex) {
				expressionTokens.add("Exception during conversion ");
			}
			expressionTokens.add(")");
			plsqlvar.setExpression(expressionTokens);
			plsqlvar.setTerminator(";");
			generated.add(plsqlvar);
		}
		
		if(outputColumns !=null){
			// for getting the columns and setting to Target fields 
			String columnName = "" ;
			int resultNumber=0;
			// the getters read the first row
			PlSqlVariable nextRow = new PlSqlVariable();
			// Only one next() is emitted, so the getters read just the first row.
			nextRow.setVariableName(resultSetName + ".next()");
			nextRow.setTerminator(";");
			generated.add(nextRow);
			for(int counter = 0 ; counter < outputColumns.size() ; counter++){
				columnName = CursorNames.clean( (String)outputColumns.get(counter),false);
				if( sqlStatementsTable.containsKey(columnName)) { 

					ParseState state = (ParseState) sqlStatementsTable.get(columnName);

					// Only columns found as plain scalar variables get a getter, and skipped
					// columns take no index. Example: INTO a (int), b (String) gives a =
					// mimevex1.getInt(1); and b = mimevex1.getString(2);
					if (state.value == null && state.position == 0 && state.typeInfo == null && state.symbols == null ) { // Normal Single Variable
						expressionTokens = new ArrayList();
						plsqlvar = new PlSqlVariable();
						plsqlvar.setTerminator(";");
						plsqlvar.setEqual("=");
						plsqlvar.setVariableName(columnName);
						// A java.sql.Date target is built from the timestamp's milliseconds as new
						// java.sql.Date(rs.getTimestamp(n).getTime()); this opens that call and
						// the check below closes it.
						if(state.text.equals("java.sql.Date"))
							expressionTokens.add("new java.sql.Date(");
						expressionTokens.add(resultSetName);
						resultNumber++;
						if (state.text.equalsIgnoreCase("int")){
							expressionTokens.add(".getInt(" +resultNumber+")");
						} else if(state.text.equalsIgnoreCase("float")){
							expressionTokens.add(".getFloat("+resultNumber+")");
						} else if(state.text.equalsIgnoreCase("double")){
							expressionTokens.add(".getDouble("+resultNumber+")");
						} else if(state.text.equalsIgnoreCase("String")){
							expressionTokens.add(".getString("+resultNumber +")");
						} else if(state.text.equalsIgnoreCase("java.sql.Date")){
							expressionTokens.add(".getTimestamp("+resultNumber+")");
						} else if(state.text.equalsIgnoreCase("java.sql.Time")){
							expressionTokens.add(".getTime("+resultNumber+")");
						} else if(state.text.equalsIgnoreCase("java.sql.Timestamp")){
							expressionTokens.add(".getTimestamp("+resultNumber+")");
						}
						else {
							expressionTokens.add(".getString("+resultNumber +")");
						}
						if(state.text.equals("java.sql.Date"))
							expressionTokens.add(".getTime())");
						plsqlvar.setExpression(expressionTokens);
						generated.add(plsqlvar);
					} 
				} 
			} 
		} 
		// Closing the statement is always the last line, after the getters.
		PlSqlVariable closeVar=new PlSqlVariable();
		closeVar.setVariableName("stmt_mimevex"+statementNumber +".close()");
		closeVar.setTerminator(";");
		generated.add(closeVar);
		return generated ;
	}
	   
	// the text of a dynamic statement as a Java expression, its binds in order replaced by the USING values
	private ArrayList bindUsing(String text, Hashtable sqlStatementsTable) throws ConvertException {
		ArrayList textParts = new ArrayList();
		String pendingText = "";
		int paramIndex = 0;
		// Splitting only on spaces keeps punctuation touching a bind in the same token, as in
		// "(:a,", so the text before the colon and after the name is handled separately below.
		StringTokenizer tokens = new StringTokenizer(text, " ");
		while (tokens.hasMoreTokens()) {
			String token=tokens.nextToken();
			// a bind is a ":name" in the text, or a name marked "<name>_exp" where the text was split at it
			int colon = token.indexOf(':');
			// A colon that ends the token or is followed by a character that cannot start a name,
			// as in ":=", is not a bind.
			if (colon != -1 && (colon + 1 == token.length() || !Character.isJavaIdentifierPart(token.charAt(colon + 1))))
				colon = -1;
			if (!sqlStatementsTable.containsKey(token.trim()+"_exp") && colon == -1) {
				pendingText = pendingText + " " + token;
			}
			else{
				// Each bind takes the next USING value in order, so paramObjects must hold at
				// least as many values as the text has binds.
				SqlFragment param = (SqlFragment)paramObjects.get(paramIndex);
				ArrayList value = new SqlExpressionConverter().convertTokens(param.getItems(), sqlStatementsTable);
				// text values go in quoted, as in static SQL
				Object first = value.get(0);
				// Quotes are added only when the value is a single token that is either a Java
				// string literal or a variable typed String.
				String quote = value.size() == 1 && (first.toString().startsWith("\"") || sqlStatementsTable.get(first) instanceof ParseState
					&& "String".equals(((ParseState)sqlStatementsTable.get(first)).text)) ? "'" : "";
				// Example: "where a = :x)" with String variable v gives " where a = '" + v + "')".
				// The piece before the bind ends with the opening quote, and the closing quote
				// plus trailingText("x)") start the next piece.
				textParts.add("\"" + pendingText + (colon == -1 ? "" : " " + token.substring(0, colon)) + quote + "\"");
				textParts.add("+");
				textParts.addAll(value);
				paramIndex++;
				textParts.add("+");
				pendingText = quote + (colon == -1 ? "" : trailingText(token.substring(colon + 1)));
			}
						
		}

		textParts.add("\"" + pendingText + "\"");
		return textParts;
	}

	// splits a parameter text holding several ':' bind parameters and converts each of them
	private ArrayList expandMultiParam(String param,int paramIndex,Hashtable sqlStatementsTable)throws ConvertException{
		ArrayList expElements = new ArrayList() ;
		// Splitting on ':' makes the first token the text before the first bind; each later token
		// is a bind name with the text up to the next colon, and it gets its colon back before
		// convertParam converts it.
		StringTokenizer st = new StringTokenizer(param , ":") ;
		int k = 0 ;
		String plsqlVar = null ;
		String tempStr = st.nextToken() ;
		// The first piece closes the Java string literal that precedes the first bind.
		expElements.add(tempStr + "\"") ;
		int totalStrings = st.countTokens() ;
		while(st.hasMoreTokens()){
			tempStr = ":" + st.nextToken().trim() ;
			ArrayList paramVec = convertParam(tempStr,paramIndex,sqlStatementsTable) ;
			for( k = 0 ; k < paramVec.size() ; k++){
				String tempString = (String)paramVec.get(k) ;
				// A value returned as a quoted literal is joined with "+", and when more binds
				// follow a double quote is added before it too.
				if( tempString.trim().startsWith("'") ){
					if( st.hasMoreTokens() ) {
						expElements.add("+") ;
						expElements.add("\"") ;
					}
					else
						expElements.add("+") ;
				}
				expElements.add( paramVec.get(k)) ;
			}
			plsqlVar = new String() ;
			try{
				// k-1 points at the last converted element; if convertParam returned nothing, the
				// lookup fails and plsqlVar stays empty.
				plsqlVar = (String) paramVec.get(k-1) ;
			}catch(Exception e){
			}
			// When that last element is not a known variable and more binds remain, a double quote
			// opens the next literal.
			if( ! sqlStatementsTable.containsKey(plsqlVar.trim()) ) {
				if( st.hasMoreTokens() )
					expElements.add("\"") ;
			}
			// paramIndex is a local copy, so the caller advances its own index by the colon count.
			paramIndex ++ ;
		}
		return expElements ;
	}


    /**
     * Converts the single bind in param with USING value paramIndex into expression pieces; the
     * list comes back empty when the fragment's text does not start with IN.
     */
    private ArrayList convertParam(String param,int paramIndex,Hashtable sqlStatementsTable) throws ConvertException{
        int tempPosition = param.indexOf(":") ;
        ArrayList expElements = new ArrayList() ;
        String paramToken = "" , paramValue = "" , paramValueTemp = "" , paramTemp = "" ;
        SqlFragment fragment = (SqlFragment)paramObjects.get(paramIndex);
        ArrayList values = fragment.getItems();
        SqlExpressionConverter converter = new SqlExpressionConverter();
        String inParam = new String();
        // The converted tokens are joined into one string so it can be tested as a variable name
        // or a quoted literal.
        ArrayList obtained = converter.convertTokens(values, sqlStatementsTable);
        for(int counter = 0 ; counter < obtained.size() ; counter ++ ){
        	inParam = inParam.concat(obtained.get(counter).toString());
        }
        paramTemp = fragment.getText(); 
        int tempPos = param.indexOf(" ", tempPosition) ;
        // paramToken is the text before the colon, and paramValueTemp is what follows the bind
        // name.
        paramToken = param.substring(0 , tempPosition) ; 
        paramValueTemp = trailingText(param.substring(tempPosition+1));
        if(paramTemp.trim().startsWith("IN")){
            paramValue = inParam;
            // a variable, or any other value that is no quoted literal, such as a number or an
            // expression, is joined to the text around it
            if(sqlStatementsTable.containsKey(paramValue) || !(paramValue.startsWith("'") && paramValue.endsWith("'")) ) {
                if( tempPosition != 0 )
                    expElements.add(paramToken +"\"") ;				
                expElements.add("+") ;
                // Example: "where a = :n)" with variable v gives "where a = \"", "+", "v", "+",
                // "\")"; the value 5 gives "(5)" in the middle, and a colon at index 0 drops the
                // first piece.
                expElements.add(sqlStatementsTable.containsKey(paramValue) ? paramValue : "(" + paramValue + ")") ;
                if(paramValueTemp.trim().length () > 0 && !paramValueTemp.trim().equals("'")   )
                { 	expElements.add("+") ;
		    			expElements.add("\""+ paramValueTemp) ; 
                }
            }
            else if(paramValue.startsWith("'") && paramValue.endsWith("'")){
            	// A quoted literal is inlined, so 'abc' turns the same param into the one piece
            	// "where a = 'abc')".
            	expElements.add(paramToken.concat(paramValue).concat(paramValueTemp)) ;
            }
        }
		return expElements ;
	}

	private boolean isInteger(String strValue){
		boolean isInt=true;
		try{
			// "12" gives true, while "1.5" or a number past the int range gives false.
			Integer.parseInt(strValue);
		}catch(NumberFormatException nfe){
			isInt= false;
		}
		return isInt;
	}
	// returns the text from the first character that cannot be part of an identifier
	private String trailingText(String parameter)
	{
		String value = new String() ;
		int  i= 0 ;
		char temp = 0;
		// If every character can be part of an identifier the result is empty; "name)," gives
		// "),".
		for( i = 0 ; i < parameter.length() ; i ++ )
		{
			temp = parameter.charAt(i) ;
			if( ! Character.isJavaIdentifierPart(temp) ){
				value = parameter.substring(i) ;
				break ;
			}
			else
			continue;
		}
		return value ;
	}
}
