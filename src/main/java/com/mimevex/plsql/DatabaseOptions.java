/*
 * Loads a single TimesTen option into the shared static options table once, when the class is
 * initialised. It reads configuration files under conf/ relative to the working directory.
 */
package com.mimevex.plsql;

import java.io.FileInputStream;
import java.util.Properties;

/**
 *
 * Holds the database based options for the converter.
 *
 */
public class DatabaseOptions
{
    public static Properties options = new Properties();

    static
    {
        try
        {
             Properties targetDbConfig = new Properties();
             targetDbConfig.load(new FileInputStream( "conf/TargetDatabaseConfiguration.conf"));
             // The options file is read only when TargetDatabase is TimesTen, compared ignoring
             // case. Any other value, or a missing one, stores the string false.
             if(targetDbConfig.getProperty("TargetDatabase") != null &&  (targetDbConfig.getProperty("TargetDatabase").equalsIgnoreCase("TimesTen")))
             {
                   Properties optionProps = new Properties();
                   optionProps.load(new FileInputStream( "conf/PLSQLToJavaOptions.conf"));
                   // The driver value is stored as written, so the option holds either that text
                   // or false.
                   if(optionProps.get("TimesTen_5_x_JDBCDriver") != null)
                   {    options.put("TimesTen", optionProps.getProperty("TimesTen_5_x_JDBCDriver"));
                   }
                   else
                        options.put("TimesTen", "false");

             }
             else
               options.put("TimesTen", "false");
       }
       catch(Exception e)
       {
           // On any failure, such as a missing file, the option falls back to false, so the key is
           // set even when loading fails.
           e.printStackTrace();
           options.put("TimesTen", "false");
       }
    }
}
