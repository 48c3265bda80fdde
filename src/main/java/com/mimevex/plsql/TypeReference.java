/*
 * Holds a type name; resolve returns the same object unchanged and toString always yields an empty
 * string.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

public class TypeReference
{
  String name;

  public void setName (String name)
  {
    this.name = name;
  }


  public TypeReference resolve (Hashtable scope)
  {
    return this;
  }


  public String toString()
  {
    return "";
  }
}
