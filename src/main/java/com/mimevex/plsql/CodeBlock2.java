package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A labelled block whose children may be procedure bodies, loops or cursor code.
 */
public class CodeBlock2 {
  private ArrayList children = new ArrayList();

  private StringBuffer buffer = new StringBuffer();

  private String prefix;
  private String suffix;

  private String terminator;
  private String name;
  private Comment writer;

  private boolean negated = false;

  public CodeBlock2() {
  }

  public void setWriter(Comment writer){
    this.writer = writer;
  }

  public Object generate(Hashtable store)
  throws ConvertException, Exception{
    // Forces ":" so the label is printed as "name:" whatever setTerminator set.
    this.terminator=":";
    ArrayList tempItems = new ArrayList();
    for (int i = 0; i < children.size(); i++) {
      // A procedure body short-circuits: its result is returned and the remaining children are not
      // processed.
      if (children.get(i) instanceof ProcedureBody) {
        ProcedureBody pb = (ProcedureBody) children.get(i);
        pb.setResultVar(this.name);
        return pb.execute(store);
      }
      if (children.get(i) instanceof ArrayList) {
        ArrayList al = (ArrayList) children.get(i);
        for (int j = 0; j < al.size(); j++) {
          if (al.get(j) instanceof WhileLoop) {
            WhileLoop wl = (WhileLoop) al.get(j);
            tempItems.add(wl.resolve(store));
          }
          if (al.get(j) instanceof ForStatementBuilder) {
            ForStatementBuilder fsb = (ForStatementBuilder) al.get(j);
            fsb.setLabel(name);
            tempItems.add(fsb.resolve(store));
          }
          if(al.get(j) instanceof CursorCodegen) {
            // The cursor code emits the label as its preamble, just above its while, so the label
            // at the top of the block is suppressed.
            this.negated = true;
            CursorCodegen cgb = (CursorCodegen) al.get(j);
            cgb.setPreamble(name);
            tempItems.add(cgb.generate(store));
          }

          if(al.get(j) instanceof BasicLoop) {
            tempItems.add(((BasicLoop) al.
                          get(j)).resolve(store));
          }

        }
      }
      else
        tempItems.add(children.get(i));
    }
    this.children = tempItems;
   return this;
  }

  public String toString() {
    buffer.setLength(0);
    if (writer != null){
      String t = writer.toString();
      buffer.append(t);
    }
    // Printed at the top unless a cursor child already places it.
    if (!negated)
      buffer.append(name + terminator + "\n");

    for (int i = 0; i < children.size(); i++) {
      if (children.get(i) instanceof ArrayList) {
        ArrayList al = (ArrayList) children.get(i);
        appendTokens(al);
      } else if(children.get(i) instanceof String){
       // A string equal to the name, ignoring case, is the label passed as preamble and is printed
       // as "name:" on its own line.
       if (((String)children.get(i)).equalsIgnoreCase(this.name))
        buffer.append(name + terminator + "\n");
       else
         buffer.append(children.get(i).toString());
      }
      else
        buffer.append(children.get(i).toString());
    }
    return buffer.toString();
  }

  public void appendTokens(ArrayList al){
    for (int j =0; j<al.size();j++){
      if (al.get(j) instanceof ArrayList)
        appendTokens((ArrayList)al.get(j));
      else if (al.get(j) instanceof String){
        if (((String)al.get(j)).equalsIgnoreCase(this.name))
        buffer.append(name + terminator + "\n");
      else
        buffer.append(al.get(j).toString());
      }else
        buffer.append(al.get(j).toString());
    }
  }

  /**
   * Appends to the same buffer as toString, so calling toString and then this yields both outputs.
   */
  public String finish() {
    buffer.append(this.prefix + this.name + this.suffix);
    return buffer.toString();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTerminator(String terminator) {
    this.terminator = terminator;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public void setChildren(ArrayList children) {
    this.children = children;
  }

}
