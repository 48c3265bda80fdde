package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Builds the Java class source for one procedure. Declarations and members become fields and
 * cursor code, call statements become methods, and a procedure body becomes a constructor. Every
 * generate call adds its definitions to the same output generator.
 */
public class ProcedureBuilder 
{

	private java.lang.String schema;
	private java.lang.String procedureName;
	private java.lang.String owner;
	private java.lang.String language;
	private java.util.ArrayList members;
	private java.util.ArrayList statements;

	private Comment header;
	private java.lang.String returnType ;
	private java.lang.String signature ;

	private ClassSourceGenerator output = new ClassSourceGenerator(); 

	public ProcedureBuilder()
	{
		members = new ArrayList();
		statements = new ArrayList();
	}

	public void setReturnType(String type)
	{
		returnType = type;
	}
	public void setSignature(String type)
	{
		signature = type;
	}
	public void setProcedureName(String procedureName)
	{
		this.procedureName = procedureName;
	}

	public void setSchema(String schema)
	{
		this.schema = schema;
	} 

	public void setHeader(Comment header)
	{
		this.header = header;
	}

	public void setOwner(java.lang.String owner) 
	{
		this.owner = owner;
	}


	public void setLanguage( java.lang.String language) 
	{
		this.language = language;
	}

	public void setStatements(ArrayList statements)
	{
		//an empty list keeps the current statements
		if(!statements.isEmpty())
		{
			this.statements = statements;
		}
	}

	public void setMembers(ArrayList members) 
	{
		this.members = members;
	}
	public String getProcedureName() 
	{
		return procedureName;
	}
	public String toString()
	{
		StringBuffer buff = new StringBuffer();
		if(header != null)
		{
			buff.append(header.toString());
		}
		buff.append(output.toString());
		return buff.toString();
	}

	/**
	 * this method reads the serialized declarations of the procedure, converts them together with
	 * the members and statements and fills the class source generator. Without the serialized
	 * file it throws a ConvertException, which the driver's retry of a body met before its
	 * specification rests on.
	 */
	public ClassSourceGenerator generate(String packageName) throws ConvertException, Exception
	{
		Hashtable globalScope = new Hashtable();
		int memberIndex = 0;
		ArrayList classDefinitions = new ArrayList();

		// The path is relative to the working directory, with a folder and a file both named after
		// the procedure. For example, procedure P reads serialised_objects/P/P. If the file is
		// absent, a ConvertException is thrown at the end of this method.
		File parsedContent = new File("serialised_objects/"+procedureName+"/"+procedureName);

		if(parsedContent.exists())
		{
			// The routines of the body are members of this package, as when its specification
			// has just been converted.
			RoutineSignature.packagePrefix = procedureName;

			FileInputStream content = new FileInputStream(parsedContent);
			// Read errors are only printed and yield the entries read so far. An unreadable file
			// therefore still takes this path, just with fewer or no declarations.
			ArrayList declarations = readDeclarations(parsedContent);

			//the serialized declarations end at the first entry that is no declaration
			int declarationIndex = 0;
			int pfdNameStart = 0 ;
			for( ; declarationIndex < declarations.size() ; declarationIndex++)
			{

				if(declarations.get(declarationIndex) instanceof PlSqlVariable)
				{
					((PlSqlVariable)declarations.get(declarationIndex)).setGlobalScope(true);
					((PlSqlVariable)declarations.get(declarationIndex)).setAccessModifier("public static");
					// A list is unpacked and null (an exception, whose class goes to the registry's
					// results) adds nothing, so the fields stay one run for initialize().
					Object resolved = ((PlSqlVariable)declarations.get(declarationIndex)).resolve(globalScope);
					if(resolved instanceof ArrayList)
						classDefinitions.addAll((ArrayList)resolved);
					else if(resolved != null)
						classDefinitions.add(resolved);

				}
				else if(declarations.get(declarationIndex) instanceof CursorDeclaration)
				{
					((CursorDeclaration)declarations.get(declarationIndex)).setModifier("private");
					((CursorDeclaration)declarations.get(declarationIndex)).parseSql();
					// Only serialized cursors have their SQL parsed before their statements are
					// generated. Member cursors below skip parseSql.
					ArrayList cursorDeclarations = ((CursorDeclaration)declarations.get(declarationIndex)).generateStatements(globalScope);
					for(int index = 0 ; index < cursorDeclarations.size(); index++)
					{
						classDefinitions.add(cursorDeclarations.get(index));
					}

				}
				else if(declarations.get(declarationIndex) instanceof TypeDeclaration)
				{
					// Registering the type fills globalScope, and every later declaration and
					// member resolves against it. Declaration order in the file therefore matters.
					ArrayList typeDeclaredVariables = ((TypeDeclaration)declarations.get(declarationIndex)).registerType(globalScope);
					for(int index = 0 ; index < typeDeclaredVariables.size(); index++)
					{
						classDefinitions.add(typeDeclaredVariables.get(index));
					}

				}
				else
				{
					break;
				}


			}
			//procedure names follow the declarations
			pfdNameStart = declarationIndex;
			// Members resolve against the scope filled by the serialized declarations, so this
			// loop must follow the one above.
			for( ; memberIndex < members.size() ; memberIndex++)
			{

				if(members.get(memberIndex) instanceof PlSqlVariable)
				{

					// Resolve may return null, which adds nothing, a list of variables, or a
					// single variable. Any other result is dropped.
					Object plVariable = ((PlSqlVariable)members.get(memberIndex)).resolve(globalScope);
					if(plVariable != null)
					{
						if(plVariable instanceof ArrayList)
						{
							ArrayList results = (ArrayList)plVariable;
							for(int index = 0 ; index < results.size(); index++)
							{
								PlSqlVariable variable  = (PlSqlVariable)results.get(index);
								variable.setAccessModifier("private");
								classDefinitions.add(variable);
							}

						}
						else if(plVariable instanceof PlSqlVariable)
						{
							PlSqlVariable variable = (PlSqlVariable)plVariable;
							variable.setAccessModifier("private");
							classDefinitions.add(variable);
						}


					}
				}
				//cursor definitions in the declaration section
				if(members.get(memberIndex) instanceof CursorDeclaration)
				{
					((CursorDeclaration)members.get(memberIndex)).setModifier("private");
					ArrayList cursorDeclarations = ((CursorDeclaration)members.get(memberIndex)).generateStatements(globalScope);
					for(int index = 0 ; index < cursorDeclarations.size(); index++)
					{
						classDefinitions.add(cursorDeclarations.get(index));
					}

				}
				if(members.get(memberIndex) instanceof TypeDeclaration)
				{
					// Type declarations among the members only register in the scope and add no
					// class definitions.
					((TypeDeclaration)members.get(memberIndex)).registerType(globalScope);
				}
			}

			//create the local scope of the procedure from the package variables.
			Hashtable localScope = new Hashtable(globalScope);
			// The procedure's own entry holds a scope copied before that entry is added, so its
			// symbols do not contain the procedure itself.
			ParseState newState = new ParseState();
			newState.symbols = localScope;
			globalScope.put(procedureName,newState);

			// Unlike the procedure's own symbols, this copy includes the procedure's entry.
			// Statements start from it, and a fresh copy per statement keeps names one statement
			// adds out of the next.
			Hashtable inScope = new Hashtable(globalScope);
			// Every routine of the body is a method of this class, which the others call directly.
			for(int index = 0 ; index < statements.size() ; index++)
			{
				if(statements.get(index) instanceof RoutineDefinition)
					inScope.put(((RoutineDefinition)statements.get(index)).getRoutineName()+"mimevexProcedure","ProcedureOrFunctionName");
			}
			for(int index = 0 ; index < statements.size() ; index++)
			{
				//each statement gets its own copy of the scope
				localScope = new Hashtable(inScope);

				if(statements.get(index) instanceof RoutineDefinition)
				{
					GeneratedStatement callstatement = ((RoutineDefinition)statements.get(index)).build(localScope);
					// A forward declaration adds nothing; its routine is defined further on.
					if(callstatement.getBody() == null)
						continue;

					boolean match = false;
					// Only entries after the last declaration are compared, since that is where
					// the PFD_NAME values sit in the file.
					for(int i = pfdNameStart ; i < declarations.size() ; i++)
					{
						if(declarations.get(i) instanceof String)
						{
							if(((String)declarations.get(i)).equals(callstatement.getMethodName()))
							{
								ArrayList modifiers = new ArrayList();
								modifiers.add("public");
								match = true;
								callstatement.setModifiers(modifiers);
							}
						}
					}
					if(!match)
					{
						ArrayList modifiers= new ArrayList();
						modifiers.add("public");
						callstatement.setModifiers(modifiers);
					}
					classDefinitions.add(callstatement);
				}
				else if(statements.get(index) instanceof ProcedureBody)
				{

					// The body becomes a constructor guarded by a private static int counter that
					// starts at 0. As a result the body runs only in the first instance created.
					classDefinitions.add(buildConstructor((ProcedureBody)statements.get(index),localScope));
					PlSqlVariable variable = new PlSqlVariable();
					variable.setDataType("int");
					variable.setVariableName("mimevexCount");
					variable.setEqual("=");
					ArrayList expression = new ArrayList();
					expression.add("0");

					variable.setExpression(expression);
					variable.setTerminator(";");
					variable.setAccessModifier("private static");
					classDefinitions.add(variable);

				}

			}
			// An empty list is never handed to the generator.
			if(!classDefinitions.isEmpty())
			{
				output.addStatements(classDefinitions);
			}

			output.setClassName(procedureName);
			output.setPackageName(packageName);
			return output;
		}

		// Without the serialized specification the body cannot be converted; the driver retries it
		// after the other files, when the specification has been converted.
		throw new ConvertException("The package specification of "+procedureName+" has to be converted before its body");
	}

	/**
	 * returns a constructor block that runs the procedure body only once
	 */
	public Object buildConstructor(ProcedureBody procBody, Hashtable localScope)throws ConvertException, Exception
	{
		StringBuffer buff = new StringBuffer();
		buff.append("\t");
		// The constructor name is the lowercased procedure name. For example, GetData gives
		// "public getdata()".
		buff.append("public " + this.procedureName.toLowerCase() + "() throws SQLException,Exception\n");
		buff.append("\t{\n");
		buff.append("if(mimevexCount==0)\n{\n");
		// The body is converted before the counter increment is written. The generated increment
		// still precedes the body, so a body that fails at run time is never run again by later
		// instances.
		ProcedureBody body = procBody.execute(localScope);
		buff.append("mimevexCount++;\n");
		// The body runs on a connection of its own, as the methods do.
		buff.append("Connection mimevex_conn = SwisSqlConnection.getInstance().getConnection();\ntry\n{\n");
		buff.append(body.toString());
		buff.append("}\nfinally\n{\nSwisSqlConnection.getInstance().closeConnection(mimevex_conn);\n}\n");
		buff.append("}\n");
		buff.append("}");
		// The buffer itself is returned, not a String. Its toString gives the constructor text.
		return buff;
		
	}

	/**
	 * Each line is a key and value split by StringTokenizer on ':' characters. "PFD_NAME::p1"
	 * gives key PFD_NAME and value p1, but a value containing ':' is cut at the first colon.
	 */
	public ArrayList readDeclarations(File parsedContent)
	{
		ArrayList declarations = new ArrayList();
		try
		{
			FileInputStream content = new FileInputStream(parsedContent);
			InputStreamReader fileInput = new InputStreamReader(content);
			BufferedReader reader = new BufferedReader(fileInput);
			String line = reader.readLine();
			while(line != null)
			{
				StringTokenizer tokens = new StringTokenizer(line,"::");
				// A blank line leaves the key empty, so it matches nothing and is skipped.
				String key = "";
				String value = null;
				if(tokens.hasMoreTokens())
				{
					key = tokens.nextToken();
					key = key.trim();
					if(tokens.hasMoreTokens())
					{
						value = tokens.nextToken();
						value = value.trim();
					}
				}
				// Keys are compared ignoring case. A BEGIN marker hands the reader to the
				// declaration, which reads its own lines, and this loop resumes after them.
				if(key.equalsIgnoreCase("BEGIN_VARIABLE_DECLARATION"))
				{
					PlSqlVariable var = new PlSqlVariable();
					var.read(reader);
					declarations.add(var);
				}
				else if(key.equalsIgnoreCase("BEGIN_TYPESTRUCTURE_DECLARATION"))
				{
					TypeDeclaration typeDec = new TypeDeclaration();
					typeDec.readFrom(reader); 
					declarations.add(typeDec);
				}

				else if(key.equalsIgnoreCase("BEGIN_CURSOR_DECLARATION"))
				{
					CursorDeclaration cursorDec = new CursorDeclaration();
					cursorDec.readDeclaration(reader);
					declarations.add(cursorDec);
				}
				else if(key.equalsIgnoreCase("PFD_NAME"))
				{
					// A PFD_NAME line without a value adds null.
					declarations.add(value);
				}

				line = reader.readLine();
			}
		}
		catch(FileNotFoundException fe)
		{
			fe.printStackTrace();
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return declarations;
	}

}
