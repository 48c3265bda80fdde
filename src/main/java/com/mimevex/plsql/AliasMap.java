package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
This class keeps the map of aliases and values, where aliases are 
	values in the source plsql, and values are those in equivalent java code
**/
public class AliasMap
{
	public static Hashtable functionMappings = new Hashtable();
	public static Properties returnTypes = new Properties();
	
	/**
	 * Loaded once when the class initialises, from paths relative to the working directory; an
	 * exception is reported and leaves the maps only partly filled.
	 */
	static
	{
		try{
			FileInputStream fis = new FileInputStream("conf/internal_conf/plsql_java_function_mapping.conf");
			FileInputStream fis1 = new FileInputStream("conf/internal_conf/Runtimefunction_returnType_mapping.conf");
			returnTypes.load(fis1);
			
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
			String original = "";
			tmp = breader.readLine();
			// Mappings are read up to the first blank line or end of file.
			while(tmp != null && tmp.trim().length()!=0){				
				StringTokenizer sk = new StringTokenizer(tmp);
				original = sk.nextToken();
				String mapped = new String();
				// Only a line with exactly two tokens gets a mapped value; a one-word line maps to
				// an empty string. Keys are lower-cased.
				if(sk.countTokens()==1) {
					mapped = sk.nextToken();
				}
				functionMappings.put(original.toLowerCase(),mapped);
				tmp = breader.readLine();
			}
			isr.close();
			fis.close();
		}catch(Exception e){
			com.mimevex.plsql.util.ErrorReporter.report(e, PlsqlToJavaConverter.errorStream);
		}
	}	
	public static void main(String[] args)
	{
	}	
}
