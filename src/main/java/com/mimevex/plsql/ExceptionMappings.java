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
	/**
	 * Public and mutable. Keys are always upper case, so a lookup must upper-case the name first.
	 */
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
			String line = "";
			// skip the two leading comment blocks
			line = breader.readLine();
			while(line.indexOf("*/")==-1) {
				line = breader.readLine();
			}
			line = breader.readLine();
			while(line.indexOf("*/")==-1) {
				line = breader.readLine();
			}
			line = breader.readLine();
			// The optional SQLException section maps names to Integer codes until the <Exception>
			// line. Without that header, this first line is not read as a mapping.
			if(line.equalsIgnoreCase("<SQLException>")){
				line = breader.readLine();
				while(!line.equalsIgnoreCase("<Exception>")){
					// Space, colon and equals each act as a delimiter, so "NO_DATA_FOUND := 100"
					// gives key NO_DATA_FOUND and value 100.
					StringTokenizer tokens = new StringTokenizer(line, " := ");
					// A value that is not an integer throws NumberFormatException, which ends
					// loading with only the entries read so far.
					mappings.put(tokens.nextToken().toUpperCase(),new Integer(tokens.nextToken()));
					line = breader.readLine();
				}
			}
			// This reads past the <Exception> line. Without the <SQLException> header, it reads
			// past the first line after the comment blocks.
			line = breader.readLine();
			StringTokenizer tokens;
			while(line != null){
				tokens = new StringTokenizer(line,  " := ");
				// Lines with fewer than two tokens are skipped. Values here are Strings, so a
				// lookup may return either Integer or String.
				if(tokens.countTokens()>1)
				{
					// Tokens after the second are ignored, so "A = B C" maps A to B. A repeated
					// name replaces the earlier value, even an Integer from the first section.
					mappings.put(tokens.nextToken().toUpperCase(), tokens.nextToken() );
				}
				line = breader.readLine();
			}
			isr.close();
			fis.close();
		}catch(Exception e){
			com.mimevex.plsql.util.ErrorReporter.report(e, PlsqlToJavaConverter.errorStream);
		}
	}
}
