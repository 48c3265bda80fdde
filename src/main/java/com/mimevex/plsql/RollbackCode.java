package com.mimevex.plsql;

import java.util.Hashtable;

/**
 * Generates the Java code for a rollback statement.
 */
public class RollbackCode
{
	private String rollbackStatement;

	private String beforeCode;

	private String afterCode;

	private String savepoint;

	private String savepointName;

	private String cleanupCode;

	private String exceptionCode;

	private Comment header;

	private String guardCode;

	public RollbackCode()
	{

	}

	public void setRollbackStatement(String rollbackStatement)
	{
	  this.rollbackStatement = rollbackStatement;
	}

	public void setBeforeCode(String beforeCode)
	{
	  this.beforeCode = beforeCode;
	}

	public void setAfterCode(String afterCode)
	{
	  this.afterCode = afterCode;
	}

	public void setSavepoint(String savepoint)
	{
	  this.savepoint = savepoint;
	}

	public void setSavepointName(String savepointName)
	{
	  this.savepointName = savepointName;
	}

	public void setHeader(Comment header)
	{
	  this.header = header;
	}

	public void setCleanupCode(String cleanupCode)
	{
	  this.cleanupCode = cleanupCode;
	}

	public void setExceptionCode(String exceptionCode)
	{
	  this.exceptionCode = exceptionCode;	 
	}

	/**
	 * Without a savepoint, the whole transaction is rolled back and all other generated pieces are
	 * dropped. With a savepoint name, the rollback targets that savepoint and the other pieces are
	 * kept. The name is inserted verbatim as a Java expression.
	 */
	public RollbackCode apply(Hashtable table)
	{
	  if(savepointName == null)
	  {
		if(rollbackStatement != null)
		{
		  // JDBC rollback throws while auto-commit is on, so the call is guarded.
		  guardCode = "if(!mimevex_conn.getAutoCommit())";
		  rollbackStatement = "mimevex_conn.rollback()";
		}
		beforeCode = null;
		cleanupCode = null;
		exceptionCode = null;
		afterCode  = null;
		savepoint  = null;
	  }
	  else 
	  {
		// add an if autocommit to the rollback stmt
		// and set it to point to the savepoint
		if(rollbackStatement != null)
		{
		  guardCode = "if(!mimevex_conn.getAutoCommit())";
		  rollbackStatement = "mimevex_conn.rollback("+savepointName+")";
		}
	  } 
	  	  
	  return this;
	}

	/**
	 * Emits only the header and the rollback. The guard is an if-header, so the statement on the
	 * next line becomes its body, e.g.
	 * "if(!mimevex_conn.getAutoCommit())\n\tmimevex_conn.rollback();". Before apply runs there is no
	 * guard.
	 */
	public String toString()
	{
	  StringBuffer buffer = new StringBuffer();
	  
	  if(header != null)
		buffer.append(header.toString());

	 if(rollbackStatement != null) {
	  if(guardCode != null) {
		buffer.append(guardCode);
	  }
	  buffer.append("\n\t"); 
	  buffer.append(rollbackStatement);
	  buffer.append(";\n");
	 }
	  
	  return buffer.toString();
	}

}
