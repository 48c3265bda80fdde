/*
 * Turns a labelled block into Java text in two passes. generate resolves the children against the
 * store and replaces the child list with the results; toString then prints the header, the label
 * as "name:", and the children. A ProcedureBody child ends generate at once with its own result.
 * Inside list children, only WhileLoop, ForStatementBuilder, CursorCodegen and BasicLoop items are
 * resolved and kept, and other items of those lists are left out. Strings equal to the name print
 * as the label, which is how a cursor places it.
 */
package com.mimevex.plsql;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A labelled block whose children may be procedure bodies, loops or cursor code.
 */
public class LabelledBlock {
  /**
   * Before generate these are parsed items, possibly lists of loop and cursor items. After
   * generate they are the resolved results.
   */
  private ArrayList children = new ArrayList();

  /**
   * Shared by toString, appendTokens and finish.
   */
  private StringBuffer buffer = new StringBuffer();

  private String prefix;
  private String suffix;

  private String terminator;
  private String name;
  private Comment header;

  /**
   * Set by generate when a cursor item prints the label itself.
   */
  private boolean labelPlacedByCursor = false;

  public LabelledBlock() {
  }

  public void setHeader(Comment header){
    this.header = header;
  }

  public Object generate(Hashtable store)
  throws ConvertException, Exception{
    // Forces ":" so the label is printed as "name:" whatever setTerminator set.
    this.terminator=":";
    ArrayList resolved = new ArrayList();
    for (int i = 0; i < children.size(); i++) {
      // A procedure body short-circuits: its result is returned and the remaining children are not
      // processed.
      if (children.get(i) instanceof ProcedureBody) {
        ProcedureBody pb = (ProcedureBody) children.get(i);
        // The procedure body gets the block name through setResultVar, and its execute result is
        // returned instead of this block.
        pb.setResultVar(this.name);
        return pb.execute(store);
      }
      if (children.get(i) instanceof ArrayList) {
        ArrayList al = (ArrayList) children.get(i);
        for (int j = 0; j < al.size(); j++) {
          if (al.get(j) instanceof WhileLoop) {
            WhileLoop wl = (WhileLoop) al.get(j);
            resolved.add(wl.resolve(store));
          }
          if (al.get(j) instanceof ForStatementBuilder) {
            ForStatementBuilder fsb = (ForStatementBuilder) al.get(j);
            // The loop gets the label before it resolves.
            fsb.setLabel(name);
            resolved.add(fsb.resolve(store));
          }
          if(al.get(j) instanceof CursorCodegen) {
            // The cursor code emits the label as its preamble, just above its while, so the label
            // at the top of the block is suppressed.
            this.labelPlacedByCursor = true;
            CursorCodegen cgb = (CursorCodegen) al.get(j);
            cgb.setPreamble(name);
            resolved.add(cgb.generate(store));
          }

          if(al.get(j) instanceof BasicLoop) {
            resolved.add(((BasicLoop) al.
                          get(j)).resolve(store));
          }

        }
      }
      else
        resolved.add(children.get(i));
    }
    // Children now hold resolved objects, with non-list children kept as they were.
    this.children = resolved;
   return this;
  }

  public String toString() {
    // Cleared first, so repeated toString calls give the same text and drop anything finish
    // appended.
    buffer.setLength(0);
    if (header != null){
      buffer.append(header.toString());
    }
    // Printed at the top unless a cursor child already places it.
    if (!labelPlacedByCursor)
      buffer.append(name + terminator + "\n");

    for (int i = 0; i < children.size(); i++) {
      if (children.get(i) instanceof ArrayList) {
        ArrayList al = (ArrayList) children.get(i);
        // Nested lists are printed depth first, with the same label rule as the strings below.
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
        // With name "outer", a token "OUTER" prints as "outer:" plus a newline. A null name
        // matches nothing.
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
    // An unset prefix or suffix prints as "null".
    buffer.append(this.prefix + this.name + this.suffix);
    return buffer.toString();
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTerminator(String terminator) {
    // generate always resets this to ":", so the value only shows when toString runs before
    // generate.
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
