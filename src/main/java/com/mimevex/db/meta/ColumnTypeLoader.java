package com.mimevex.db.meta;

import com.mimevex.plsql.util.ErrorReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Class to store the column name & column type for each table. The details are
 * read from the file conf/internal_conf/DatabaseMetaDataFile.conf. Each entry in
 * this file lists the Table name, Column name, Column type and Column size.
 */
public class ColumnTypeLoader {

    /**
     * Shared by all instances and keyed by lower-cased table name; each value is a Hashtable from
     * lower-cased column name to mapped type. Loading again merges into it, and a repeated column
     * overwrites the earlier type.
     */
    public static Hashtable columnTypes = new Hashtable ();	
    private PrintStream errorStream = System.err;

    /**
     * Reads records of table, column and type lines, each optionally followed by a size line and
     * then a PRIMARY_KEY=: line. Any exception is printed to errorStream and swallowed, so entries
     * read before the failure stay in columnTypes.
     */
    public void loadColumnTypes(){

        try {
            String columnName;
            FileInputStream fis = new FileInputStream("conf/internal_conf/DatabaseMetaDataFile.conf");
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            // Everything up to and including the line that holds the closing comment marker is
            // header text, not records.
            String line = br.readLine();
            // skip the header comment block
            while(true)
            {
                if(line.indexOf("*/")!=-1){
                    break;
                }
                line = br.readLine();
            }
            line = br.readLine();
            while(line!=null)
            {
                String tableName, columnType;
                // Space, '=' and ':' are all delimiters, so a line such as KEY=:Value gives the
                // tokens KEY and Value. The first token is discarded and the second is the value.
                StringTokenizer st = new StringTokenizer(line," =:");
                st.nextToken();					// ----Table Name----
                tableName = st.nextToken();
                line = br.readLine();
                st = new StringTokenizer(line," =:");
                st.nextToken();        			// ----Column Name----
                columnName= st.nextToken();
                line = br.readLine();
                columnName = columnName.toLowerCase();
                st = new StringTokenizer(line," =:");
                st.nextToken();					// ----Column Type----
                columnType = st.nextToken();
                columnType = columnType.toLowerCase();
                line = br.readLine();
                if(line!=null && line.indexOf("TABLE_NAME=:")==-1) {
                    // A line after the type that starts no new record is its size (or primary-key)
                    // line. The size value is tokenized but never stored. Only the type is kept.
                    st = new StringTokenizer(line," =:");		// ----Column Size----
                    st.nextToken();
                    line = br.readLine();
                }
                // The order of these tests matters: number(38) must come before number, and
                // timestamp before time. Otherwise they would map to double and java.sql.Time. A
                // type that matches none of them is stored lower-cased as read.
                if(columnType.startsWith("integer") || columnType.startsWith("pls_integer") || columnType.startsWith("binary_integer") || columnType.startsWith("number(38)") || columnType.startsWith("natural"))
                    columnType = "int";
                else if(columnType.startsWith("number") || columnType.startsWith("real") || columnType.startsWith("double precision"))
                    columnType = "double";
                else if(columnType.startsWith("float"))
                    columnType = "float";
                else if(columnType.startsWith("varchar") || columnType.startsWith("char") || columnType.startsWith("nvarchar") || columnType.startsWith("nchar"))
                    columnType="String";
                else if(columnType.startsWith("long"))
                    columnType="long";
                else if(columnType.startsWith("date"))
                    columnType="java.sql.Date";
                else if(columnType.startsWith("timestamp"))
                    columnType="java.sql.Timestamp";
                else if(columnType.startsWith("time"))
                    columnType="java.sql.Time";
                else if(columnType.startsWith("decimal") || columnType.startsWith("dec"))
                    columnType="Decimal";
                Hashtable tableColumns = new Hashtable();
                if(columnTypes.containsKey(tableName.toLowerCase())){
                    tableColumns = (Hashtable) columnTypes.get(tableName.toLowerCase());
                    tableColumns.put(columnName.toLowerCase(),columnType);
                }
                else{
                    tableColumns.put(columnName.toLowerCase(),columnType);
                    columnTypes.put(tableName.toLowerCase(),tableColumns);
                }
                // Skips the optional primary-key line so the next iteration starts on a table
                // line.
                if((line!=null) && (line.indexOf("PRIMARY_KEY=:")!=-1) ) {
                    line = br.readLine();
                }
            }
            isr.close();
            fis.close();
        }
        catch(Exception e) {
            ErrorReporter.report(e, errorStream);
        }
    }

    /**
     * Only affects error reports from later loadColumnTypes calls.
     */
    public void setErrorStream(PrintStream ps){
        errorStream = ps;
    }

    public static void main(String[] args)
    {

    }
}
