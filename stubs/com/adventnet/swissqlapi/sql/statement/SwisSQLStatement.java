// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi.sql.statement;

public abstract class SwisSQLStatement
{
	private CommentClass commentClass;

	public CommentClass getCommentClass()
	{
		return commentClass;
	}

	public void setCommentClass(CommentClass commentClass)
	{
		this.commentClass = commentClass;
	}

	/** Flattens the text to one line: every run of blanks holding a line break or tab becomes one space. */
	public String removeIndent(String s)
	{
		if(s == null)
			return null;
		return s.replaceAll("[ \\f]*[\\r\\n\\t]\\s*", " ");
	}

	public abstract String toString();
}
