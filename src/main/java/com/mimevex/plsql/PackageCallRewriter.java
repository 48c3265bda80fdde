/*
 * Rewrites a call into a utl_file or utl_tcp package as Java source appended to a caller-supplied
 * buffer. init stores the method name, argument list, output buffer and a table from variable
 * names to types, and must run before translate. translate picks a mapping from the current
 * package name and the method name, and has the argument text produced by the
 * FunctionCallTranslator given at construction.
 */
package com.mimevex.plsql;

import com.mimevex.plsql.util.UniqueNames;

import java.util.ArrayList;
import java.util.Hashtable;

public class PackageCallRewriter
{
	FunctionCallTranslator translator = null;
	String packageName = null;
	String methodName = null;
	ArrayList args = null;
	StringBuffer out = null;
	Hashtable types = null;

	public PackageCallRewriter(FunctionCallTranslator translator)
	{
		this.translator = translator;
	}

	public void init(String packageName, String methodName, ArrayList args,
			StringBuffer out, Hashtable types)
	{
		this.packageName = packageName;
		this.methodName = methodName;
		this.args = args;
		this.out = out;
		this.types = types;
	}

	public void translate(String currentPackage)
	{
		// begin the special case mappings
		if (currentPackage.startsWith("utl_file"))
		{

			// get_line variants become an assignment whose left side is the arguments of the list
			// at index 2, giving text of the form buf=utl_file.get_line(...).
			if (methodName.equalsIgnoreCase("get_line")
					|| methodName.equalsIgnoreCase("get_line_nchar"))
			{
				this.translator.appendArguments((ArrayList) args.get(2));
				out.append("=");
				out.append("utl_file.get_line(");
				this.translator.appendArguments(args);
				out.append(")");

			}
			else if (methodName.equalsIgnoreCase("fgetattr"))
			{
				// Entries at indices 4, 6 and 8 are lists whose first element names the variable
				// receiving element 0, 1 and 2 of the returned array.
				String arg1 = ((ArrayList) args.get(4)).get(0).toString();
				String arg2 = ((ArrayList) args.get(6)).get(0).toString();
				String arg3 = ((ArrayList) args.get(8)).get(0).toString();
				out.append("Object[]");
				String variableName = "returns"
						+ UniqueNames.nextSuffix("returns");

				out.append(variableName+" = "+"utl_file.fgetattr(");
				this.translator.appendArguments(args);
				out.append(");\n");
				out.append("\t\t"+arg1+"=");
				// Element 0 is turned into a boolean through its string form.
				out.append("Boolean.valueOf("
						+ variableName + "[0].toString()).booleanValue();\n");
				out.append("\t\t"+arg2+"=");
				// The target's type is looked up by name in the types table; its text selects the
				// parse call, so a variable recorded as long gets
				// Long.parseLong(returns<suffix>[1].toString()).
				ParseState arg2DataTypeState = (ParseState)types.get(arg2);
				if(arg2DataTypeState.text.equalsIgnoreCase("int"))
					out.append("Integer.parseInt("
							+ variableName + "[1].toString());\n");
				else if(arg2DataTypeState.text.equalsIgnoreCase("double"))
					out.append("Double.parseDouble("
							+ variableName + "[1].toString());\n");
				else if(arg2DataTypeState.text.equalsIgnoreCase("long"))
					out.append("Long.parseLong("
							+ variableName + "[1].toString());\n");
				
				out.append("\t\t"+arg3+"=");
				ParseState arg3DataTypeState = (ParseState)types.get(arg3);
				if(arg3DataTypeState.text.equalsIgnoreCase("int"))
					out.append("Integer.parseInt("
						+ variableName + "[2].toString());\n");
				else if(arg3DataTypeState.text.equalsIgnoreCase("double"))
					out.append("Double.parseDouble("
							+ variableName + "[2].toString());\n");
				else if(arg3DataTypeState.text.equalsIgnoreCase("long"))
					out.append("Long.parseLong("
							+ variableName + "[2].toString());\n");
				
			}
			else
			{
				out.append("utl_file.");
				out.append(this.methodName + "(");
				// A null argument list still yields empty parentheses.
				if (args != null)
				{
					this.translator.appendArguments(args);
				}

				out.append(")");
			}
		}
		else if (currentPackage.equals("utl_tcp"))
		{
			out.append("utl_tcp.");
			out.append(this.methodName + "(");
			if (args != null)
			{
				this.translator.appendArguments(args);
			}

			out.append(")");
		}
	}
}
