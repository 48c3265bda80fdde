/*
 * Keeps one list as both its printed parts and its resolve input, and setTokens replaces it in
 * both places. resolve walks the list and replaces each StatementConverter2 entry with its
 * converted result. Printing after resolve therefore shows converted bodies.
 */
package com.mimevex.plsql;

import com.mimevex.codegen.FragmentBuilder;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Generated Java held as a token list: Strings such as "if" or "{", nested lists of converted
 * expression tokens, and statement objects (StatementConverter2, ThrowStatement ...). Printing is
 * FragmentBuilder's: the annotation as prefix, then the tokens flattened depth first.
 */
public class ExpressionFormatter extends FragmentBuilder
{
	private ArrayList tokens = new ArrayList();

	public ExpressionFormatter()
	{
		setPrefix("");
		setParts(tokens);
	}

	public void setTokens(ArrayList tokens)
	{
		this.tokens = tokens;
		// FragmentBuilder prints the list given to setParts, so it must receive the new list as
		// well.
		setParts(tokens);
	}

	/**
	 * The comment printed before the tokens.
	 */
	public void setAnnotation(Comment annotation)
	{
		// A null annotation sets an empty prefix rather than printing "null".
		setPrefix(annotation == null ? "" : annotation.toString());
	}

	/**
	 * Converts the statement lists among the tokens, nested lists included, and returns this.
	 */
	public Object resolve(Hashtable scope) throws ConvertException, Exception
	{
		convertLists(tokens, scope);
		return this;
	}

	private void convertLists(ArrayList list, Hashtable scope) throws ConvertException, Exception
	{
		for(int i = 0; i < list.size(); i++)
		{
			if(list.get(i) instanceof StatementConverter2)
			{
				// Replaced in place, inside the same list the printer holds.
				list.set(i, ((StatementConverter2)list.get(i)).convert(scope));
			}
			else if(list.get(i) instanceof ArrayList)
			{
				// Nested lists are searched depth first. Strings and other objects are left as
				// they are.
				convertLists((ArrayList)list.get(i), scope);
			}
		}
	}
}
