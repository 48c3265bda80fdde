/*
 * Builds Java source for a generated class from a class name, an optional modifier, an exception
 * flag and a list of field declarations. toString makes three passes over the fields: public
 * fields with default initializers, then a setter for each field, then a getter for each field. A
 * record marked as an exception extends RuntimeException and gets two constructors that pass
 * through to super.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class DeclarationRecord
{	
	private String className;
	private String modifier;
	private boolean extendsException;
	/**
	 * Each entry is a space-separated "type name" string and may carry a leading VEMBUIN prefix.
	 * setFields replaces this list with the caller's own list rather than adding to it.
	 */
	private ArrayList fields = new ArrayList();
	private StringBuffer buffer;
	public DeclarationRecord()
	{
		buffer = new StringBuffer();
	}

	public void setClassName(String _className)
	{
		className = _className;
	}
	
	public String getClassName()
	{
		return  className;
	}
	public void setModifier(String _modifier)
	{
		modifier = _modifier;
	}
	public void markAsException()
	{
		extendsException = true;
	}
	public void setFields(ArrayList _fields)
	{
		fields = _fields;
	}
	public void addField(String s)
	{
		fields.add(s);
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		int i = 0;
		String t="";
		
			if(modifier != null)
				sb.append(modifier+" ");
			sb.append("class ");
			sb.append(className);
			if(extendsException)
				{
					sb.append(" "+"extends RuntimeException ");
				}
			sb.append("{"+"\n");
			if(extendsException) {
				// Exception classes get a String constructor and a no-arg constructor, both
				// passing through to RuntimeException. Unchecked, a handler compiles even where
				// its block cannot raise the exception.
				sb.append("\t public "+className+"(String str)"+"\n"+"{"+"\n");
				sb.append("\t\tsuper(str);"+"\n");
				sb.append("}"+"\n");
				sb.append("\t public "+className+"()"+"\n"+"{"+"\n"+"\t\tsuper();"+"\n}"+"\n");
				}
				// This loop runs for every record, not only exception records; the brace above
				// closes just the constructor block.
				for(i=0;i<fields.size();i++){
					t = (String)fields.get(i);
					String dataType = null, fieldName=null;
					// Drops the seven prefix characters, so "VEMBUINint count" becomes "int
					// count".
					if(t.startsWith("VEMBUIN")){
						t = t.substring(7);
					}
					StringTokenizer st = new StringTokenizer(t," ");
					dataType = st.nextToken();
					fieldName = st.nextToken();
					sb.append("\t public ");
					sb.append(dataType+" "+fieldName+"=");
					// Numeric types start at -1, boolean at false, and any other type at null; for
					// example "int count" renders as "public int count=-1;".
					if(dataType.equals("int")){
						sb.append("-1");
					}else if(dataType.equals("long")){
						sb.append("-1");
					}else if(dataType.equals("float")){
						sb.append("-1");
					}else if(dataType.equals("double")){
						sb.append("-1");
					}
					else if(dataType.equals("boolean")){
						sb.append("false");
					}
					else	// Object Type, Nested Table Type
						sb.append("null");
					sb.append(";"+"\n");
				}
		for(i=0;i<fields.size();i++){
			t = (String)fields.get(i);			
			StringTokenizer st = new StringTokenizer(t," ");
			st.nextToken();
			if(t.startsWith("VEMBUIN")){
				st.nextToken();	
			}
			String variable = st.nextToken();
			// The whole field name is uppercased, so field count gets setCOUNT, and its parameter
			// list reuses the field string without the prefix.
			sb.append("\tpublic void set"+variable.toUpperCase()+"(");
			if(((String)fields.get(i)).startsWith("VEMBUIN")){
				sb.append(((String)fields.get(i)).substring(7));
			}
			else  sb.append(fields.get(i));
			sb.append("){"+"\n");
			sb.append("\t");
			sb.append("\t\tthis."+variable+"="+variable+";"+"\n"+"\t}"+"\n");
		}
		for(i=0;i<fields.size();i++){
			t = ((String)fields.get(i)).trim();
			StringTokenizer st = new StringTokenizer(t, " ");
			if(((String)fields.get(i)).startsWith("VEMBUIN")){
				st.nextToken();	
			}
			String data_type = st.nextToken();
			String param = st.nextToken();
			// Getter names follow the same rule: count yields getCOUNT, which returns the declared
			// type.
			sb.append("\n\tpublic "+data_type+" get"+param.toUpperCase());
			sb.append("(){"+"\n");
			sb.append("\t");
			sb.append("\treturn this."+param+";");
			sb.append("\n");
			sb.append("\t}"+"\n");
		}
		sb.append("}");
		return sb.toString();
	}
}
