// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi;

import com.adventnet.swissqlapi.sql.statement.CommentClass;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;

/**
 * Parses one SQL statement into the model classes. The text is handed on to JSqlParser after
 * the parts it does not read are taken out here: leading comments (kept as the CommentClass),
 * WHERE CURRENT OF (kept as the WhereCurrentClause), BULK COLLECT, and a closing ";" or "/".
 */
public class SwisSQLAPI
{
	private static final Pattern WHERE_CURRENT_OF =
		Pattern.compile("\\bWHERE\\s+CURRENT\\s+OF\\s+(\"[^\"]+\"|[\\w$#.]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern BULK_COLLECT = Pattern.compile("\\bBULK\\s+COLLECT\\s+(?=INTO\\b)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DML = Pattern.compile("^(UPDATE|DELETE)\\b", Pattern.CASE_INSENSITIVE);

	private String sql;

	public SwisSQLAPI(String sql)
	{
		this.sql = sql;
	}

	public SwisSQLStatement parse() throws Exception
	{
		if(sql == null)
			throw new Exception("No SQL text given");
		String text = sql;
		StringBuffer comment = new StringBuffer();
		while(true)
		{
			text = text.trim();
			if(text.startsWith("/*"))
			{
				int end = text.indexOf("*/", 2);
				if(end < 0)
					throw new Exception("Unterminated comment in: " + sql);
				comment.append(comment.length() > 0 ? "\n" : "").append(text.substring(0, end + 2));
				text = text.substring(end + 2);
			}
			else if(text.startsWith("--"))
			{
				int end = text.indexOf('\n');
				String line = end < 0 ? text.substring(2) : text.substring(2, end);
				// kept as a block comment, since the comment is printed into Java source
				comment.append(comment.length() > 0 ? "\n" : "").append("/*").append(line.replace("*/", "* /").trim()).append(" */");
				text = end < 0 ? "" : text.substring(end + 1);
			}
			else
				break;
		}
		while(text.endsWith(";") || text.endsWith("/"))
			text = text.substring(0, text.length() - 1).trim();
		if(text.length() == 0)
			throw new Exception("No SQL statement in: " + sql);

		String cursorId = null;
		if(DML.matcher(text).find())
		{
			Matcher m = WHERE_CURRENT_OF.matcher(text);
			if(m.find())
			{
				cursorId = m.group(1);
				text = text.substring(0, m.start()) + text.substring(m.end());
			}
		}
		text = BULK_COLLECT.matcher(text).replaceAll("");

		Statement statement = CCJSqlParserUtil.parse(text);
		if(statement == null)
			throw new Exception("Not a SQL statement: " + sql);
		SwisSQLStatement result = new ModelBuilder().statement(statement, cursorId);
		if(comment.length() > 0)
		{
			CommentClass commentClass = new CommentClass();
			commentClass.setComment(comment.toString());
			result.setCommentClass(commentClass);
		}
		return result;
	}
}
