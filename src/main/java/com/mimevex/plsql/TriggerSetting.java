/*
 * Holds a trigger's settings and registers its trigger value in a symbol table under the table
 * name; register reads only conditionText, triggerValue and tableName.
 */
package com.mimevex.plsql;

import java.io.Serializable;
import java.util.Hashtable;

public class TriggerSetting implements Serializable
{
   private String tableName;
   private String triggerValue;
   private String description;
   private String beforeOrAfter;
   private Comment options;
   private String sourceName;
   private String conditionText;
   private String hashKey;
   private String ruleName;
   public void setRuleName(String ruleName)
   {
   	this.ruleName=ruleName;
   }
   public void setBeforeOrAfter(String beforeOrAfter)
   {
      this.beforeOrAfter=beforeOrAfter;
   }
   public void setSourceName(String sourceName)
   {
   	this.sourceName=sourceName;
   }
   
   public void setHashKey(String key)
   {
   	this.hashKey=key;
   }
    public void setConditionText(String conditionText)
    {
    	this.conditionText=conditionText;
    }
    public void setTableName(String tableName)
    {
        this.tableName=tableName;
    }
    public void setTriggerValue(String triggerValue)
    {
        this.triggerValue=triggerValue;
    }
    public void setOptions(Comment comment)
    {
    	this.options=comment;
    }
    public void setDescription(String description)
    {
    	this.description=description;
    }
    public String getDescription()
    {
    	return description;
    }
    /**
     * When conditionText is set, the value and table name are cleared for good and nothing is
     * registered. Otherwise both must be non-null for a ParseState carrying the value to be put,
     * replacing any entry for that table.
     */
    public void register(Hashtable symbolTable)
    { 	
 	ParseState parseState=new ParseState();
 	if(conditionText!=null)
 	{
 		setTriggerValue(null);
 		setTableName(null);
 	}	
 	
 	if(triggerValue!=null && tableName!=null)
        {
        	parseState.text=triggerValue;
        	symbolTable.put(tableName,parseState);
        }
   }
}
