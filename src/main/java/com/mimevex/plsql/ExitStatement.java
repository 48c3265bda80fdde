/*
 * Produces the Java exit from a loop. With no condition, generate returns this object, whose
 * toString prints the break line. Otherwise it returns a formatter holding "if(", the converted
 * condition tokens, ")" and a one-item block that contains this object. keyword is only fixed
 * inside generate, so toString is meant to run after it.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * An exit statement such as "break label;", optionally wrapped in an if.
 */
public class ExitStatement  {
  private String label;
  private ArrayList conditionTokens;
  private String keyword;
  private String suffix;
  /**
   * Never cleared, so the text of every toString call accumulates.
   */
  private StringBuffer buffer = new StringBuffer();
  private Comment header;
  private String condition;

  public ExitStatement() {
  }


  public void setHeader(Comment header){
    this.header = header;
  }

  /**
   * keyword is reset to "break" on every call, so setKeyword has no effect on generated output.
   * Only whether condition is null matters; the if test is built from conditionTokens.
   */
  public Object generate(Hashtable store)
                                         throws ConvertException{
    ArrayList results = new ArrayList();
    SqlExpressionConverter converter = new SqlExpressionConverter();
    ExpressionFormatter formatter = new ExpressionFormatter();
    StatementConverter2 body = new StatementConverter2();
    ArrayList bodyItems = new ArrayList();
    keyword="break";
    if (condition!=null){
      results.add("if");
      results.add("(");
      // The condition tokens are converted against the same store that generate was given.
      results.add(converter.convertTokens(conditionTokens,store));
      results.add(")");
      bodyItems.add(this);
      body.setItems(bodyItems);
      results.add("\n");
      // The if body is this block itself, so its toString supplies the break line.
      results.add(body);
      formatter.setTokens(results);
      return formatter;
    }else
      return this;
  }
  /**
   * Appends to a buffer kept across calls, so a second call returns the text twice. suffix is
   * appended as is, e.g. ";" gives "break outer;".
   */
  public String toString(){
    if (header != null)
      buffer.append(header.toString());
    // Before generate runs, keyword is whatever setKeyword gave, or null, which prints as "null".
    buffer.append(keyword);
    if (label != null)
      buffer.append(" "+label);
    // An unset suffix prints as "null". With no header or label and suffix ";", the output is
    // "break;" and a newline.
    buffer.append(suffix+"\n");
    return buffer.toString();
  }
  public void setLabel(String label) {
    this.label = label;
  }
  public void setConditionTokens(ArrayList conditionTokens) {
    this.conditionTokens = conditionTokens;
  }
  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }


  public void setCondition(String condition) {
    this.condition = condition;
  }


  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }
}
