/*
 * Turns a savepoint statement into JDBC code. prepare rewrites the assignment and adds a Savepoint
 * declaration and an auto-commit guard; toString prints the prologue and then those pieces. With
 * no assignment, only the prologue is printed.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

public class SavepointStatement{
	private String assignment;
	private String savepointName;
	private Comment prologue;
	private String declaration;
	private String guard;
	public SavepointStatement(){}
	
	public void setAssignment(String assignment){
		this.assignment = assignment;
	}
	
	public void setSavepointName(String savepointName){
		this.savepointName = savepointName;
	}
	public void setPrologue(Comment prologue){
		this.prologue = prologue;
	}
	/**
	 * Call this before toString; otherwise the raw assignment is printed with no declaration or
	 * guard.
	 */
	public SavepointStatement prepare(Hashtable table){
		if(null != assignment){
			declaration = "Savepoint " + savepointName + " = null";
			guard = "if(!mimevex_conn.getAutoCommit())";
			// For savepoint sp1 this gives sp1 = mimevex_conn.setSavepoint("sp1"). Under the
			// guard, the savepoint is created only when auto-commit is off.
			assignment = savepointName + " = mimevex_conn.setSavepoint(\"" + savepointName + "\")";
		}
		return this;
	}
	public String toString(){
		StringBuffer buffer = new StringBuffer();
		if(prologue != null) buffer.append(prologue.toString());
		if(null != assignment){
			if(null != declaration) buffer.append(declaration);
			buffer.append(";\n");
			if(null != guard) buffer.append(guard);
			buffer.append("\n\t");
			buffer.append(assignment);
			buffer.append(";\n");
		}
		return buffer.toString();
	}
}
