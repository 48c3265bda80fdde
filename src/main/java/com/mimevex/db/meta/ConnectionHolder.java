/*
 * Carries a database URL, user name and password together with a java.sql.Connection. Nothing here
 * opens or closes the connection: it stays null until setConnection supplies one, and each value
 * is read back through its matching getter.
 */
package com.mimevex.db.meta;

import java.sql.Connection;

public class ConnectionHolder {
	
	private String url;
	private String user;
	private String password;
	
	private Connection connection;
	int openCount = 0 ;
	public ConnectionHolder(String url, String user, String password){
		this.url = url;
		this.user =  user;
		this.password = password;
	}
	
	public void setUrl(String url){
		this.url = url;
	}

	public void setUser(String user){
		this.user = user;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public void setConnection(Connection connection){
		this.connection = connection;
	}
	
	public String getUrl(){
		return url;
	}

	public String getUser(){
		return user;
	}

	public String getPassword(){
		return password;
	}

	public Connection getConnection(){
		return connection;
	}
}
