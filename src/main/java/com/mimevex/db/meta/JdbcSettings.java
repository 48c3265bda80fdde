/*
 * Stores eighteen independent int values, each read and written only by its own getter and setter.
 * No method touches another field or checks a value, so calls may come in any order and no rule
 * links the fields. There is no declared constructor, so new JdbcSettings() starts with every
 * value 0.
 */
package com.mimevex.db.meta;

/**
 * Plain holder of integer settings. Every field starts at 0, so a getter returns 0 until its
 * setter has been called.
 */
public class JdbcSettings 
{
	/**
	 * The =0 initialisers only repeat Java's default for int fields.
	 */
	private int maxRows =0;
	private int fetchSize =0;
	private int queryTimeout =0;
	private int maxFieldSize =0;
	private int fetchDirection =0;
	private int resultSetType =0;
	private int resultSetConcurrency =0;
	private int resultSetHoldability =0;
	private int updateCount =0;
	private int loginTimeout =0;
	private int cacheSize =0; 
	private int pageSize =0;
	private int pageCount =0;
	private int batchSize =0;
	private int retryCount =0;
	private int poolSize =0;
	private int timeout =0;
	private int maxConnections =0;
	
	
	/**
	 * No setter checks its argument. Zero and negative values are stored exactly as given and
	 * returned unchanged by the matching getter.
	 */
	public void setMaxRows(int maxRows)
	{
		this.maxRows = maxRows;
	}

	public void setFetchSize(int fetchSize)
	{
		this.fetchSize = fetchSize;
	}

	/**
	 * Sets queryTimeout only; loginTimeout and timeout are separate fields that this call leaves
	 * as they were.
	 */
	public void setQueryTimeout(int queryTimeout)
	{
		this.queryTimeout = queryTimeout;
	}
	
	public void setMaxFieldSize(int maxFieldSize)
	{
		this.maxFieldSize = maxFieldSize;
	}

	/**
	 * fetchDirection and the three resultSet values accept any int. Nothing here limits them to a
	 * set of constants or checks them against each other.
	 */
	public void setFetchDirection(int fetchDirection)
	{
		this.fetchDirection = fetchDirection;
	}
	
	public void setResultSetType(int resultSetType)
	{
		this.resultSetType = resultSetType;
	}	
	
	public void setResultSetConcurrency(int resultSetConcurrency)
	{
		this.resultSetConcurrency = resultSetConcurrency;
	}

	public void setResultSetHoldability(int resultSetHoldability)
	{
		this.resultSetHoldability = resultSetHoldability;
	}

	public void setUpdateCount(int updateCount)
	{
		this.updateCount = updateCount;
	}

	public void setLoginTimeout(int loginTimeout)
	{
		this.loginTimeout = loginTimeout;
	}

	/**
	 * cacheSize, pageSize, pageCount and batchSize are unrelated to each other here. Setting
	 * pageSize does not change pageCount.
	 */
	public void setCacheSize(int cacheSize)
	{
		this.cacheSize = cacheSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
	}

	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
	}

	/**
	 * poolSize and maxConnections are stored apart, and neither bounds the other.
	 */
	public void setPoolSize(int poolSize)
	{
		this.poolSize = poolSize;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public void setMaxConnections(int maxConnections)
	{
		this.maxConnections = maxConnections;
	}

	/**
	 * Getters only read their field, so a call changes nothing. Repeated calls return the same
	 * value until the matching setter runs again.
	 */
	public int getMaxRows() {
		return maxRows;
	}

	public int getFetchSize() {
		return fetchSize;
	}

	public int getQueryTimeout() {
		return queryTimeout;
	}

	public int getMaxFieldSize() {
		return maxFieldSize;
	}

	public int getFetchDirection() {
		return fetchDirection;
	}

	public int getResultSetType() {
		return resultSetType;
	}

	public int getResultSetConcurrency() {
		return resultSetConcurrency;
	}

	public int getResultSetHoldability() {
		return resultSetHoldability;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public int getLoginTimeout() {
		return loginTimeout;
	}

	public int getCacheSize() {
		return cacheSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public int getPoolSize() {
		return poolSize;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getMaxConnections() {
		return maxConnections;
	}
}
