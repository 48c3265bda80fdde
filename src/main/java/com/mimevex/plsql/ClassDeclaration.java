/*
 * Renders a parsed class as Java-like source text. toString writes the name given to setName, then
 * walks the list given to setMembers in order. Runs of variables become field declarations, and
 * every other member is written through its own toString. setMembers must be called before
 * toString, because members is read directly.
 */
package com.mimevex.plsql;

import java.util.ArrayList;

public class ClassDeclaration
{
    private String name;
    private ArrayList members;

  public ClassDeclaration()
  {
  }

  public String toString()
  {
        StringBuffer buffer = new StringBuffer();

    buffer.append ("\n");
    buffer.append ("class ");
    buffer.append (name);
    buffer.append ("\n");
    buffer.append ("{\n");

        // Both loops share index, so each member is written once and in list order. For example,
        // [variable, other, variable] is written as variable, other, variable.
        int index = 0;
        while (index < members.size())
        {
            while (index < members.size() && members.get(index) instanceof PlSqlVariable)
            {
                // This loop writes out the variables in the specified order..
                PlSqlVariable memberVariable = (PlSqlVariable) members.get(index);

                // A variable with a modifier renders itself. Otherwise a plain "access type name;"
                // declaration is built here.
                if (memberVariable.getModifier() != null)
                    buffer.append (memberVariable.toString());
                else
                {
                    buffer.append (memberVariable.getAccessModifier() + " "+ memberVariable.getDataType()
                                        + " " + memberVariable.getVariableName() + ";\n");
                }

                index++;
            }

            // After a run of variables, the next member, if there is one, is written and the outer
            // loop starts a new variable run.
            if (index < members.size())
            {
                buffer.append (members.get(index).toString());
                index++;
            }
         }

    buffer.append ("}");

        return buffer.toString();
  }

 public void setName (String name)
 {
   this.name = name;
 }


 public void setMembers (ArrayList members)
 {
   this.members = members;
 }
}
