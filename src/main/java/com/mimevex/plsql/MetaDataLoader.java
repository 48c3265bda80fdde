/*
 * Loads the column types of database tables from a text file into a shared table when the class is
 * first used. Each record in the file describes one column over a table line, a column-name line,
 * a column-type line and an optional key line. The column type is normalized to a Java type name
 * and stored under the lowercased table and column names. ResultBinder reads tableColumnTypes to
 * choose result set getters.
 */
package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;
import com.mimevex.plsql.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MetaDataLoader{
        
        /**
         * Maps a lowercased table name to a Hashtable of lowercased column name to Java type name.
         * Records for the same table merge into one inner table, and a repeated column keeps the
         * last type read.
         */
        public static               Hashtable       tableColumnTypes    = new Hashtable() ;
        
        static{
                
                // Runs once at class initialization; a failure is printed, and the table keeps
                // whatever had been loaded.
                try{
                        
                        loadMetaData() ;
                        
                }catch(Exception e){
                        
                        System.out.println(new StringBuffer().append("Error Loading Database MetaData ").append(e).toString()) ;
                
                }
        
        }
        
        public static void loadMetaData()throws Exception{
                
                
                try{
                
                        // The path is resolved against the process's working directory.
                        FileInputStream      	   inputStream       	= new FileInputStream("conf/internal_conf/DatabaseMetaDataFile.conf") ;
                        InputStreamReader          inputReader       	= new InputStreamReader(inputStream) ;
                        BufferedReader             inputLines        	= new BufferedReader(inputReader) ;
                        
                        // Populate a hashtable with the data types from the metadata
                        String line                 =   inputLines.readLine() ;
                        
                        while(line != null){
                                
                                // Get details for a table
                                StringTokenizer details     = new StringTokenizer(line," =:") ;
                                // The delimiters are space, '=' and ':', so a line like LABEL=:emp
                                // yields LABEL, which is discarded, and emp; any text after the
                                // second token is ignored.
                                String          ignoreText  = details.nextToken() ;
                                String          tableName   = details.nextToken() ;
                                
                                // Get the names
                                line        = inputLines.readLine() ;
                                details     = new StringTokenizer(line," =:") ;
                                ignoreText  = details.nextToken() ;
                                String          name    = details.nextToken() ;
                                
                                // Get the types
                                line        = inputLines.readLine() ;
                                details     = new StringTokenizer(line," =:") ;
                                ignoreText  = details.nextToken() ;
                                // Only the second token is read, lowercased, so a type written
                                // with a space, such as "number(10, 2)", arrives as "number(10,".
                                String          type    = details.nextToken().toLowerCase() ;
                                
                                // keys
                                line        = inputLines.readLine() ;
                                if(line != null){
                                        
                                        details     = new StringTokenizer(line," =:") ;
                                        ignoreText  = details.nextToken() ;
                                
                                }
                                
                                
                                
                                
                                
                                // A DatatypeMap entry is applied before the prefix tests, and its
                                // result then passes through those tests as well.
                                if(DatatypeMap.datatypeMap.containsKey(type)){
                                        
                                        type = (String)DatatypeMap.datatypeMap.get(type) ;
                                        
                                }
                                
                                // The tests run in order and match by prefix: "number(38)" becomes
                                // int before the general number test sees it, "time" excludes
                                // "timestamp" so that timestamps reach their own test, and a type
                                // matching none keeps its text.
                                if(type.startsWith("integer") || type.startsWith("pls_integer") || type.startsWith("binary_integer") || type.startsWith("number(38)") || type.startsWith("natural")){
                                        
                                        type = "int" ;
                                
                                }else if(type.startsWith("number") || type.startsWith("real") || type.startsWith("double precision")){
                                        
                                        type = "double" ;
                                
                                }else if(type.startsWith("float")){
                                        
                                        type = "float" ;
                                
                                }else if(type.startsWith("varchar") || type.startsWith("char") || type.startsWith("nvarchar") || type.startsWith("nchar")){
                                        
                                        type = "String" ;
                                
                                }else if(type.startsWith("long")){
                                        
                                        type = "long" ;
                                
                                }else if(type.startsWith("date")){
                                        
                                        type = "java.sql.Date" ;
                                
                                }else if(type.startsWith("time") && !type.startsWith("timestamp")){
                                        
                                        type = "java.sql.Time" ;
                                
                                }else if(type.startsWith("timestamp")){
                                        
                                        type = "java.sql.Timestamp" ;
                                
                                }else if(type.startsWith("decimal") || type.startsWith("dec") ){
                                        
                                        type = "Decimal" ;
                                
                                }
                                // Start a new collection called tables
                                Hashtable        columns   = new Hashtable() ;
                                
                                // Table and column names are stored lowercased, so lookups must
                                // lowercase too, as ResultBinder does.
                                if(tableColumnTypes.containsKey(tableName.toLowerCase())){
                                           
                                        ((Hashtable)tableColumnTypes.get(tableName.toLowerCase())).put(name.toLowerCase(),type) ;  
                                        
                                
                                }else{
                                                                             
                                        columns.put(name.toLowerCase(),type) ;
                                        tableColumnTypes.put(tableName.toLowerCase(),columns) ;
                                        
                                }
                                
                                // get the next table
                                if(line != null)if(line.indexOf("PRIMARY_KEY=:") != -1){
                                // When the fourth line carries the key marker it belongs to this
                                // record, so the next line starts the next record. Otherwise the
                                // line already read is kept as the next record's table line.
                                line = inputLines.readLine() ;
                                }
                        
                        }
                        
                        inputReader.close() ;
                        inputStream.close() ;
                
                }catch(Exception e){
                        
                        e.printStackTrace() ;
                        
                        // A short or malformed record ends the load here; for example, a missing
                        // name line fails on the null line. Entries read before it stay in the
                        // table.
                        ErrorReporter.report(e,PlsqlToJavaConverter.errorStream) ;
                
                }
                
                
        }
        
        public static void main(String args[]){
                
                
                
                
        }
        
}
