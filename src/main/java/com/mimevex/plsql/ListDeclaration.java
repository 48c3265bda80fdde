/*
 * Collects the parts of a generated Java method through setters and renders them in toString as a
 * wrapper method. The wrapper declares the PlSqlVariable entries among its statements and returns
 * the result of the same-named method on MigratingFunctions, passing argumentList unchanged as the
 * call's argument text.
 */
package com.mimevex.plsql;

import java.util.ArrayList;

public class ListDeclaration {

    /**
     * Mixed statement objects; only the PlSqlVariable entries are emitted into the generated
     * method body.
     */
    private ArrayList statements = null;
    private String functionName = null;
    private ArrayList parameters = null;
    private ArrayList modifiers = null;
    private String returnType = null;
    private StringBuffer buffer = new StringBuffer();
    private String argumentList = null;
    
    public void setFunctionName(String name)
    {
        this.functionName = name;
    }
    
    public void setStatements(ArrayList statements)
    {
        this.statements = statements;
    }
    
    public void setModifiers(ArrayList modifiers)
    {
        this.modifiers = modifiers;
    }

    public void setReturnType(String value)
    {
      this.returnType =  value;
    }
    
    public String getReturnType()
    {
        return this.returnType;
    }
    
    public String getFunctionName()
    {
        return this.functionName;
    }
    
    public void setParameters(ArrayList list)
    {
        this.parameters = list;
    }
    
    public ArrayList getParameters()
    {
      return this.parameters;
    }
    
    public void setArgumentList(String list)
    {
        this.argumentList = list;
    }
    
    public String toString()
    {
        buffer.append("\t");
        // With no modifiers set, the method defaults to public static.
        if(modifiers != null) {
            for(int i=0;i<modifiers.size();i++) {
                    buffer.append(modifiers.get(i)+ " ");
            }
        } else {
            buffer.append("public static ");
        }
        if(returnType != null)
            buffer.append(returnType+" ");
        
        if(functionName != null) {
        	// Keeps only the text after the last dot, so pkg.get_rate becomes get_rate; a dot at
        	// position 0 is left as is. The shortened name is stored back into the field and is
        	// also used in the return call below.
        	if(functionName.lastIndexOf(".") > 0) {
        		functionName = functionName.substring(functionName.lastIndexOf(".")+1);
        	}
            buffer.append(functionName);
        }
        buffer.append("(");
        if(!parameters.isEmpty()) {
            ArrayList parameter = null;
            // Entries are read at even indices only, each being a list whose first element is the
            // parameter name.
            for(int i=0;i<parameters.size();i+=2) {
            	parameter = (ArrayList)parameters.get(i);
                buffer.append(returnType);
                buffer.append(" "+parameter.get(0));
                if(i < parameters.size()-1)
                    buffer.append(",");
            }
        } 
        buffer.append(")");
        buffer.append("throws SQLException,Exception");
        buffer.append("\n\t{\n");
        if(statements != null) {
            
            for(int i=0;i<statements.size();i++) {
                if(statements.get(i) instanceof PlSqlVariable) {
                    buffer.append(statements.get(i).toString());
                }
                
            }
        }
        buffer.append("\t\t");
        buffer.append("return ");
        // The generated body delegates to MigratingFunctions under the same name, forwarding
        // argumentList verbatim inside the parentheses.
        buffer.append("MigratingFunctions."+functionName);
        buffer.append("("+argumentList+")");
        buffer.append(";");
        buffer.append("\n\t}\n");
        return buffer.toString();
    }
}
