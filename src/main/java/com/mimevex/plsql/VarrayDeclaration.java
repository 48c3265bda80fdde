package com.mimevex.plsql;

import com.mimevex.plsql.util.CursorNames;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the parse state for VarrayDeclaration.
 */
public class VarrayDeclaration implements Serializable{
	/**
	 * holds the varray value from the line of code.
	 */
	private String varray;
	
	/**
	 * holds the maximumElements value from the line of code.
	 */
	private String maximumElements;
	
	/**
	 * holds the varrayName value from the line of code.
	 */
	private String varrayName;
	
	/**
	 * holds the dataType value from the line of code.
	 */
	private String dataType;
	
	/**
	 * holds the of value from the line of code.
	 */
	private String of;
	
	/**
	 * holds the notNull value from the line of code.
	 */
	private String notNull;
	
	/**
	 * holds the open value from the line of code.
	 */
	private String open;
	
	/**
	 * holds the closeBrace value from the line of code.
	 */
	private String closeBrace;
	
	/**
	 * Set value for varray.
	 * @param varray String varray name
	 */
	public void setVarray(String varray){
		this.varray = varray;
	}
	
	/**
	 * Set the open char.
	 * @param string The String to set containing any open braces from the source code.
	 */
	public void setOpen(String string) {
		open=string;
	}

	/**
	 * Set the number of elements this Varray holds.
	 * @param maximumElements The String to set containing the number of elements.
	 */
	public void setMaximumElements(String maximumElements) {
		this.maximumElements=maximumElements;
	}

	/**
	 * Set the datatype of this Varray.
	 * @param dataType The String to set containing the datatype of the elements in this Varray.
	 */
	public void setDataType(String dataType) {
		this.dataType=dataType;
	}

	/**
	 * Set the "of" in a varray declaration.
	 * @param string The String to set containing "of".
	 */
	public void setOf(String string) {
		of=string;
	}

	/**
	 * Set a closing square or curly bracket.
	 * @param string The String to set containing any closing square/curly braces.
	 */
	public void setCloseBrace(String string) {
		closeBrace=string;
	}

	/**
	 * Set the String "not null".
	 * @param string The String to set containing any "not null" info from the source code.
	 */
	public void setNotNull(String string) {
		notNull=string;
	}

	/**
	 * Resolves the data type of an Array for conversion.
	 * @param symbolTable The symbol table the varray type is registered in.
	 * @param originalName The name of the varray in the source code.
	 */
	public void resolveType(Hashtable symbolTable, String originalName){
		boolean isRowType = false;
		String tableName = null;
		
		String convertedDataType = null;
		
		PlSqlVariable rowtypeDecl = new PlSqlVariable();
		rowtypeDecl.registerVariable(originalName);
		
		String convertedName = CursorNames.toJavaName(originalName);
		// The check is case-sensitive and needs at least one character before the marker, so
		// "emp%rowtype" qualifies but "%rowtype" alone does not; the data type is expected in
		// lower case.
		if((dataType.indexOf("%rowtype")>0)){
			// Assumes the marker ends the string: "%rowtype" is 8 characters, so "emp%rowtype"
			// gives "emp".
			tableName = dataType.substring(0, dataType.length()-8);
			if(symbolTable.containsKey(tableName)){
				isRowType = true;
			}
		}
		// A %rowtype whose table is neither in the symbol table nor in the column metadata gets no
		// entry at all, because the else branch below is skipped.
		if(isRowType==false&&(dataType.indexOf("%rowtype")>0)) {
			if(MetaDataLoader.tableColumnTypes.containsKey(tableName.toLowerCase())) {
				boolean existsInList =false;
				for(int i=0;i<Registry.parsedResults.size();i++){
					if(((DeclarationRecord)Registry.parsedResults.get(i)).getClassName().equals(tableName)){
						existsInList = true;
						ParseState state = new ParseState();
						state.text = "varray";
						state.value = tableName;
						symbolTable.put(convertedName, state);
						break;
					}
				}
				// No record declaration for this table yet: register one built from its columns.
				if(!existsInList){
					Hashtable columnTypes = (Hashtable) MetaDataLoader.tableColumnTypes.get(tableName.toLowerCase());
					ArrayList colNames = new ArrayList();
					
					// Each column becomes "<value> <key>" by stepping both enumerations together,
					// which relies on both visiting the table's entries in the same order.
					Enumeration typesElements = columnTypes.elements();
					Enumeration typesKeys = columnTypes.keys();
					while(typesElements.hasMoreElements()){
						colNames.add(typesElements.nextElement() + " " + typesKeys.nextElement());
					}
					DeclarationRecord convertedRec = new DeclarationRecord();
					convertedRec.setClassName(tableName);
					convertedRec.setFields(colNames);
					Registry.parsedResults.add(convertedRec);
					
					ParseState state = new ParseState();
					state.text = "varray";
					state.value = tableName;
					symbolTable.put(convertedName, state);
				}
				return;
			}
		}else{
			ParseState state = new ParseState();
			state.text = "varray";
			// Order matters: "number(38)" must be tested before the plain "number" prefix, or it
			// would become Double; "number(10)" still maps to Double.
			if((dataType.startsWith("integer"))||(dataType.startsWith("pls_integer"))||(dataType.startsWith("binary_integer"))||
					(dataType.startsWith("number(38)"))||(dataType.startsWith("natural"))||(dataType.startsWith("positive"))||
					(dataType.startsWith("numeric"))){
				state.value = "Integer";
			}else if((dataType.startsWith("number"))||(dataType.startsWith("real"))||(dataType.startsWith("double precision"))){
				state.value = "Double";
			}else if(dataType.startsWith("float")){
				state.value = "Float";
			}else if((dataType.startsWith("varchar"))||(dataType.startsWith("char"))||(dataType.startsWith("nvarchar"))||(dataType.startsWith("nchar"))){
				state.value = "String";
			}else if(dataType.startsWith("long")){
				state.value = "Long";
			}else if(dataType.startsWith("date")){
				state.value = "java.sql.Date";
			}else if(dataType.startsWith("time")){
				state.value = "java.sql.Time";
			}else if(isRowType == false){
				state.value = dataType;
			}else{
				state.value = tableName;
			}
			
			symbolTable.put(convertedName,state);
		}
	}
	
	public String toString(){
		return null;
	}
	
	/**
	 * Writes the set values, followed by an end marker.
	 * @param pw The writer to write to.
	 */
	public void writeTo(PrintWriter pw){
		// Null fields are not written, so readFrom leaves them unchanged.
		try{
			if(this.closeBrace!=null)
				pw.println("CLOSE_BRACE             ::  "+closeBrace);
			if(this.dataType!=null)
				pw.println("DATETYPE                ::  "+dataType);
			if(this.maximumElements!=null)
				pw.println("MAXIMUM_ELEMENTS        ::  "+maximumElements);
			if(this.notNull!=null)
				pw.println("NOTNULL                 ::  "+notNull);
			if(this.of!=null)
				pw.println("OF                      ::  "+of);
			if(this.open!=null)
				pw.println("OPEN                    ::  "+open);
			if(this.varray!=null)
				pw.println("VARRAY                  ::  "+varray);
			if(this.varrayName!=null)
				pw.println("VARRAYNAME              ::  "+varrayName);
	
			pw.println("END_VARRAY_DECLARATION");

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Reads values written by writeTo up to the end marker.
	 * @param br The reader to read from.
	 */
	public void readFrom(BufferedReader br){
		try{
			String line=br.readLine();
			while(line!=null){
				// Every ':' is a separator, so a value containing a colon is cut at the first
				// colon; a line without "::" gives a name with a null value.
				StringTokenizer tokenizer=new StringTokenizer(line,"::");
				String name="";
				String value=null;
				if(tokenizer.hasMoreTokens()){
					name=tokenizer.nextToken().trim();
					if(tokenizer.hasMoreTokens())
						value=tokenizer.nextToken().trim();
				}
				// The end marker line is consumed; reading also stops quietly at end of stream.
				// Unknown names are ignored and order does not matter.
				if(name.equalsIgnoreCase("END_VARRAY_DECLARATION"))
					break;

				if(name.equalsIgnoreCase("CLOSE_BRACE"))
					closeBrace=value;
				else if(name.equalsIgnoreCase("DATETYPE"))
					dataType=value;
				else if(name.equalsIgnoreCase("MAXIMUM_ELEMENTS"))
					maximumElements=value;
				else if(name.equalsIgnoreCase("NOTNULL"))
					notNull=value;
				else if(name.equalsIgnoreCase("OF"))
					of=value;
				else if(name.equalsIgnoreCase("OPEN"))
					open=value;
				else if(name.equalsIgnoreCase("VARRAY"))
					varray=value;
				else if(name.equalsIgnoreCase("VARRAYNAME"))
					varrayName=value;

				line=br.readLine();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
