// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement;

public class CommentClass
{
	private String comment;

	public void setComment(String comment)
	{
		this.comment = comment;
	}

	public String toString()
	{
		return comment;
	}
}
