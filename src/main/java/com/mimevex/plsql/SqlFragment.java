/*
 * Holds a SQL fragment's text, label, name and item list, and renders the items as text once,
 * reusing that result afterward.
 */
package com.mimevex.plsql;

import java.util.ArrayList;

public class SqlFragment 
{

	private String text;
	private String cachedText;
	private String label;
	private String name;
	private ArrayList items;

	public void setText(String text) 
	{
		this.text = text;
	}

	public void setCachedText(String text)
	{
		this.cachedText = text;
	}
	public void setItems(ArrayList items)
	{
		this.items = items;

	}
	public void setLabel(String label) 
	{
		this.label = label;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ArrayList getItems()
	{
		return items;
	}
	public String getText() {
		return text;
	}

	public String renderText()
	{
		//the text is built from the items once and cached
		if(this.cachedText == null)
		{
			// Uses the list's bracketed, comma-separated form; later setItems calls leave an
			// already cached value unchanged.
			cachedText = items.toString();
			
		}
		return cachedText;
	}
}
