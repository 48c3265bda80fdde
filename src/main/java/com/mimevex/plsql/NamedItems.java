/*
 * Stores a name and a list of items supplied through its setters, plus a private buffer, and reset
 * leaves all three untouched.
 */
package com.mimevex.plsql;

import java.util.ArrayList;

public class NamedItems 
{
    private String name;
    private ArrayList items;
    private StringBuffer buffer = new StringBuffer();

  public NamedItems()
  {
  }

    public void setName (String name)
    {
        this.name = name;
    }


    public void setItems (ArrayList items)
    {
        this.items = items;
    }


    public void reset ()
    {
    }
}
