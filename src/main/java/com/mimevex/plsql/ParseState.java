/*
 * Holds one parser value with its kind, text, object value, symbol table, record type, position,
 * parent comment, identifier and flags.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

public class ParseState 
{
    public int kind;
    public String text;
    public Object value;
    public Hashtable symbols;
    public RecordDeclaration typeInfo;
    public int position;
    public Comment parent;
    public String identifier;
	public int flags;

    public ParseState() 
	{ 
		this.kind = 0; 
		this.position = 0;
		this.text = null; 
		this.value = null;
		this.symbols = null;
		this.typeInfo = null;
		this.parent = null; 
		this.identifier = null;
		this.flags = 0;
    }

    /**
     * Assigns references field by field, so the symbol table and other objects are shared with the
     * source, and changes show through both.
     */
    public ParseState(ParseState other)
	{
		this.kind = other.kind;
		this.position = other.position; 
		this.text = other.text;
		this.value = other.value;
		this.symbols = other.symbols;
		this.typeInfo = other.typeInfo;
		this.parent = other.parent;
		//the identifier is not copied
		this.flags = other.flags;
		
    }
}
