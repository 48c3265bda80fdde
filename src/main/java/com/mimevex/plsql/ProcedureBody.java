package com.mimevex.plsql;

import com.mimevex.codegen.GeneratedStatement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An Object representation of a Procedure Body.
 */
public class ProcedureBody
{

	/** The code for the procedure body. */
	private ArrayList output = new ArrayList();

	private ArrayList children = new ArrayList();

	/** Used to store the statement name */
	private String statementName;

	/** Used to store the void for the Method */
	private String voidType;


	/** Used to store the CodeBlock */
	private CodeBlock query;

	/** Name registered in the symbol table while this body is resolved */
    private String cursorName;
    
	/** Open Brace */
	private String openBrace;

	/** Closing Brace */
	private String closeBrace;
	
	/**
	 * When set, no close() calls are generated for local cursors and the
	 * statement converter is marked finished.
	 */
	private boolean cleanupSkipped = false;
	
	/** The exception handlers of this Procedure Body */
	private ArrayList exceptionHandlers;
	
	/** Comment before this Procedure Body */
	private Comment prefix;

    private String exceptionConstant;

	private boolean noCursorClose = false;

	private String exceptionConstantName;
    
	/** The return type form the Method 	 */
	private String returnType;

	private ClassDeclaration routineClass;
	
	public static ArrayList allMethodDeclarations = new ArrayList();
	
	public String getReturnType()
	{
		return returnType;
	}
	public void setPrefix( Comment c)
	{
		prefix = c;
	}

	public void markNoCursorClose()
	{
		noCursorClose = true;
	}
	public void markCleanupSkipped()
	{
		cleanupSkipped = true;
	}
    
	public void setQuery(CodeBlock query) {
		this.query = query;
	}

	public void setCursorName(String name) {
		this.cursorName = name;
	}

	/**
	 *
	 * @param contextInfo The symbol table to resolve against.
	 * @return The resolved ProcedureBody
	 * @throws ConvertException If one of the contained objects cannot be resolved.
	 */
	public ProcedureBody execute(Hashtable contextInfo) throws ConvertException, Exception
	{
		// Not a copy: entries put here are visible to the caller, which is why resultVar and
		// cursorName are removed before returning.
		Hashtable symbolTable = contextInfo; 
		// The names known before this body, and the variables it declares, whose own cursors are
		// closed at its end.
		Hashtable outerNames=new Hashtable(contextInfo);
		ArrayList ownNames = new ArrayList();
		
		openBrace = "{";
		closeBrace = "}";
		ArrayList tmpArrayChild = new ArrayList();
		// With a query, resultVar and cursorName are registered before the children are processed;
		// without one, only after, so only the statement converters see them.
		if(query != null)
		{
			setQuery(query.resolve(symbolTable));
			if(resultVar!= null)
			{
				// The entry holds a shallow copy of the symbol table as it stands at this moment.
				Hashtable ht = new Hashtable(symbolTable);
			    ParseState state=new ParseState();
			    state.symbols = ht;
				symbolTable.put(resultVar,state);	
			}
			if(cursorName!=null)
			{
				Hashtable ht = new Hashtable(symbolTable);
			    ParseState state=new ParseState();
			    state.symbols = ht;
				symbolTable.put(cursorName,state);	
			}
		}
		for(int i=0;i<children.size();i++)
		{
			if( children.get(i) instanceof PlSqlVariable)
			{
				Object resolved = ((PlSqlVariable)children.get(i) ).resolve( contextInfo );
				ownNames.add( ((PlSqlVariable)children.get(i) ).getVariableName() );
				if(resolved!=null)
				{
					// A list result is flattened one level into output.
					if(resolved instanceof ArrayList)
					{
						for(int j=0;j<((ArrayList)resolved).size();j++)
						{
							output.add(((ArrayList)resolved).get(j));
						}
					}
					else
					{
						output.add(resolved);
					}
				}
			}
			else if(children.get(i) instanceof CursorDeclaration)
			{
				ArrayList temp = ((CursorDeclaration)children.get(i)).generateStatements( contextInfo );
				for(int j=0;j<temp.size();j++)
				output.add(temp.get(j));
			}
			else if(children.get(i) instanceof TypeDeclaration)
			{
				ArrayList tempTypes = ((TypeDeclaration)children.get(i)).registerType(contextInfo);
				if(tempTypes.size()>0){
					for(int k=0;k<tempTypes.size();k++){
						output.add(tempTypes.get(k));
					}
				}
			}
			else if(children.get(i) instanceof TriggerSetting)
			{
				TriggerSetting trigger = (TriggerSetting)children.get(i);
				trigger.register( contextInfo );
				String s = trigger.getDescription();
				if ( s != null )
				{
					returnType = s;	
				}
			}
			else if(children.get(i) instanceof RoutineDefinition)
			{
				
				routineClass = new ClassDeclaration();
				ArrayList list = new ArrayList();
				// The current "MethodDeclaration" entry and instance are saved because building
				// the call may replace them. Both must exist: Hashtable rejects null values, so
				// restoring a missing entry throws.
				GeneratedStatement method = (GeneratedStatement)symbolTable.get("MethodDeclaration");
				RoutineSignature routine = (RoutineSignature)RoutineSignature.instances.get("current_instance");
				
				//mark the routine as nested in this one.
				((RoutineDefinition)children.get(i)).setNested( true );
				
					GeneratedStatement built = ((RoutineDefinition)children.get(i) ).build( symbolTable );
					routineClass.setName( built.getMethodName());
					// Static and shared by every ProcedureBody; it only grows here.
					allMethodDeclarations.add( built.getMethodName());
					list.add( built);
					routineClass.setMembers( list);
					output.add(routineClass);
				
				symbolTable.put("MethodDeclaration", method);
				RoutineSignature.instances.put("current_instance", routine);
			}
		}
		if(query == null)
		{
			if(resultVar!= null)
			{
				Hashtable ht = new Hashtable(symbolTable);
			    ParseState state=new ParseState();
			    state.symbols = ht;
				symbolTable.put(resultVar,state);	
			}
			if(cursorName!=null)
			{
				Hashtable ht = new Hashtable(symbolTable);
			    ParseState state=new ParseState();
			    state.symbols = ht;
				symbolTable.put(cursorName,state);	
			}
		}
		StatementConverter2 converted = null;

		// Only the result of the last converter that succeeds is kept; one that throws is logged
		// and skipped.
		for(int i=0;i<children.size();i++)
		{
			if( children.get(i) instanceof StatementConverter2)
			{
				try
				{
					// Marking finished must happen before convert to have any effect on it.
					if ( cleanupSkipped )
					{
						((StatementConverter2)children.get(i) ).markFinished();
					}
					
						((StatementConverter2)children.get(i)).setSchema(cursorName);
						converted =((StatementConverter2)children.get(i) ).convert( symbolTable );
					

				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}
		ArrayList finalArray = new ArrayList();
		if ( converted != null )
		{
			finalArray = converted.getItems();
		}

	    // Close calls are appended after the converted items, or put before a closing RETURN or
	    // RAISE, after which Java takes no statement. "Cursor" entries of a cursor this body declares
	    // (not a nested block or routine) close mimevex_X once opened and stmt_X, and "ResultSet"
	    // entries of a variable it declares close only stmt_X. Hashtable order is
	    // unspecified, so the order of these calls is not stable.
	    if ( !noCursorClose )
		{
			int at = finalArray.size();
			if ( at > 0 && ( finalArray.get( at-1 ) instanceof ReturnStatement || finalArray.get( at-1 ) instanceof ThrowStatement ) )
				at--;
			Enumeration keys = symbolTable.keys();

			while (keys.hasMoreElements()) 
			{
			    Object varName = keys.nextElement();
			    if(!outerNames.containsKey(varName) && !cleanupSkipped)
			    {
			    	if( symbolTable.get( varName ) instanceof ParseState)
			    	{
			    		ParseState var = (ParseState)symbolTable.get( varName );
				    	String text = var.text;
			    		if( text!= null && text.equals("Cursor"))
				    	{
	 	 		    		Object result = var.value;
	 		    		
	 	 		    		if ( children.contains( result ) )
	 	 		    		{
	 		    				PlSqlVariable closeCursor = new PlSqlVariable();
			    					closeCursor.setVariableName("if(mimevex_"+varName+"!=null) mimevex_"+varName+".close()");
	
		    						closeCursor.setTerminator( ";" );
	
		    						finalArray.add( at++, closeCursor );
		    						PlSqlVariable closeStatement = new PlSqlVariable();
		    						closeStatement.setVariableName("stmt_"+varName+".close()");
	
	   								closeStatement.setTerminator( ";" );
	   								finalArray.add( at++, closeStatement );
	 	 		    	 		}
				    	}
	 	 		    	if( text!= null && text.equals("ResultSet") && ownNames.contains( varName ))
		   				{
		 		    		PlSqlVariable close = new PlSqlVariable();
		    						close.setVariableName("stmt_"+varName+".close()");

	  								close.setTerminator( ";" );
	  								finalArray.add( at++, close );
		   				}
	   		    	}
	 		    }
			}//end while
		}
    
    if ( converted != null )
    {
    	converted.setItems( finalArray );
    	tmpArrayChild.add( converted );
    }

    // Children is replaced by the converted statement alone, or emptied. Declaration children are
    // gone after one call, and output keeps whatever earlier calls added.
    setChildren( tmpArrayChild );
    
    
    if ( exceptionConstant != null ) 
	{
		// exceptionHandlers must be set whenever an exception constant is.
		for ( int p=0;p<exceptionHandlers.size();p++)
    	{
    		ConditionBlock cb = ((ConditionBlock)exceptionHandlers.get(p) ).resolve( contextInfo );
    		try
    		{
	    		// Handler keys are matched case-insensitively against the field names of this
	    		// class. ExceptionMappings is consulted only after the last field fails to match.
	    		// A class without fields matches nothing.
	    		Class constants = Class.forName("com.mimevex.plsql.runtime.MimevexExceptionConstants");
	    		Field[] fields = constants.getDeclaredFields();
	    		String s = cb.getKey().toUpperCase();
	    		for(int i=0;i<fields.length;i++)
	    		{
	    			if(s.equalsIgnoreCase(fields[i].getName()))
	    			{
	     				exceptionConstantName = "MimevexExceptionConstants."+s;
	     				cb.setType( exceptionConstantName );
	    				break;
	    			}
	    			if(i == fields.length-1)
	    			{
	    				//check the ExceptionMappings
	    				if(ExceptionMappings.mappings.containsKey( s.toUpperCase() ))
	    				{
	    					exceptionConstantName = s;
	     					PlSqlVariable constant = cb.getStatement();
	     					cb.setType( exceptionConstantName );
	     					if ( constant != null )
	     					{
	     						output.add( constant );
	     					}
	    				}
	    			}
	    		}
    		}
    		catch ( Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
	}
    
	if(resultVar!=null)
	{			
		symbolTable.remove(resultVar);
	}
	if(cursorName!=null)
	{			
		symbolTable.remove(cursorName);
	}
    return this;
    }

	private String resultVar;

	public void setResultVar(String var) {
		this.resultVar = var;
	}

	public void setStatementName(String name)
	{
		this.statementName = name;
	}
	public void setVoidType( String name )
	{
		this.voidType = name;
	}

	public static int stateCounter=0;
	
	/**
	 * Output order is prefix, query, output, then children inside an optional try block that
	 * buildHandlers closes.
	 */
	public String toString()
	{
		StringBuffer retVal = new StringBuffer();



		if ( stateCounter == 0 )
		{
			stateCounter++;
		}
			
		if ( prefix != null )
		{
			retVal.append( prefix.toString() );
		}
		if(query != null)
		{
			retVal.append(query.toString());
		}


		for(int i=0;i<output.size();i++)
		{
			if(output.get(i) instanceof ArrayList)

			{
				ArrayList temp = (ArrayList)output.get(i);
				appendList(temp,retVal);
			}
			else
				retVal.append(output.get(i).toString());
		}
		
		

		if ( exceptionConstant != null)
		{
			retVal.append("\n");
			retVal.append("try{\n");
		}

		for(int i=0;i<children.size();i++)
		{
			if(children.get(i) instanceof ArrayList)
			{
				ArrayList temp = (ArrayList)children.get(i);
				appendList(temp,retVal);
			}
			else
				retVal.append(children.get(i).toString());
		}
		 
		
		if(exceptionConstant != null)
		{
			retVal.append(buildHandlers());
			
		}

		
		return retVal.toString();
	}

	/**
	 * Takes an ArrayList and appends each item to the supplied StringBuffer object.
	 * If any of these items is an ArrayList, it recursively calls itself to append the
	 * items from that list.
	 * @param inputList The ArrayList containing the items to be appended.
	 * @param buff The StringBffer to append the items to.
	 */
	public void appendList(ArrayList inputList, StringBuffer buff){
		// A nested list is preceded by a newline, and every list ends with one.
		for(int i=0;i<inputList.size();i++){
			if(inputList.get(i) instanceof ArrayList){
				buff.append("\n");
				appendList((ArrayList) inputList.get(i), buff);
			}else{
				buff.append(inputList.get(i).toString());
			}
		}
		buff.append("\n");
	}
	/**
	 * Builds the handler block for the exception block.
	 * @return The catch blocks that close the try block.
	 */
	public String buildHandlers(){
		//This stores the handler blocks related to named exception classes.
		StringBuffer tmpBuff = new StringBuffer();
		
		StringBuffer specialBuffer=new StringBuffer();
		StringBuffer unmappedHandlers=new StringBuffer();
		
		// This closes the try block opened in toString.
		tmpBuff.append("}\n");
		int catchAll=0;
		for(int i=0;i<exceptionHandlers.size();i++){
			
			
			ConditionBlock cb=((ConditionBlock)exceptionHandlers.get(i));
			
			// The OTHERS handler is emitted after the loop.
			if(cb.getKey().equalsIgnoreCase("others")) continue;
			
			
			/*
			 * Catching User Defined Exceptions of Form UserException e
			 */
			if ( cb.isFailed())
			{
				tmpBuff.append("catch("+cb.getKey()+" mimevex_"+cb.getKey()+"){\n");
				((ConditionBlock)exceptionHandlers.get(i)).setErrorName("mimevex_"+cb.getKey());
				tmpBuff.append(exceptionHandlers.get(i).toString());
				tmpBuff.append("}\n");
			}
			/**
			 * Catching Oracle and PLS Exceptions in one Catch block
			 */
			else
			{
				if(ExceptionMappings.mappings.containsKey(cb.getKey().toUpperCase()))
				{
					if(ExceptionMappings.mappings.get(cb.getKey().toUpperCase()) instanceof Integer)
					{
						
						// catchAll never exceeds 1: at most one SQLException catch is opened.
						if(catchAll==0){
							
							specialBuffer.append("catch(SQLException se){\n");
							catchAll++;
							
						}
						// Later codes continue the chain, so at most one handler runs.
						else
							specialBuffer.append("else ");
						
						specialBuffer.append("if(se.getErrorCode() == "+ cb.getType() + ")\n");
						specialBuffer.append("{\n");
						specialBuffer.append("//System.out.println(se.getMessage());\n");
						((ConditionBlock)exceptionHandlers.get(i)).setErrorName("se");
						
						// A handled exception is not propagated: execution goes on after the block.
						specialBuffer.append(exceptionHandlers.get(i).toString());
						specialBuffer.append("}\n");
					}
					else if(ExceptionMappings.mappings.get(cb.getKey().toUpperCase()) instanceof String)
					{
						tmpBuff.append("catch("+ExceptionMappings.mappings.get(cb.getKey().toUpperCase())+" mimevex_"+ExceptionMappings.mappings.get(cb.getKey().toUpperCase())+"){\n");
						((ConditionBlock)exceptionHandlers.get(i)).setErrorName("mimevex_"+ExceptionMappings.mappings.get(cb.getKey().toUpperCase()));
						tmpBuff.append(exceptionHandlers.get(i).toString());
						tmpBuff.append("}\n");
					}
				
				}
				else{
					
					if(catchAll<=0)
						unmappedHandlers.append("catch(SQLException mimevex_"+cb.getKey()+"){\n");
					((ConditionBlock)exceptionHandlers.get(i)).setErrorName("mimevex_"+cb.getKey());
					unmappedHandlers.append(exceptionHandlers.get(i).toString());
				}
			}
		}
		// Close the SQLException catch block unless the OTHERS handler follows.
		if(catchAll==1)
		{
		
			specialBuffer.append(unmappedHandlers);
			// When OTHERS follows, the SQLException catch stays open so OTHERS can become its else
			// branch. Without OTHERS, an error no handler names goes on to the caller.
			if(!(((ConditionBlock)exceptionHandlers.get(exceptionHandlers.size()-1)).getKey().equalsIgnoreCase("others")))
				specialBuffer.append(unmappedHandlers.length() == 0 ? "else throw se;\n}\n" : "}\n");
			else
				specialBuffer.append("\n");
			
		}
		
		/**
		 * Put the named exception handlers before the SQLException handlers.
		 */
		if(tmpBuff.equals("") || specialBuffer.equals("")){
			if(!tmpBuff.equals(""))
				specialBuffer.append(tmpBuff);
		}else{
			tmpBuff.append(specialBuffer);
			specialBuffer = tmpBuff;
		}
		// index of the last handler
		int i=exceptionHandlers.size()-1;
		
		if(((ConditionBlock)exceptionHandlers.get(exceptionHandlers.size()-1)).getKey().equalsIgnoreCase("others"))
		{
		// OTHERS becomes an else branch only if an if-chain is open; the extra brace then closes
		// the catch. Otherwise it gets its own catch.
		if(exceptionHandlers.size()!=1 && catchAll !=0)
			specialBuffer.append("else {\n");
		else
			specialBuffer.append("catch(SQLException se){\n");
		((ConditionBlock)exceptionHandlers.get(i)).setErrorName("se");
		specialBuffer.append(exceptionHandlers.get(i).toString());
		specialBuffer.append("}\n");
		if(exceptionHandlers.size()>1 && catchAll!=0)
			specialBuffer.append("}\n");
		}
		else
		{
		// Without OTHERS, any other exception is rethrown unchanged.
		specialBuffer.append("catch(Exception e){\n" +
									"\t\tthrow e;\n}\n");
		}
		return specialBuffer.toString();
	}

	public void setChildren(ArrayList list)
	{
		this.children = list;
	}
	public ArrayList getChildren()
	{
		return children;
	}

	/**
	 * Set the opening brace(e.g. { or () or [] ) of the source code.
	 * @param openBrace
	 */
	public void setOpenBrace(String openBrace){
		this.openBrace = openBrace;
	}
	
	/**
	 * Set the closing brace(e.g. } or () or [] ) of the source code.
	 * @param closeBrace
	 */
	public void setClosingBrace(String closeBrace){
		this.closeBrace = closeBrace;
	}
	
	/**
	 * Set the exception constant; when set, the body is wrapped in a try block.
	 * @param exceptionConstant The exception constant.
	 */
	public void setExceptionConstant(String exceptionConstant) {
		this.exceptionConstant = exceptionConstant;
	}
	
	public boolean hasExceptionConstant() {
		if(this.exceptionConstant==null)
			return false;
		else
			return true;
	}

    /**
     * Set the list of Exception Handlers
     * @param exceptionHandlers An ArrayList of Exception Handlers
     */
    public void setExceptionHandlers(ArrayList exceptionHandlers) {
        this.exceptionHandlers = exceptionHandlers;
    }
}
