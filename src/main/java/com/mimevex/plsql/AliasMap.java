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
	/**
	 * Keys are lowercased source names, so lookups must lowercase too; the value is the mapped
	 * token, or an empty string when the line has none.
	 */
	public static Hashtable functionMappings = new Hashtable();
	public static Properties returnTypes = new Properties();
	
	static
	{
		try{
			FileInputStream mappingStream = new FileInputStream("conf/internal_conf/plsql_java_function_mapping.conf");
			FileInputStream returnTypeStream = new FileInputStream("conf/internal_conf/Runtimefunction_returnType_mapping.conf");
			returnTypes.load(returnTypeStream);
			
			InputStreamReader streamReader = new InputStreamReader(mappingStream);
			BufferedReader reader = new BufferedReader(streamReader);
			// skip the two leading comment blocks
			String line = reader.readLine();
			while(line.indexOf("*/")==-1) {
				line = reader.readLine();
			}
			line = reader.readLine();
			while(line.indexOf("*/")==-1) {
				line = reader.readLine();
			}
			String original = "";
			line = reader.readLine();
			while(line != null && line.trim().length()!=0){				
				StringTokenizer tokens = new StringTokenizer(line);
				original = tokens.nextToken();
				String mapped = new String();
				// countTokens counts only what remains after the first token: "nvl foo" leaves 1
				// and maps nvl to foo, while "nvl" alone or "a b c" maps to an empty string.
				if(tokens.countTokens()==1) {
					mapped = tokens.nextToken();
				}
				functionMappings.put(original.toLowerCase(),mapped);
				line = reader.readLine();
			}
			streamReader.close();
			mappingStream.close();
		}catch(Exception e){
			com.mimevex.plsql.util.ErrorReporter.report(e, PlsqlToJavaConverter.errorStream);
		}
	}	
	public static void main(String[] args)
	{
	}	
}
