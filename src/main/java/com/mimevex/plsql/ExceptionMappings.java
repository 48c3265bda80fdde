package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
This class is used to get mappings for exception blocks.
**/
public class ExceptionMappings
{
	public static Hashtable mappings = new Hashtable();
	/**
	 * Loaded once when the class initialises; any exception is reported and leaves the map partly
	 * filled.
	 */
	static
	{
		try {
			FileInputStream fis = new FileInputStream
			("conf/internal_conf/ExceptionFile.conf");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader breader = new BufferedReader(isr);
			String tmp = "";
			// skip the two leading comment blocks
			tmp = breader.readLine();
			while(tmp.indexOf("*/")==-1) {
				tmp = breader.readLine();
			}
			tmp = breader.readLine();
			while(tmp.indexOf("*/")==-1) {
				tmp = breader.readLine();
			}
			tmp = breader.readLine();
			// The optional SQLException section maps names to Integer codes until the <Exception>
			// line. Without that header, this first line is not read as a mapping.
			if(tmp.equalsIgnoreCase("<SQLException>")){
				tmp = breader.readLine();
				while(!tmp.equalsIgnoreCase("<Exception>")){
					// Space, colon and equals each act as a delimiter, so "NO_DATA_FOUND := 100"
					// gives key NO_DATA_FOUND and value 100.
					StringTokenizer sk = new StringTokenizer(tmp, " := ");
					mappings.put(sk.nextToken().toUpperCase(),new Integer(sk.nextToken()));
					tmp = breader.readLine();
				}
			}
			tmp = breader.readLine();
			StringTokenizer sk;
			while(tmp != null){
				sk = new StringTokenizer(tmp,  " := ");
				// Lines with fewer than two tokens are skipped. Values here are Strings, so a
				// lookup may return either Integer or String.
				if(sk.countTokens()>1)
				{
					mappings.put(sk.nextToken().toUpperCase(), sk.nextToken() );
				}
				tmp = breader.readLine();
			}
			isr.close();
			fis.close();
		}catch(Exception e){
			com.mimevex.plsql.util.ErrorReporter.report(e, PlsqlToJavaConverter.errorStream);
		}
	}
}
