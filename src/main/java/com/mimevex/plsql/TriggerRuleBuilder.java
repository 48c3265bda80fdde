/*
 * Collects a trigger's settings through setters; buildRule then records them in a rules properties
 * file and produces the GeneratedStatement for a void method named after the table. The file is
 * created by a class-wide static block if absent. buildRule reads it, overwrites this table's keys
 * and writes it back, so a later trigger on the same table replaces the earlier entry. Setters
 * must run before buildRule, since actions and tableName are read without null checks.
 */
package com.mimevex.plsql;

import com.mimevex.PlsqlToJavaConverter;
import com.mimevex.codegen.GeneratedStatement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class TriggerRuleBuilder
{
	private String sourceName;
	private String ruleKey;
	private String ruleName;
	private String name;
	private String returnType;
	private String tableName;
	private String beforeOrAfter;
	private ArrayList columns;
	private ArrayList actions;
	private String description;
	private String targetName;
	private String triggerValue;
	private Comment options;
	private boolean enabled=false;
	private ArrayList actionParams;
	private ArrayList conditions;
	private ProcedureBody body;
	private String triggerEvent;
	/**
	 * Shared by all instances; createNewFile leaves an existing file untouched.
	 */
	private static File rulesFile;
	static
	{
		try
		{
			rulesFile=new File("conf/internal_conf/TriggerRules.cfg");
			rulesFile.createNewFile();
		}
		catch(Exception e)
		{
			com.mimevex.plsql.util.ErrorReporter.report(e,PlsqlToJavaConverter.errorStream); 
		}
	}
	public void setName(String name)
	{
		this.name=name;
	}
	public String getName()
	{
		return name;
	}
	public void setDescription(String description)
	{
		this.description=description;
	}
	public void setReturnType(String returnType)
	{
		this.returnType=returnType;
	}
	public void setTableName(String tableName)
	{
		this.tableName=tableName;
	}
	public void setBeforeOrAfter(String beforeOrAfter)
	{
		this.beforeOrAfter=beforeOrAfter;
	}
	public void setColumns(ArrayList columns)
	{
		this.columns=columns;
	}
	public void setActions(ArrayList actions)
	{
		this.actions=actions;
	}
	public void setTriggerValue(String triggerValue)
	{
		this.triggerValue=triggerValue;
	}
	public void setOptions(Comment options)
	{
		this.options=options;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled=enabled;
	}
	public void setTriggerEvent(String triggerEvent)
	{
		this.triggerEvent=triggerEvent;
	}
	public void setActionParams(ArrayList actionParams)
	{
		this.actionParams=actionParams;
	}
	public void setSourceName(String sourceName)
	{
		this.sourceName=sourceName;
	}
	public void setTargetName(String targetName)
	{
		this.targetName=targetName;
	}
	
	public void setConditions(ArrayList conditions)
	{
		this.conditions=conditions;
	}
	public void setBody(ProcedureBody body)
	{
		this.body=body;
	}
	public void setRuleKey(String ruleKey)
	{
		this.ruleKey=ruleKey;
	}
	public void setRuleName(String ruleName)
	{
		this.ruleName=ruleName;
	}
	public String getTableName()
	{
		return tableName;
	}
	/**
	 * Saves the rule data, then builds the statement from boolean flags as pre-statements,
	 * resolved row parameters, the condition block as trailer and the executed body. Only
	 * FileNotFoundException is handled here, by printing and skipping the save; other IO failures
	 * and body errors propagate.
	 */
	public GeneratedStatement buildRule(Hashtable symbolTable ) throws ConvertException,IOException,Exception
	{
		String actionList="";
		String triggerAction="";
		
		try
		{
		FileInputStream finput =new FileInputStream(rulesFile);
		Properties properties=new Properties();
		properties.load(finput);
		finput.close();		
		// Properties rejects null keys and values, so a null tableName, triggerValue or
		// beforeOrAfter throws NullPointerException here or below.
		properties.put(this.tableName,triggerValue);
		int size=actions.size();
		for(int i=0;i<size;i++)
		{
		    String action=(String)actions.get(i);
		    if(columns!=null && action.equalsIgnoreCase("update"))
			   action="updateof";
		    // Prepending reverses the order and leaves a trailing comma: actions insert, update
		    // with columns set give updateof,insert,.
		    actionList=action+","+actionList;
		}
		
		properties.put(this.tableName+"ActionList",actionList);
		properties.put(this.tableName+"BeforeOrAfter",this.beforeOrAfter);
		
		if(columns!=null)
		{
		   int columnCount=columns.size();
		   String columnList="";
		   for(int i=0;i<columnCount;i++)
		   {
		      String column=(String)columns.get(i);
		      // Same reversed form: columns a, b give b,a,.
		      columnList=column+","+columnList;
		   }
		   properties.put(this.tableName+"ColumnList",columnList);
		}
		FileOutputStream foutput=new FileOutputStream(rulesFile);
		properties.store(foutput,"TriggerRules");
		foutput.close();
		}catch(FileNotFoundException e)
		{
			System.out.println("Rules File Doesn't Exists"+e);
		}	
				
		GeneratedStatement statement=new GeneratedStatement();
		
		PlSqlVariable returnVar=new PlSqlVariable();
		returnVar.setDataType("void");
		statement.setReturnType(returnVar);
		statement.setMethodName(tableName);		
		
		// This local list hides the conditions field; the field is read below through this.
		ArrayList conditions=new ArrayList();
		
		for(int q=0;q<actions.size();q++)
		{
		    String action=(String)actions.get(q);
		    // A new list per action, so each flag owns its own initializer true.
		    ArrayList expression=new ArrayList();
		    expression.add("true");
		    // Each insert, delete or update action adds one flag set to true. Other names add
		    // nothing, and a repeated action adds a second flag of the same name.
		    if(action.equalsIgnoreCase("insert"))
		    {
		    
		      PlSqlVariable var=new PlSqlVariable();
		      var.setVariableName("INSERTING");
		      var.setDataType("boolean");		     	      
		      var.setEqual("=");
		      var.setTerminator(";");
		      var.setExpression(expression);
		      conditions.add(var);
		      
		    }else if(action.equalsIgnoreCase("delete"))
		    {
		      
		       PlSqlVariable var=new PlSqlVariable();
		       var.setVariableName("DELETING");
		       var.setDataType("boolean");
		       var.setEqual("=");
		       var.setTerminator(";");
		       var.setExpression(expression);
		       conditions.add(var);
		       	       
		    }else if(action.equalsIgnoreCase("update"))
		    {
		        PlSqlVariable var=new PlSqlVariable();
   		        var.setVariableName("UPDATING");
		        var.setDataType("boolean");	      
		        var.setEqual("=");
		        var.setTerminator(";");
		        var.setExpression(expression);		      
		        conditions.add(var);
		       
		    }
		      		
		}
						
		statement.setPreStatements(conditions);
		// The row values are parameters like a routine's: resolving enters each in the symbol table.
		if(actionParams!=null)
		{
		    ArrayList parameters=new ArrayList();
		    for(int i=0;i<actionParams.size();i++)
		        parameters.add(((PlSqlVariable)actionParams.get(i)).resolve(symbolTable));
		    statement.setParameters(parameters);
		}
		    
		if (this.conditions != null) 
		{
		    CodeBlock codeBlock=new CodeBlock();
		    codeBlock.setItems(this.conditions);
		    // The trigger's conditions are resolved as one code block and set as the trailer.
		    statement.setTrailer(codeBlock.resolve(symbolTable));
		}
														
																			
		if(body != null)
	        {
			try
			{
			     // Body failures are logged and rethrown unchanged, so the caller still sees the
			     // original exception.
			     statement.setBody(body.execute(symbolTable));
			}catch(Exception e)
			{
				System.err.println("Exception inside TrigerBody Clause");
				throw e;
			}			
		}
			
									
		return statement;
			
		
	}
	
}
