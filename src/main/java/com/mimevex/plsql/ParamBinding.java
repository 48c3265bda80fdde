/*
 * Pairs a parameter name with a Comment value; the class offers setters only, no getters.
 */
package com.mimevex.plsql;

public class ParamBinding {

    private String paramName;
    
    private Comment value;
    
    public void setParamName(String name)
    {
        this.paramName = name;
    }

    public void setValue(Comment value)
    {
        this.value = value;
    }
    
  
}
