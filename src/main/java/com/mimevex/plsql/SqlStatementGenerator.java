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
    private ArrayList inputParams=null;
	private ArrayList outputColumns=null;
	private ArrayList paramObjects = null;
	private String sql=null;
	private String alias=null;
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

 	
    public ArrayList buildStatements(Hashtable sqlStatementsTable) throws ConvertException   {

        sql = CursorNames.normalize(sql);

		
		StringBuffer tempValue = new StringBuffer();
		Hashtable plsqlsqldetv2 = new Hashtable(sqlStatementsTable);
		String PsqlKey = sql + "_sql";
		
		ArrayList midCodegenVec = new ArrayList();
		String countVar = null;
		PlSqlVariable plsqlvar = null;
		sql = CursorNames.normalize(sql);
		
		PlSqlVariable stmtvar=new PlSqlVariable();
		stmtvar.setDataType("Statement");
		int statementNumber = ++StatementConverter2.statementCounter;
		String stmtCount = new StringBuffer()
							.append("stmt_mimevex")
							.append(statementNumber)
							.toString();
		stmtvar.setVariableName(stmtCount);
		stmtvar.setEqual("=");
		ArrayList statementstring=new ArrayList();
		String connectionParams=ConnectionConfig.getInstance().getStatementOptions();
		if(connectionParams==null || connectionParams.trim().equals(""))
			statementstring.add("mimevex_conn.createStatement()");
		else
			statementstring.add("mimevex_conn.createStatement("+connectionParams+")");
			
		stmtvar.setExpression(statementstring);
		stmtvar.setTerminator(";");
		midCodegenVec.add(stmtvar);
		
		statementstring=new ArrayList();
		statementstring.add(
				new StringBuffer()
					.append("stmt_mimevex")
					.append(statementNumber)
					.toString()
			);
				
		if (sql != null)   {
			
			
			
            try {
				if (sqlStatementsTable.containsKey(PsqlKey)) {
					tempValue = (StringBuffer) sqlStatementsTable.get(PsqlKey);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (paramObjects != null) {

				/*********************************  -------------Build SQL-------------  ********************************/

				// the SQL variable is set again with the USING values in place of its binds; text
				// that is not known when converting is left as it is
				if (tempValue.length() > 0) {
					PlSqlVariable plsqlvareq = new PlSqlVariable();
					plsqlvareq.setVariableName(sql);
					plsqlvareq.setEqual("=");
					plsqlvareq.setExpression(bindUsing(tempValue.toString(), sqlStatementsTable));
					plsqlvareq.setTerminator(";");
					midCodegenVec.add(plsqlvareq);
				}

				
			} else {
				String plsqlSqlResult = "";
				ArrayList plsqlvaldL = new ArrayList();

				PlSqlVariable plsqlvareq = new PlSqlVariable();

				StringTokenizer srtokens1 = new StringTokenizer(tempValue.toString(), " ");
				while (srtokens1.hasMoreTokens()) {
					String pl = srtokens1.nextToken();
					if (!sqlStatementsTable.containsKey(pl)) {
						plsqlSqlResult = plsqlSqlResult + " " + pl;
					} else {
						plsqlvaldL.add("\"" + plsqlSqlResult + "\"");
						plsqlvaldL.add("+");
						plsqlvaldL.add(pl);
						plsqlvaldL.add("+");
						plsqlSqlResult = "";
					}
				}

				plsqlvaldL.add("\"" + plsqlSqlResult + "\"");

				plsqlvareq.setVariableName(sql);
				plsqlvareq.setEqual("=");
				plsqlvareq.setExpression(plsqlvaldL);
				plsqlvareq.setTerminator(";");
			}
			
			
			
			/*********************************  -------------Build SQL-------------  ********************************/
			
			
			
			plsqlvar=new PlSqlVariable();
			if(prefix!=null)
			plsqlvar.setOwner(prefix);
			if(tempValue.toString().trim().toLowerCase().startsWith("select") || (outputColumns !=null && outputColumns.size()>0) ){
			countVar = new StringBuffer()
								.append("mimevex")
								.append(++StatementConverter2.resultSetCounter)
								.toString();
			plsqlvar.setVariableName(countVar);
			plsqlvar.setEqual("=");
			plsqlvar.setDataType("ResultSet");
			
			
			
			statementstring.add(".executeQuery");
			}
			
			else {
				plsqlvar.setVariableName("GlobalVariables.ROWCOUNT");
				plsqlvar.setEqual("=");
				plsqlvar.setDataType("");
				statementstring.add(".executeUpdate");
		
				
			}
			
			statementstring.add("(");
			statementstring.add(sql);
			statementstring.add(")");
			plsqlvar.setExpression(statementstring);
			plsqlvar.setTerminator(";");
			midCodegenVec.add(plsqlvar);
		}
		if(inputParams !=null){
			int counterP=0;
			SqlExpressionConverter converter = new SqlExpressionConverter();
			 plsqlvar=new PlSqlVariable();
			if(prefix!=null)
				 plsqlvar.setOwner(prefix);
			 plsqlvar.setEqual("=");
			 plsqlvar.setDataType("");
                 
			 String str = inputParams.get(0).toString();
			 
			 
			try {
				// a query is text that begins with SELECT, or one whose columns go INTO variables
				if(str.replace("'", " ").trim().toLowerCase().startsWith("select") || (outputColumns !=null && outputColumns.size()>0) )  {
				 countVar = new StringBuffer()
									.append("mimevex")
									.append(++StatementConverter2.resultSetCounter)
									.toString();
				 
				 plsqlvar.setVariableName(countVar);
			     plsqlvar.setEqual("=");
			     plsqlvar.setDataType("ResultSet");
			     
			     
			     
			     statementstring.add(".executeQuery");
				 } 
				else {
					plsqlvar.setVariableName("GlobalVariables.ROWCOUNT");
					plsqlvar.setEqual("=");
					statementstring.add(".executeUpdate");
					
				}
			    statementstring.add("(");
			    
			    
			    int totalParams = 0 ;
			    ArrayList localParamVec = new ArrayList() ; 
			    // a literal statement with USING values has its binds replaced as a variable's text has
			    boolean bound = paramObjects != null && inputParams.size() == 1 && str.startsWith("'");
			    if (bound)
			    	localParamVec = bindUsing(str.substring(1, str.length() - 1).replaceAll("''", "'").replace("\\", "\\\\").replace("\"", "\\\""), sqlStatementsTable);
			    for(int counter=0;!bound && counter< inputParams.size();counter++){
			    	if ( paramObjects != null && inputParams.get(counter).toString().indexOf(":") !=  -1){
			    		// one bind parameter per ':' in the parameter text
			    		totalParams = inputParams.get(counter).toString().length() - inputParams.get(counter).toString().replace(":", "").length();
			    		ArrayList tempParameter = null ;
			    		if( totalParams > 1 ){
			    			tempParameter = expandMultiParam(inputParams.get(counter).toString(),counterP,sqlStatementsTable) ;
			    		} else{
			    			tempParameter = convertParam(inputParams.get(counter).toString(),counterP,sqlStatementsTable) ;
			    			String plsqlVar = (String)tempParameter.get(tempParameter.size() - 1) ;
			    		}
			    		counterP =  counterP + totalParams ;
			    		for(int i = 0 ; i < tempParameter.size() ; i++){
			    			localParamVec.add(tempParameter.get(i)) ;
			    		}
			    	}else {
			    		localParamVec.add(inputParams.get(counter));
			    	}
			    } 
			    if (!bound)
			    	localParamVec = converter.convertTokens(localParamVec, sqlStatementsTable);
			    for(int i = 0 ; i < localParamVec.size() ; i++){
			    	statementstring.add(localParamVec.get(i)) ;
			    }
			}catch(java.lang.NullPointerException ex) {
				statementstring.add("null value obtained ");
			}
			catch(ConvertException ex) {
				statementstring.add("Exception during conversion ");
			}
			statementstring.add(")");
			plsqlvar.setExpression(statementstring);
			plsqlvar.setTerminator(";");
			midCodegenVec.add(plsqlvar);
		}
		
		if(outputColumns !=null){
			// for getting the columns and setting to Target fields 
			String columnName = "" ;
			int resultNumber=0;
			// the getters read the first row
			PlSqlVariable nextRow = new PlSqlVariable();
			nextRow.setVariableName(countVar + ".next()");
			nextRow.setTerminator(";");
			midCodegenVec.add(nextRow);
			for(int counter = 0 ; counter < outputColumns.size() ; counter++){
				columnName = CursorNames.clean( (String)outputColumns.get(counter),false);
				if( sqlStatementsTable.containsKey(columnName)) { 

					ParseState ParseState = (ParseState) sqlStatementsTable.get(columnName);

					if (ParseState.value == null && ParseState.position == 0 && ParseState.typeInfo == null && ParseState.symbols == null ) { // Normal Single Variable
						statementstring = new ArrayList();
						plsqlvar = new PlSqlVariable();
						plsqlvar.setTerminator(";");
						plsqlvar.setEqual("=");
						plsqlvar.setVariableName(columnName);
						if(ParseState.text.equals("java.sql.Date"))
							statementstring.add("new java.sql.Date(");
						statementstring.add(countVar);
						resultNumber++;
						if (ParseState.text.equalsIgnoreCase("int")){
							statementstring.add(".getInt(" +resultNumber+")");
						} else if(ParseState.text.equalsIgnoreCase("float")){
							statementstring.add(".getFloat("+resultNumber+")");
						} else if(ParseState.text.equalsIgnoreCase("double")){
							statementstring.add(".getDouble("+resultNumber+")");
						} else if(ParseState.text.equalsIgnoreCase("String")){
							statementstring.add(".getString("+resultNumber +")");
						} else if(ParseState.text.equalsIgnoreCase("java.sql.Date")){
							statementstring.add(".getTimestamp("+resultNumber+")");
						} else if(ParseState.text.equalsIgnoreCase("java.sql.Time")){
							statementstring.add(".getTime("+resultNumber+")");
						} else if(ParseState.text.equalsIgnoreCase("java.sql.Timestamp")){
							statementstring.add(".getTimestamp("+resultNumber+")");
						}
						else {
							statementstring.add(".getString("+resultNumber +")");
						}
						if(ParseState.text.equals("java.sql.Date"))
							statementstring.add(".getTime())");
						plsqlvar.setExpression(statementstring);
						midCodegenVec.add(plsqlvar);
					} 
				} 
			} 
		} 
		PlSqlVariable closeVar=new PlSqlVariable();
		closeVar.setVariableName("stmt_mimevex"+statementNumber +".close()");
		closeVar.setTerminator(";");
		midCodegenVec.add(closeVar);
		return midCodegenVec ;
	}
	   
	// the text of a dynamic statement as a Java expression, its binds in order replaced by the USING values
	private ArrayList bindUsing(String text, Hashtable sqlStatementsTable) throws ConvertException {
		ArrayList plsqlvaldL = new ArrayList();
		String plsqlSqlResult = "";
		int counterP = 0;
		StringTokenizer srtokens1 = new StringTokenizer(text, " ");
		while (srtokens1.hasMoreTokens()) {
			String pl=srtokens1.nextToken();
			// a bind is a ":name" in the text, or a name marked "<name>_exp" where the text was split at it
			int colon = pl.indexOf(':');
			if (colon != -1 && (colon + 1 == pl.length() || !Character.isJavaIdentifierPart(pl.charAt(colon + 1))))
				colon = -1;
			if (!sqlStatementsTable.containsKey(pl.trim()+"_exp") && colon == -1) {
				plsqlSqlResult = plsqlSqlResult + " " + pl;
			}
			else{
				SqlFragment param = (SqlFragment)paramObjects.get(counterP);
				ArrayList value = new SqlExpressionConverter().convertTokens(param.getItems(), sqlStatementsTable);
				// text values go in quoted, as in static SQL
				Object first = value.get(0);
				String quote = value.size() == 1 && (first.toString().startsWith("\"") || sqlStatementsTable.get(first) instanceof ParseState
					&& "String".equals(((ParseState)sqlStatementsTable.get(first)).text)) ? "'" : "";
				plsqlvaldL.add("\"" + plsqlSqlResult + (colon == -1 ? "" : " " + pl.substring(0, colon)) + quote + "\"");
				plsqlvaldL.add("+");
				plsqlvaldL.addAll(value);
				counterP++;
				plsqlvaldL.add("+");
				plsqlSqlResult = quote + (colon == -1 ? "" : trailingText(pl.substring(colon + 1)));
			}
						
		}

		plsqlvaldL.add("\"" + plsqlSqlResult + "\"");
		return plsqlvaldL;
	}

	// splits a parameter text holding several ':' bind parameters and converts each of them
	private ArrayList expandMultiParam(String param,int counterP,Hashtable plsqlsqldetv2)throws ConvertException{
		ArrayList expElements = new ArrayList() ;
		StringTokenizer st = new StringTokenizer(param , ":") ;
		int k = 0 ;
		String plsqlVar = null ;
		String tempStr = st.nextToken() ;
		expElements.add(tempStr + "\"") ;
		int totalStrings = st.countTokens() ;
		while(st.hasMoreTokens()){
			tempStr = ":" + st.nextToken().trim() ;
			ArrayList paramVec = convertParam(tempStr,counterP,plsqlsqldetv2) ;
			for( k = 0 ; k < paramVec.size() ; k++){
				String tempString = (String)paramVec.get(k) ;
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
				plsqlVar = (String) paramVec.get(k-1) ;
			}catch(Exception e){
			}
			if( ! plsqlsqldetv2.containsKey(plsqlVar.trim()) ) {
				if( st.hasMoreTokens() )
					expElements.add("\"") ;
			}
			counterP ++ ;
		}
		return expElements ;
	}


    private ArrayList convertParam(String param,int counterP,Hashtable plsqlsqldetv2) throws ConvertException{
        int tempPosition = param.indexOf(":") ;
        ArrayList expElements = new ArrayList() ;
        String paramToken = "" , paramValue = "" , paramValueTemp = "" , paramTemp = "" ;
        SqlFragment param1 = (SqlFragment)paramObjects.get(counterP);
        ArrayList values = param1.getItems();
        SqlExpressionConverter converter = new SqlExpressionConverter();
        String inParam = new String();
        ArrayList obtained = converter.convertTokens(values, plsqlsqldetv2);
        for(int counter = 0 ; counter < obtained.size() ; counter ++ ){
        	inParam = inParam.concat(obtained.get(counter).toString());
        }
        paramTemp = param1.getText(); 
        int tempPos = param.indexOf(" ", tempPosition) ;
        paramToken = param.substring(0 , tempPosition) ; 
        paramValueTemp = trailingText(param.substring(tempPosition+1));
        if(paramTemp.trim().startsWith("IN")){
            paramValue = inParam;
            // a variable, or any other value that is no quoted literal, such as a number or an
            // expression, is joined to the text around it
            if(plsqlsqldetv2.containsKey(paramValue) || !(paramValue.startsWith("'") && paramValue.endsWith("'")) ) {
                if( tempPosition != 0 )
                    expElements.add(paramToken +"\"") ;				
                expElements.add("+") ;
                expElements.add(plsqlsqldetv2.containsKey(paramValue) ? paramValue : "(" + paramValue + ")") ;
                if(paramValueTemp.trim().length () > 0 && !paramValueTemp.trim().equals("'")   )
                { 	expElements.add("+") ;
		    			expElements.add("\""+ paramValueTemp) ; 
                }
            }
            else if(paramValue.startsWith("'") && paramValue.endsWith("'")){
            	expElements.add(paramToken.concat(paramValue).concat(paramValueTemp)) ;
            }
        }
		return expElements ;
	}

	private boolean isInteger(String strValue){
		boolean isInt=true;
		try{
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
