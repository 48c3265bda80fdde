package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

/**
 * An Object representation of a Throw Statement.
 */

public class ThrowStatement {
	
    /** String object that represents the Exceptionname */
    private String exceptionName;
    
    /** Name of the raised exception; null for a plain throw */
    private String sqlState;
    
    /** Error Key */
    private String errorKey;
    
    private String ifName;

	private String forName;
	
	/** Comment Prefix */
	private Comment prefix;

	private String argument;
	
	/**
	 * Set the comment prefix
	 * @param comment The Comment before this ThrowStatement
	 */
	public void setPrefix(Comment comment){
		this.prefix = comment;
	}
	public String toString()
	{
		StringBuffer retVal = new StringBuffer();

		if ( prefix != null )
			retVal.append( prefix.toString() );


		// if the exception is null.
		if ( sqlState == null)
		{
			retVal.append("throw new Exception(");
			if ( argument != null )
				retVal.append( argument);
			retVal.append(");\n");

		}
		else if ( ExceptionMappings.mappings.containsKey( sqlState.toUpperCase()) )  
		{
			// Mapping keys are upper case. An Integer mapping becomes an SQLException whose reason
			// is the name as written, with "SQL State" as its state and the mapped number as its
			// vendor code.
			if ( ExceptionMappings.mappings.get(sqlState.toUpperCase() ) instanceof Integer )
			{
				retVal.append("throw new SQLException(\""+sqlState+"\",\"SQL State\",");
				retVal.append( ExceptionMappings.mappings.get( sqlState.toUpperCase())+");\n");
				
			}
			else if ( ExceptionMappings.mappings.get(sqlState.toUpperCase() ) instanceof String )
			{
				retVal.append("throw new "+CursorNames.toClassName(ExceptionMappings.mappings.get( sqlState.toUpperCase()).toString(), false)+"();\n");			
			
			}
			else
			{
			// A mapping of any other type is built from the raised name itself.
			retVal.append("throw new "+CursorNames.toClassName(sqlState, false)+"();\n");
			}
	}
		else
		{
			// Unmapped names are emitted as written, so they must already be valid class names.
			retVal.append("throw new "+sqlState+"();\n");
		}

		return retVal.toString();
	}
	/**
	 * @param string The argument of a plain throw.
	 */
	public void setArgument(String string) 
	{
		argument = string;

	}
	
	public void setExceptionName( String name)
	{
		this.exceptionName = name;	
	}
	
	public void setErrorKey( String key)
	{
		this.errorKey = key;
	}
	
	public void setSqlState( String state)
	{
		this.sqlState = state;
	}

	public void setIfName( String name)
	{
		this.ifName = name;
	}	

	public void setForName( String name)
		{
			this.forName = name;
		}		

}
