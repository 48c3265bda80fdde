package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.util.Hashtable;

/**
 * An Object representation of closing a cursor.
 */
public class CursorCloser {
	
	private boolean unresolved = false;
	
	private String cursorName;
	
	private String typeName;
	
	private String alias;
	
	private Comment prefix;

	private String source;

	/**
	 * Set the source variable for this cursor.
	 */
	public void setSource( String string ) {
		source = string;
	}

	/**
	 * Set the alias of this cursor.
	 */
	public void setAlias( String string ) {
		alias = string;
	}
	
	/**
	 * Set the name of this cursor.
	 */
	public void setCursorName( String string ) { 
		cursorName = string;
	}
	
	/**
	 * Set any comment associated with this cursor.
	 */
	public void setPrefix(Comment comment) {
		prefix = comment;
	}
	
	/**
	 * Set the TypeName
	 */
	public void setTypeName( String string ) {
		typeName = string;
	}
	
	/**
	 * Marks this cursor as unresolved if its symbol table entry lacks a value or type info.
	 * @param symbolTable The symbol table to look the cursor up in.
	 * @return this
	 */
	public CursorCloser markUnresolved(Hashtable symbolTable){
		// A cursor missing from the table is never marked, so it keeps the "mimevex_" prefixed form.
		if(symbolTable.containsKey(cursorName)){
			// The entry must be a ParseState, or the cast fails.
			ParseState cursor = (ParseState) symbolTable.get(cursorName);
			if(cursor.value == null || cursor.typeInfo ==null){
				this.unresolved = true;
			}
		}
		return this;
	}

	/**
	 * Return the converted variable.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		
			
		if( prefix!= null )  {
			buffer.append( prefix.toString() );
		}
		// This overwrites the field, so a later markUnresolved or toString works on the converted
		// name.
		cursorName = CursorNames.toCursorName( cursorName );	
		// Unresolved cursors are closed by their bare name; resolved ones use the "mimevex_"
		// variable name, the same form ProcedureBody closes.
		if(unresolved){
			buffer.append(cursorName+".close();\n");
		}else{
			buffer.append("mimevex_"+cursorName+".close();\n");
		}
		return buffer.toString();
	}

}
