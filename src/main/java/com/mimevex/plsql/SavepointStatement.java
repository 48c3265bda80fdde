package com.mimevex.plsql;

import java.util.Hashtable;

public class SavepointStatement{
	private String assignment;
	private String savepointName;
	private Comment prologue;
	private String declaration;
	private String guard;
	public SavepointStatement(){}
	
	public void setAssignment(String _assign){
		assignment = _assign;
	}
	
	public void setSavepointName(String _svName){
		savepointName = _svName;
	}
	public void setPrologue(Comment _p){
		prologue = _p;
	}
	/**
	 * Rewrites only when an assignment was set; the table argument is not read.
	 */
	public SavepointStatement prepare(Hashtable ht){
		if(null != assignment){
			declaration = "Savepoint " + savepointName + " = null";
			// JDBC refuses setSavepoint in auto-commit mode, so the call is guarded.
			guard = "if(!mimevex_conn.getAutoCommit())";
			assignment = savepointName + " = mimevex_conn.setSavepoint(\"" + savepointName + "\")";
		}
		return this;
	}
	public String toString(){
		StringBuffer _sb = new StringBuffer();
		if(prologue != null) _sb.append(prologue.toString());
		// The emitted text is the declaration, then the guard, then the indented setSavepoint
		// assignment.
		if(null != assignment){
			if(null != declaration) _sb.append(declaration);
			_sb.append(";\n");
			if(null != guard) _sb.append(guard);
			_sb.append("\n\t");
			_sb.append(assignment);
			_sb.append(";\n");
		}
		return _sb.toString();
	}
}
