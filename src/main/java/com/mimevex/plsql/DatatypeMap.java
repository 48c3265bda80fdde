/*
 * Builds a static table from Oracle datatype names to Java datatype names, once at class
 * initialisation, by reading conf/OracleToJavaDatatype.conf line by line. Keys are lowercased, so
 * lookups must use lowercase names. A read error is reported through ErrorReporter and leaves only
 * the entries read before it.
 */
package com.mimevex.plsql;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DatatypeMap
{
  public static Hashtable datatypeMap = new Hashtable();
  
  static
  {
    try
    {
      String confFile = "conf/OracleToJavaDatatype.conf";
      FileInputStream in = new FileInputStream(confFile);
      InputStreamReader streamReader = new  InputStreamReader(in);
      BufferedReader reader = new BufferedReader( streamReader );
      String line = reader.readLine();
      
      while( line != null )
      {
        int startindex;
        // Blank lines, including lines with only whitespace, are skipped.
        if( line.trim().equals("") )
        {
          line = reader.readLine();
          continue;
        }
        
        if( (startindex = line.trim().indexOf("/*")) != -1 )
        {
          // skip the comment block up to the line that closes it
          while( line != null && line.indexOf("*/") == -1 )
            line = reader.readLine();
          if( line != null )
            line = reader.readLine();
        }
          
        else
        {
          StringTokenizer st = new StringTokenizer( line,"=" );
          // An entry is made only when the line splits into exactly two non-empty parts around =.
          // For example, NUMBER = double gives number mapped to double.
          if( st.countTokens() == 2 )
          {
            String oracleDatatype   = st.nextToken().trim();
            String javaDatatype = st.nextToken().trim();
            // A later line with the same lowercased key replaces the earlier mapping.
            datatypeMap.put(oracleDatatype.toLowerCase(),javaDatatype);
          } 
          line = reader.readLine();
        }
      } // while ends
      reader.close();
      streamReader.close();
      in.close();
    
    }
    
    catch( FileNotFoundException e )
    {
      com.mimevex.plsql.util.ErrorReporter.report( e,com.mimevex.PlsqlToJavaConverter.errorStream );
    }

    catch( IOException e )
    {
      com.mimevex.plsql.util.ErrorReporter.report( e,com.mimevex.PlsqlToJavaConverter.errorStream );
    }
    
  }
}
