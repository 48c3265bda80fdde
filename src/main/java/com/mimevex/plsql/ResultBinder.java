/*
 * Generates the Java statements that copy one fetched row into the targets of an INTO list.
 * buildStatements first emits a cursor move guarded by a NO_DATA_FOUND throw, then one assignment
 * per target. It chooses how to read each target from the symbol table's entry for the name or
 * from the column types MetaDataLoader loaded. Scalars and record fields are read by 1-based
 * position, advanced in INTO-list order, while table-row variables are read by column name.
 * resultGetterFor turns a Java type name and a column position into the matching result set getter
 * text.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ResultBinder{
        
        /**
         * INTO targets as Strings, in select-list order; this order drives the column positions
         * used for positional reads.
         */
        private ArrayList columns = new ArrayList() ;
        
        public void setColumns(ArrayList columns){
            
                this.columns = columns ;
                
        }
        
        /**
         * Returns the statements in emission order, starting with the cursor move; resultSetName
         * is the Java variable the generated code reads from. A target that matches none of the
         * cases below produces no statement and uses no column position.
         */
        public ArrayList buildStatements(Hashtable symbolTable,String resultSetName){
            
                ArrayList   statementVector = new ArrayList() ;
                
                // Start building the statement
                // Return this vector at the end of the conversion process
                PlSqlVariable expressionVariable = new PlSqlVariable() ;
                
                // The TimesTen option must be defined, since a missing property makes trim fail.
                // "true" in any case selects next(); any other value selects absolute(1).
                String         timesTen    = DatabaseOptions.options.getProperty("TimesTen");
                        
                if(timesTen.trim().equalsIgnoreCase("true"))
                        expressionVariable.setVariableName(resultSetName+".next()") ;
                else
                        expressionVariable.setVariableName(resultSetName+".absolute(1)") ;
                        
                expressionVariable.setTerminator(";") ;
                
                // The cursor move must come first so that every getter after it reads a positioned
                // row. Without a row it raises NO_DATA_FOUND.
                ThrowStatement noRow = new ThrowStatement() ;
                noRow.setSqlState("NO_DATA_FOUND") ;
                ArrayList noRowBody = new ArrayList() ;
                noRowBody.add(noRow) ;
                ArrayList moveTokens = new ArrayList() ;
                // Only the name of expressionVariable is used, giving for example "if(!rs.next())"
                // for result set rs; the nested list holds the throw for the block body.
                moveTokens.add("if(!" + expressionVariable.getVariableName() + ")") ;
                moveTokens.add("{") ;
                moveTokens.add("\n") ;
                moveTokens.add(noRowBody) ;
                moveTokens.add("}") ;
                moveTokens.add("\n") ;
                ExpressionFormatter moveStatement = new ExpressionFormatter() ;
                moveStatement.setTokens(moveTokens) ;
                statementVector.add(moveStatement) ;
                        
                // Count of columns consumed so far. Each positional read increments it before use,
                // so the first read is column 1.
                int     resultColumnIndex = 0 ;
                
                for(int i=0;i<columns.size();i++){
                        
                        // Each entry must be a String.
                        String column   = (String)columns.get(i) ;
                        
                        // Clean out any cursor names
                        column = CursorNames.clean(column,false) ;
                        
                        // A name found as a symbol is a whole variable or record; a dotted name
                        // that is not found is handled further down as record.field.
                        if(symbolTable.containsKey(column)){
                                
                                ParseState recordDetails        = (ParseState)symbolTable.get(column) ;
                                
                                // A row of a table (table%ROWTYPE) takes the whole row, each field
                                // read by its column name, e.g. r.ename = rs.getString("ename").
                                // Otherwise a symbol with no value, no position, no type info and
                                // no nested symbols is a plain scalar variable, read straight from
                                // the result set.
                                if(recordDetails.typeInfo == null && recordDetails.text != null && MetaDataLoader.tableColumnTypes.containsKey(recordDetails.text.toLowerCase())){
                                    
                                    // Each column of the table becomes one assignment. Because
                                    // reads go by name, the enumeration order does not matter, and
                                    // resultColumnIndex is left unchanged.
                                    Hashtable columnTypes = (Hashtable)MetaDataLoader.tableColumnTypes.get(recordDetails.text.toLowerCase()) ;
                                    for(Enumeration names = columnTypes.keys(); names.hasMoreElements();){
                                        String name = (String)names.nextElement() ;
                                        String type = (String)columnTypes.get(name) ;
                                        PlSqlVariable field = new PlSqlVariable() ;
                                        ArrayList fieldStatements = new ArrayList() ;
                                        field.setVariableName(column+"."+name) ;
                                        if(type.equals("java.sql.Date"))
                                            fieldStatements.add("new java.sql.Date(") ;
                                        fieldStatements.add(resultSetName) ;
                                        // The getter is built for position 1, then its first "(1)"
                                        // is swapped for the quoted name: String column ename
                                        // gives .getString(1), then .getString("ename"). For a
                                        // date, the first "(1)" is the one inside getTimestamp(1),
                                        // so the .getTime()) suffix is kept.
                                        fieldStatements.add(resultGetterFor(type,1).replaceFirst("\\(1\\)","(\""+name+"\")")) ;
                                        field.setTerminator(";") ;
                                        field.setExpression(fieldStatements) ;
                                        field.setEqual("=") ;
                                        statementVector.add(field) ;
                                    }
                                    
                                }else if(recordDetails.value == null && recordDetails.position == 0 && recordDetails.typeInfo == null && recordDetails.symbols==null){
                                
                                    // The symbol's text holds the Java type here, e.g. type int at
                                    // the third position assigns rs.getInt(3) to the target for
                                    // result set rs.
                                    PlSqlVariable variable      = new PlSqlVariable() ;
                                    
                                    ArrayList     statements    = new ArrayList() ;
                                    
                                    variable.setVariableName(column) ;
                                    
                                    // text must be non-null, because equals is called on it. The
                                    // Date opener is closed by the ".getTime())" that
                                    // resultGetterFor adds for this same exact type name.
                                    if(recordDetails.text.equals("java.sql.Date")){
                                            
                                            statements.add("new java.sql.Date(") ;
                                    
                                    }
                                    
                                    statements.add(resultSetName) ;
                                    resultColumnIndex++;
                                    statements.add(resultGetterFor(recordDetails.text,resultColumnIndex)) ;
                                    
                                    variable.setTerminator(";") ;
                                    variable.setExpression(statements) ;
                                    variable.setEqual("=") ;
                                    
                                    statementVector.add(variable) ;
                                    
                                }else if(recordDetails.typeInfo != null){
                                    
                                    
                                    // Fields are read in declared order, one column each.
                                    ArrayList    memberVector           = recordDetails.typeInfo.getFields() ;
                                    
                                    // The record takes the row from column 1, whatever scalars
                                    // came before it, and later targets continue after its last
                                    // field. Example: a three-field record after one scalar reads
                                    // columns 1 to 3, and a scalar after it reads column 4.
                                    resultColumnIndex       = 0 ;
                                    
                                    for(int j=0;j<memberVector.size();j++){
                                            
                                            Object member  = memberVector.get(j) ;
                                            
                                            // Members of any other type are skipped and consume no
                                            // column.
                                            if(member instanceof PlSqlVariable){
                                                    
                                                    // A simple variable statement
                                                    PlSqlVariable simpleVariable = (PlSqlVariable)member ;
                                                    
                                                    // define a plsql variable for this record member
                                                    PlSqlVariable recordVariable = new PlSqlVariable() ;
                                                    
                                                    ArrayList     recordStatements = new ArrayList() ;

                                                    // Each field is assigned as target.field, e.g.
                                                    // target r with field sal gives r.sal.
                                                    recordVariable.setVariableName(column+"."+simpleVariable.getVariableName()) ;
                                                    
                                                    // getDataType must be non-null here, as equals is
                                                    // called on it.
                                                    if(simpleVariable.getDataType().equals("java.sql.Date")){
                                                            
                                                            recordStatements.add("new java.sql.Date(") ;
                                                    
                                                    }
                                                    
                                                    recordStatements.add(resultSetName) ;
                                                    resultColumnIndex++;
                                                    recordStatements.add(resultGetterFor(simpleVariable.getDataType(),resultColumnIndex)) ;
                                                    
                                                    recordVariable.setTerminator(";") ;
                                                    recordVariable.setExpression(recordStatements) ;
                                                    recordVariable.setEqual("=") ;
                                                    
                                                    statementVector.add(recordVariable) ;
                                                    
                                            }
                                            
                                    }
                                }
                                
                        }else if(column.indexOf(".") != -1 && column.length() > 2){
                                        
                                        
                                        // This is a composite name
                                        StringTokenizer tokenizer   = new StringTokenizer(column,".") ;
                                        
                                        // Only the first two parts are used, so a.b.c is treated
                                        // as a.b.
                                        String          baseName    = tokenizer.nextToken() ;
                                        String          fieldName   = tokenizer.nextToken() ;
                                        
                                        PlSqlVariable variable      = new PlSqlVariable() ;
                                        
                                        ArrayList     statements    = new ArrayList() ;
                                        
                                        // A base name absent from the symbol table, or present but
                                        // not a ParseState, yields no statement.
                                        if(symbolTable.containsKey(baseName)){
                                                
                                                Object symbolEntry = symbolTable.get(baseName) ;
                                                
                                                if(symbolEntry instanceof ParseState){
                                                        
                                                        
                                                        ParseState dataStructure = (ParseState)symbolEntry ;
                                                        
                                                        
                                                        // A record type is tried before the table-row form.
                                                        if(dataStructure != null && dataStructure.typeInfo != null){
                                                                
                                                                    // A User defined record
                                                                    ArrayList    memberVector           = dataStructure.typeInfo.getFields() ;
                                                                    
                                                                    // The matched field reads the column at its own place
                                                                    // in the INTO list.
                                                                    for(int j=0;j<memberVector.size();j++){
                                                                            
                                                                            Object member  = memberVector.get(j) ;
                                                                            
                                                                            if(member instanceof PlSqlVariable){
                                                                                    
                                                                                    // A simple variable statement
                                                                                    PlSqlVariable simpleVariable = (PlSqlVariable)member ;
                                                                                    
                                                                                    // Field names compare case-insensitively, so R.ENAME
                                                                                    // matches a field declared as ename.
                                                                                    if(simpleVariable.getVariableName().equalsIgnoreCase(fieldName)){
                                                                                            
                                                                                            variable.setVariableName(column) ;
                                                                                            
                                                                                            if(simpleVariable.getDataType().equals("java.sql.Date")){
                                                                                                    
                                                                                                    statements.add("new java.sql.Date(") ;
                                                                                            
                                                                                            }
                                                                                            
                                                                                            statements.add(resultSetName) ;
                                                                                            // A dotted target continues the running count,
                                                                                            // whereas a whole record restarts it from 1.
                                                                                            resultColumnIndex++;
                                                                                            statements.add(resultGetterFor(simpleVariable.getDataType(),resultColumnIndex)) ;
                                                                                            
                                                                                            variable.setTerminator(";") ;
                                                                                            variable.setExpression(statements) ;
                                                                                            variable.setEqual("=") ;
                                                                                            
                                                                                            statementVector.add(variable) ;
                                                                                    }
                                                                                    
                                                                            }
                                                                            
                                                                    }
                                                                    
                                                        }else if(MetaDataLoader.tableColumnTypes.containsKey(dataStructure.text.toLowerCase())){
                                                                
                                                                
                                                                // A table-row variable: its text names the table,
                                                                // and the field's Java type comes from the loaded
                                                                // metadata. Here text must be non-null, as it was
                                                                // lowercased in the test above.
                                                                String                 tableName    = dataStructure.text ;
                                                                Hashtable              columnTypes  = (Hashtable)MetaDataLoader.tableColumnTypes.get(tableName.toLowerCase());
                                                                ArrayList              columnVector = new ArrayList() ;
                                                                
                                                                Enumeration typeTable ;
                                                                Enumeration columnTable ;
                                                                
                                                                // In this table the keys are column names and the
                                                                // values are Java type names. The two enumerations
                                                                // are walked in step, relying on both following the
                                                                // same order over the unchanged table.
                                                                typeTable   = columnTypes.elements() ;
                                                                columnTable = columnTypes.keys() ;
                                                                
                                                                // Get the column types for this table
                                                                // Iterate and match variables
                                                                statements.add(resultSetName) ;
                                                                
                                                                // Columns are compared case-insensitively with the
                                                                // field name, and the position advances only on a
                                                                // match.
                                                                while (typeTable.hasMoreElements()){
                                                                        
                                                                        String columnType = (String)typeTable.nextElement() ;
                                                                        
                                                                        String columnName = (String)columnTable.nextElement() ;
                                                                        
                                                                        if(columnName.equalsIgnoreCase(fieldName)){
                                                                                
                                                                                resultColumnIndex++;
                                                                                    
                                                                                // A date is wrapped around the result set name added above.
                                                                                if(columnType.equals("java.sql.Date")){
                                                                                        // Inserted at index 0 so that the opener comes
                                                                                        // before the result set name, giving new
                                                                                        // java.sql.Date(rs.getTimestamp(n).getTime()).
                                                                                        statements.add(0,"new java.sql.Date(") ;
                                                                                }
                                                                                statements.add(resultGetterFor(columnType,resultColumnIndex)) ;
                                                                        
                                                                        }
                                                                        
                                                                }
                                                                
                                                                variable.setVariableName(column) ;
                                                                variable.setTerminator(";") ;
                                                                variable.setExpression(statements) ;
                                                                variable.setEqual("=") ;
                                                                
                                                                statementVector.add(variable) ;
                                                        
                                                        }
                                                        
                                                }
                                        }
                                        
                        }
                        
                        
                        
                        
                        
                }
                
                
                return statementVector ;
                
        }
        
        /**
         * Maps a Java type name, compared case-insensitively, to getter call text with the
         * position in parentheses. The text starts with a dot so it can follow the result set
         * name, e.g. ("double", 3) gives ".getDouble(3)". Types with no case of their own, such as
         * long or Decimal, fall back to getString.
         */
        public String resultGetterFor(String dataType,int resultColumnIndex){
                
                String methodName = "" ;
                
                if(dataType.equalsIgnoreCase("int")){
                        
                        methodName = new StringBuffer().append(".getInt(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("float")){
                        
                        methodName = new StringBuffer().append(".getFloat(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("double")){
                        
                        methodName = new StringBuffer().append(".getDouble(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("String")){
                        
                        methodName = new StringBuffer().append(".getString(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("java.sql.Date")){
                        
                        // A Date is fetched as a timestamp and converted through its millisecond
                        // value by the suffix added below.
                        methodName = new StringBuffer().append(".getTimestamp(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("java.sql.Time")){
                        
                        methodName = new StringBuffer().append(".getTime(").append(resultColumnIndex).append(")").toString() ;
                
                }else if(dataType.equalsIgnoreCase("java.sql.Timestamp")){
                        
                        methodName = new StringBuffer().append(".getTimestamp(").append(resultColumnIndex).append(")").toString() ;
                
                }else{
                        
                        methodName = new StringBuffer().append(".getString(").append(resultColumnIndex).append(")").toString() ;
                
                }

                // This is an exact-case match, the same test callers use before adding "new
                // java.sql.Date(", so the ".getTime())" suffix closes that opener:
                // ("java.sql.Date", 2) gives ".getTimestamp(2).getTime())". A differently cased
                // name gets the timestamp getter with neither the opener nor the suffix.
                if(dataType.equals("java.sql.Date")){
                    
    
					methodName = new StringBuffer().append(methodName).append(".getTime())").toString() ;
    
				}
                        
                return methodName ;
                
        }
}
