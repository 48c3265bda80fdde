// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement.create;

public class CreateIndexClause
{
	private String indexOrKey;
	private String indexName;

	public CreateIndexClause(String indexOrKey, String indexName)
	{
		this.indexOrKey = indexOrKey;
		this.indexName = indexName;
	}

	public String getIndexOrKey()
	{
		return indexOrKey;
	}

	public String getIndexName()
	{
		return indexName;
	}
}
