/*
 * Models a PL/SQL transaction-control statement and turns it into Java text. The setters fill in
 * the parsed parts, and resolve rewrites them for output. toString then writes an optional wrapped
 * statement followed by the commit call. If toString runs before resolve, the raw commit text is
 * printed with no guard.
 */
package com.mimevex.plsql;

import java.util.Hashtable;

public class CommitStatement
{
    private String commit;
    private String rollback;
    private String savepoint;
    private String prefix;
    private String guard;
    private PlSqlStatement statement;

    public CommitStatement ()
    {
    }


    public void setCommit (String commit)
    {
        this.commit = commit;
    }


    public void setRollback (String rollback)
    {
        this.rollback = rollback;
    }


    public void setSavepoint (String savepoint)
    {
        this.savepoint = savepoint;
    }


    public void setStatement (PlSqlStatement statement)
    {
        this.statement = statement;
    }


    public void setPrefix (String prefix)
    {
        this.prefix = prefix;
    }


    /**
     * Only a commit survives resolution. It becomes a commit on mimevex_conn, guarded so it runs
     * only when auto-commit is off. Rollback, savepoint and prefix are always dropped.
     */
    public CommitStatement resolve (Hashtable env)
    {
        if (commit != null)
        {
            // The guard is set only here, so it appears only after resolve has seen a commit.
            guard = "if(!mimevex_conn.getAutoCommit())";
            commit = "mimevex_conn.commit()";
        }

        rollback = null;
        savepoint = null;
        prefix = null;

        return this;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // The wrapped statement, if any, is written first so that its text comes before the
        // commit.
        if (statement != null)
            buffer.append(statement.toString());

        // Nothing is written for the commit part when commit is null. A parsed rollback or
        // savepoint alone therefore yields only the wrapped statement's text.
        if (commit != null)
        {
            if (guard != null)
                buffer.append(guard);

            buffer.append("\n\t");
            buffer.append(commit);
            buffer.append(";\n");
        }

        return buffer.toString();
    }
}
