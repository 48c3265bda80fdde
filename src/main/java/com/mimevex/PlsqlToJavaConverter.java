/*
 * Converts PL/SQL source files into Java classes, and for each result writes compile and run
 * scripts plus a Main_ launcher class. A console prompt, or a conf file in -inputfile mode,
 * gathers the source, target and package, then main2 expands a '*' pattern and runs
 * convertProject; convertProjectWithReports is a variant that places output by object-type folder
 * and logs parse and convert failures to report files. Each file is parsed by a Registry into
 * statements, each statement is converted into a list of ClassSourceGenerator objects, and the
 * list is written by writeJavaFile and scripted by writeScriptsWithPrefix. Files whose conversion
 * throws ConvertException are retried once after all other files. Static fields hold the session,
 * license checker, error stream and flags shared by all instances, and the session must be loaded
 * before converting, since every converted file is recorded in it.
 */
package com.mimevex;

import com.adventnet.swissql.d.c;
import com.adventnet.swissql.d.d;
import com.mimevex.license.LicenseManager;
import com.mimevex.plsql.ClassSourceGenerator;
import com.mimevex.plsql.ConvertException;
import com.mimevex.plsql.MetaDataLoader;
import com.mimevex.plsql.Registry;
import com.mimevex.plsql.StatementConverter;
import com.mimevex.plsql.util.ErrorReporter;
import com.mimevex.util.ConverterSession;
import com.mimevex.util.FileTidier;
import com.mimevex.util.PathConstants;
import com.mimevex.util.SourceFormatter;
import com.mimevex.util.stats.ConversionStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances carry one run's settings: paths, package, generated files and stats. The static fields
 * are shared by every instance and by the static entry points.
 */
public class PlsqlToJavaConverter {
    /**
     * Source path from the prompt. Its last part may hold a '*' pattern, which main2 expands with
     * matchingFiles; a name with no directory part is made absolute against user.dir.
     */
    private String sourceFileName;
    /**
     * Either a .java path or a directory. When it names an existing directory after the prompt, a
     * file name derived from the source is appended; main2 then converts into its parent
     * directory.
     */
    private String targetFileName;
    /**
     * Typed at the prompt or read from the conf, and null when left blank; both convert methods
     * overwrite it with their argument. writeScriptsWithPrefix reads this field, not its own
     * argument, to pick the launcher's package.
     */
    private String packageName = null;
    /**
     * Comes from output_directory in the conf, falling back to user.dir when that is blank in
     * -inputfile mode. The convert methods set it to their output argument, and
     * convertProjectWithReports opens its report logs in it.
     */
    private String outputDirectory = null;
    /**
     * Comes from input_directory in the conf and is used only in -inputfile mode, as the folder
     * that the typed source name is taken relative to.
     */
    private String inputDirectory = null;
    /** Set once the prompt's settings are confirmed; a prompt that ends otherwise converts nothing. */
    private boolean confirmed = false;
    /**
     * Shared by all instances and set by openSession or setConverterSession. Each converted file
     * is added to it and it is saved right after, so it must be set before a convert method runs.
     */
    private static ConverterSession converterSession;
    /**
     * Set by main2 when the first argument is -inputfile. The prompt then reads the package and
     * directories from conf/PLSQLToJavaOptions.conf and skips the package question.
     */
    private static boolean inputFileMode = false;
    /**
     * Holds the absolute paths of the .java files that writeJavaFile wrote, with no duplicates.
     * Each convert method starts it as a new Vector, so writeJavaFile depends on a convert method
     * having run first.
     */
    private Vector generatedFiles; 
    private Vector reportedFiles;
    /**
     * The no-argument constructor opens this on the error log under logs. ErrorReporter.report
     * writes failures from the prompt and from main2 to it.
     */
    public static PrintStream errorStream; 
    public static boolean debugMode = false;
    public static boolean verboseMode = false;
    public static String lastMessage = null;
    public static boolean stopOnError = false;
    public static boolean overwriteOutput = false;
    public static boolean quietMode = false;
    private String projectName = null;
    private boolean useMetadata;
    /**
     * After every converted file this is replaced by a freshly loaded LicenseManager, which is
     * then updated from the session's usage and saved.
     */
    private static LicenseManager licenseChecker;
    /**
     * Stays null until a convert method finishes. convertProject fills the total, converted and
     * skipped counts; convertProjectWithReports fills the per-object-type counts.
     */
    private ConversionStats conversionStats = null;
    
    /**
     * The stream is static, so setting it here changes it for every instance.
     */
    public void setErrorStream(PrintStream stream)
    {
    	errorStream = stream;
    }
    public static ArrayList listFiles(String pwdd, boolean bln){
        return null;
    }
    public void setProjectName(String pname){
	projectName = pname;
    }
    public static void applyOptions(HashMap hash){
    }
    public static void loadDefaults(){
    }
    public void setUseMetadata(boolean flag){
        useMetadata = flag;            
    }
    /**
     * The session is saved before it is stored, so a null argument throws and leaves the field as
     * it was.
     */
    public static void setConverterSession(ConverterSession cs)
    {
        cs.save();
        converterSession = cs;
    }
    
   
    public void setReportedFiles(Vector rFiles){
        reportedFiles = rFiles;
    }

    /**
     * Loads a session into the shared field and returns it. If loading throws, the trace is
     * printed, the field keeps its previous value and null is returned; main2 then stops before
     * converting.
     */
    public static ConverterSession openSession()
    {
        try
        {
            converterSession = new ConverterSession().load();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return converterSession;
    }
    /**
     * The manager is saved before it is stored, so a null argument throws before the field
     * changes.
     */
    public static void setLicenseChecker(LicenseManager lm)
    {
        lm.save();
        licenseChecker = lm;
    }
    /**
     * Each call loads a new LicenseManager into the shared field. On failure it prints the trace,
     * returns null and leaves the field as it was; the convert methods call this after every
     * converted file and use the field right away.
     */
    public static LicenseManager createLicenseChecker()
    {
    	 try
         {
             licenseChecker = new LicenseManager().load();
         }
         catch(Exception e)
         {
             e.printStackTrace();
             return null;
         } 
         
         return licenseChecker;
    }

    /**
     * Writes sh lines that set runtime to the runtime jar under lib of the working directory,
     * source bin/setenv.sh, and copy the oraclejdbc value out of that file. bin/setenv.sh is
     * opened relative to the working directory, so this throws when run from elsewhere;
     * writeScriptsWithPrefix ignores that failure for the shell scripts.
     */
    public void writeShellEnvironment(PrintWriter script)
                        throws Exception
    {

        FileInputStream setenvStream =  new FileInputStream("bin/setenv.sh");
        String userDir;
		userDir = System.getProperty("user.dir");

        script.println("runtime=" + userDir + "/lib/PL2JSQLruntime.jar");
     
        script.println(". " + userDir + "/bin/setenv.sh");
        // Uses print and not println, so that the value found in setenv.sh below completes this
        // line.
        script.print("oraclejdbc=");
        
        InputStreamReader	setenvReader = new InputStreamReader(setenvStream);
        BufferedReader	reader = new BufferedReader(setenvReader);

        String line = reader.readLine();
        
        
        while(line != null)
        {
        	// Each token of a line split on '=' is compared with oraclejdbc, and on a match the
        	// next token is printed as the value. Example: 'oraclejdbc=/lib/x.jar' prints
        	// '/lib/x.jar'. The break leaves only the token loop, so the file is still read to its
        	// end.
        	StringTokenizer tokens = new StringTokenizer(line,"=");
        	
        	while(tokens.hasMoreElements())
        	{
        		String token = tokens.nextToken();
        			
        		if(token.equals("oraclejdbc"))       		
        		{
        			script.println(tokens.nextToken());
        			break;        			
        		}
        	}        
        	line = reader.readLine();
        }
    	        
        script.println("# set classpath to the AdventNet SwisSQL - Oracle to Java Edition 2.1 Jar files & SwisSQL Jar file");
        // Joins the runtime and oraclejdbc shell variables set above around the inherited
        // CLASSPATH, then exports it for the java and javac lines that callers append.
        script.println("CLASSPATH=$runtime:$CLASSPATH:$oraclejdbc");
        script.println("export CLASSPATH");
    }

    /**
     * Batch counterpart of writeShellEnvironment. It writes echo off, runtime and a call to
     * bin\setenv.bat, then the oraclejdbc value read from bin/setenv.bat and a CLASSPATH that also
     * holds the current directory. Unlike the shell version, its caller does not catch its
     * exceptions, so a missing setenv.bat stops writeScriptsWithPrefix on Windows.
     */
    public void writeWindowsEnvironment(PrintWriter script) throws Exception {
        script.println("echo off");

        String userDir;
        userDir = System.getProperty("user.dir");
        
        script.println("Set runtime=" + userDir + "\\lib\\PL2JSQLruntime.jar");
        script.println("call " + userDir + "\\bin\\setenv.bat");
        script.print("Set oraclejdbc=");
        
        FileInputStream setenvStream =  new FileInputStream("bin/setenv.bat");
        InputStreamReader	setenvReader = new InputStreamReader(setenvStream);
        BufferedReader	reader = new BufferedReader(setenvReader);

        String line = reader.readLine();
        
        while(line != null)
        {
        	// Only lines that contain '=' are examined. The first token is taken as 'Set <name>',
        	// and substring(4) removes those four characters, so that token must be at least four
        	// characters long. Example: 'Set oraclejdbc=C:\jdbc\x.jar' gives the key oraclejdbc
        	// and prints C:\jdbc\x.jar.
        	if(line.indexOf("=") != -1)
        	{
        	StringTokenizer tokens = new StringTokenizer(line,"=");

            // skip the leading "Set " of the variable name
            String name = tokens.nextToken();
            String key = name.substring(4);
        	
           	if(key.equals("oraclejdbc"))
          	{
           		if(tokens.hasMoreTokens())
           		{
           			script.println(tokens.nextToken());
           		}
           		// Reading stops at the first oraclejdbc line, whether or not that line carries a
           		// value.
           		break;
           	}
        	}
        		        
        	line = reader.readLine();
        }
            script.println("REM # set classpath to the runtime jar & oraclejdbc");
        // Adds '.' after runtime so that classes compiled by the generated script's javac -d . in
        // its working folder are found when it runs.
        script.println("set CLASSPATH=%runtime%;.;%CLASSPATH%;%oraclejdbc%");        
    }

    /**
     * Fills sourceFileName, targetFileName and packageName from the console (partly from
     * conf/PLSQLToJavaOptions.conf in -inputfile mode), creates the target directories, shows the
     * result and asks Y/N. Only an answer that lets it continue sets confirmed; any other answer
     * exits the JVM. A ConvertException for a bad source path is printed and exits after a key
     * press, and any other exception is logged through ErrorReporter, leaving confirmed false.
     */
    public void promptUserSettings() {


        try {
			int answer = 0;
            InputStreamReader inputReader = new InputStreamReader(System.in);
            BufferedReader reader = new BufferedReader(inputReader);

			// The conf is read relative to the working directory. Only package_name,
			// input_directory and output_directory are taken from it; lines with other keys are
			// read and ignored.
			if (PlsqlToJavaConverter.inputFileMode) {
				
				FileInputStream optionsStream = new FileInputStream(
						"conf/PLSQLToJavaOptions.conf");
				InputStreamReader optionsReader = new InputStreamReader(optionsStream);
				BufferedReader options = new BufferedReader(optionsReader);
				// skip the two leading comment blocks
				String line = options.readLine();
				while (line.indexOf("*/") == -1) {
					line = options.readLine();
				}
				line = options.readLine();
				while (line.indexOf("*/") == -1) {
					line = options.readLine();
				}
				line = options.readLine();
				String key = null;
				// Each remaining line is split on '=' and trimmed, and a key with no value leaves
				// its field as it was. Example: 'output_directory = out/java' sets outputDirectory
				// to 'out/java'. Every line must hold at least one token, since nextToken is
				// called on it unconditionally.
				while (line != null) {
					StringTokenizer tokens = new StringTokenizer(line, "=");

					key = tokens.nextToken().trim();

					if(key.equals("package_name"))

					{
						if (tokens.hasMoreTokens())
							packageName = tokens.nextToken().trim();
					}
					else if(key.equals("input_directory"))
					{
						if (tokens.hasMoreTokens())
							
							inputDirectory = tokens.nextToken().trim();
					}
						// This check stands outside the else-if chain above, but a key can match
						// only one of the three names, so the result is the same.
						if(key
								.equals("output_directory")) {
							
							if (tokens.hasMoreTokens())
								
								
								outputDirectory = tokens.nextToken().trim();
						}

						line = options.readLine();
				}
			}
			System.out
					.print("\nEnter source PL/SQL file name. The directory path should be relative to the ");
                        if(PlsqlToJavaConverter.inputFileMode && (inputDirectory != null && (!inputDirectory.equals(""))))
                            System.out.println(inputDirectory +" Directory\n");
                        else
                            System.out.println("PL2JSQL1.1 Home Directory\n");
			sourceFileName = reader.readLine().trim();
                        // With a non-empty input_directory, the typed name is taken relative to
                        // it, and a name with no directory part is then made absolute against
                        // user.dir. Example: input_directory 'src' and 'a.sql' give 'src/a.sql',
                        // which has a parent and is kept as it is.
                        if(PlsqlToJavaConverter.inputFileMode && (inputDirectory != null && (!inputDirectory.equals(""))) )
                            sourceFileName = inputDirectory + "/" +sourceFileName;
                        if(new File(sourceFileName).getParent() == null)
                            sourceFileName = System.getProperty("user.dir") +"/" +sourceFileName;
                        
                        File sourceFile = new File(sourceFileName);

                        // A directory is rejected outright. A name with '*' is checked only for an
                        // existing parent directory, since matchingFiles expands the pattern
                        // later; any other name must exist.
                        if(sourceFile.isDirectory())
                                throw new ConvertException("You have given a Directory Name, not a plsql file name. Specify the Valid plsql source file name");
                        if(sourceFileName.indexOf("*") != -1)
                        {
                            File parentFile = new File(sourceFile.getParent());
                            if((!parentFile.exists()) )
                                throw new ConvertException("Given File NotFound,Give the Valid plsql source file name");
                        }
                        else if((!sourceFile.exists()) )
                                throw new ConvertException("Given File NotFound,Give the Valid plsql source file name");

                        System.out
				.print("\nEnter target Java file name. The directory path should be relative to the ");
                        if(PlsqlToJavaConverter.inputFileMode && (outputDirectory != null && (!outputDirectory.equals(""))))
                        {
                            System.out.println(outputDirectory +" Directory\n");
                            // An output_directory from the conf is created here, before the target
                            // name is asked for.
                            new File(outputDirectory).mkdirs();
                        }
                        else
                            System.out.println("PL2JSQL2.1 Home Directory\n");
                        // Interactive mode offers the source's directory as the default target,
                        // which an empty answer selects below.
                        if(PlsqlToJavaConverter.inputFileMode == false)
                        {
                            System.out.print("Hit Enter if you want target Directory to be same as Input Directory ( ");
                            if(sourceFile.getParent() == null)
                            {
                                sourceFileName = System.getProperty("user.dir") +sourceFileName;
                                System.out.print(System.getProperty("user.dir"));
                            }
                            else
                                System.out.print(sourceFile.getParent());
                            System.out.println(" )\n");
                        }
                        else
                        {
                            System.out.print("Hit Enter if you want target Directory to be same as ");
                            // In -inputfile mode a blank output_directory falls back to user.dir.
                            // Since it is then no longer blank, the typed target is taken relative
                            // to it below.
                            if(PlsqlToJavaConverter.inputFileMode && (outputDirectory == null ||outputDirectory.equals("")))
                            {
                                    outputDirectory= System.getProperty("user.dir");
                                    System.out.println("PL2JSQL2.1 Home Directory\n");
                            }
                            else
                                System.out.println(outputDirectory +" Directory\n");
                            
                        }

			targetFileName = reader.readLine().trim();
                        // With an output directory set, the typed target is appended to it.
                        // Example: 'out' and 'A.java' give 'out/A.java'; an empty answer gives
                        // 'out/', which is not empty and so is created as a directory.
                        if(PlsqlToJavaConverter.inputFileMode && (outputDirectory != null && ((!outputDirectory.equals("")))))
                        {
                            if(targetFileName != null)
                            {
                                
                            }
                            targetFileName = outputDirectory + "/" +targetFileName;
                        }

                        // A name containing .java is treated as a file, so only its parent is
                        // created; any other non-empty name is created as a directory. An empty
                        // answer can reach the else branch only in interactive mode, where it
                        // reuses the source's directory.
                        if(! targetFileName.equals(""))
                        {
                            if(targetFileName.indexOf(".java") != -1)
                            {
                                File targetFile = new File(targetFileName);
                                 new File(targetFile.getParent()).mkdirs();
                            }
                            else
                                new File(targetFileName).mkdirs();
                        }
                        else
                        {
                            if(sourceFile.getParent() != null)
                                targetFileName = sourceFile.getParent();
                            else
                                targetFileName = System.getProperty("user.dir");
                        }
                        // Only interactive mode asks for the package. A blank answer becomes null;
                        // in -inputfile mode packageName keeps the conf value, or null.
                        if(PlsqlToJavaConverter.inputFileMode == false)
                        {
                            System.out.println("\nEnter Package Name\n");
                            packageName = reader.readLine();

                            if (packageName.trim().equals(""))
                                    packageName = null;
                        }
                        // Collapses doubled slashes left by the joins above, and on Windows turns
                        // every '/' into '\' for display and later use.
                        sourceFileName = sourceFileName.replaceAll("//","/");
                        String currentOS = System.getProperty("os.name");
                        if (currentOS.toUpperCase().startsWith("WIN")) 
                        {
                            sourceFileName = sourceFileName.replace('/','\\');
                        }
                        System.out.println("Your Source PlSql File is "+sourceFileName+"\n");
                        // When the target is an existing directory, the source name up to its
                        // first '.' gets a java extension and is appended. Example: 'emp.pkg.sql'
                        // in target 'out' gives 'out/emp.java'.
                        if(new File(targetFileName).isDirectory())
                        {
                            String sourceName = sourceFile.getName();
                            String targetName = sourceName.substring(0,sourceName.indexOf(".")+1).concat("java");
                            targetFileName = targetFileName+"/"+targetName;
                            targetFileName = targetFileName.replaceAll("//","/");
                        }
		     		
                        currentOS = System.getProperty("os.name");
                        if (currentOS.toUpperCase().startsWith("WIN")) 
                        {
                            targetFileName = targetFileName.replace('/','\\');
                        }
                        System.out.println("Your Target Java File is "+targetFileName+"\n");
                        System.out.print("Package Name for the generated java file is ");
                        if(packageName == null || packageName.equals(""))
                            System.out.println("\" \"\n");
                        else
                            System.out.println(packageName+"\n");
                        System.out.println("Do you want to continue?(Y/N)");
                        // read returns a single character code, and 10 is a line feed, so pressing
                        // Enter alone counts as yes. Only the first character is checked, so 'yes'
                        // also continues.
                        answer = reader.read();

                        if (!((answer == 'y') || (answer == 'Y')
					|| (answer == 10))) {

				System.exit(0);

			}
			// Reached only after an answer that allows continuing; main2 checks this before
			// converting anything.
			confirmed = true;

                  } catch (ConvertException e) {
                        try{  
                             // Bad source paths end here: the message is shown and the JVM exits
                             // after any key. If that read itself throws, the exception is printed
                             // and the method returns.
                             System.out.println(e.toString());
                             System.out.println("Enter any key to Exit");
                             System.in.read();
                             System.exit(0);
                          }
                          	  catch (Exception e1) {
                               System.out.println(e1.toString());
                          }               
                }
		catch (Exception e) 
	      {
			// Any other failure is printed and reported to errorStream by ErrorReporter. confirmed
			// stays false, so main2 converts nothing.
			System.out.println("Error occured during conversion.\nSee logs/PL2JSQLError.log for error details");
			System.out.println("Error occured during conversion in file "+sourceFileName);
                        ErrorReporter.report(e,errorStream);
			
                }
    }

    /**
     * Same as writeScriptsWithPrefix with an empty prefix, so the javac line names the generated
     * class relative to the script's directory.
     */
    public void writeScripts(String dirName, String pkgName, String cName, ArrayList classes) throws Exception
    {
    	writeScriptsWithPrefix(dirName,pkgName,cName,classes,"");
    }
    
    /**
     * Writes a compile script and a run script for cName into dirName, chosen by os.name: sh on
     * Linux, bat on Windows, none on other systems. It then writes the Main_<cName>.java launcher
     * under dirName/pkgName on every system. prefixLoc goes before the generated class's path in
     * the javac line, so that class can live in another folder than the scripts.
     */
    public void writeScriptsWithPrefix(String dirName, String pkgName, String cName, ArrayList classes,String prefixLoc) throws Exception
    {
        // Main_ goes into the package of the generated classes, which convertProject leaves to
        // com.adventnet.swissql for a blank or "." package.
        String mainPackage = packageName != null && !packageName.trim().equals("") && !packageName.equals(".") ? packageName : "com.adventnet.swissql";
        String currentOS = System.getProperty("os.name");
        // Only an os.name equal to 'Linux', ignoring case, gets sh scripts; names such as Mac OS X
        // get no scripts at all.
        if (currentOS.equalsIgnoreCase("LINUX")) {

           FileOutputStream compileStream = new FileOutputStream(dirName + "/" + "compile" + cName + ".sh");
            OutputStreamWriter compileWriter = new OutputStreamWriter(compileStream);
            PrintWriter compileScript = new PrintWriter(compileWriter);

            //Add environment setting to the script
            try {
                // A failure to write the environment lines, such as a missing bin/setenv.sh, is
                // ignored, and the rest of the script is still written.
                this.writeShellEnvironment(compileScript);
            } catch (Exception e) {
            }
            // The scripts create a conf folder where they run and copy JDBCConnection.conf into it
            // from the conf folder of the working directory.
            compileScript.println("mkdir conf");
            compileScript.println("cp \"" + System.getProperty("user.dir") + "/" + "conf/JDBCConnection.conf\" conf/");
            // The package branch is taken only when packageName is set and pkgName is not blank.
            // Example: pkgName 'p', cName 'emp' and prefix 'out/' give 'javac -d . p/Main_emp.java
            // out/p/emp.java'.
            if (packageName != null && !pkgName.trim().equalsIgnoreCase("")) {
                compileScript.println("\"$javahome\"/bin/javac -d . " + pkgName + "/Main_" + cName + ".java " + prefixLoc + pkgName + "/" + cName + ".java");
            } else {
                compileScript.println("\"$javahome\"/bin/javac -d . Main_" + cName + ".java " + prefixLoc + cName + ".java");
            }
            compileScript.close();

            FileOutputStream runStream = new FileOutputStream(dirName + "/" + "run" + cName + ".sh");
            OutputStreamWriter runWriter = new OutputStreamWriter(runStream);
            PrintWriter runScript = new PrintWriter(runWriter);

            //Add environment setting to the script
            try {
                this.writeShellEnvironment(runScript);
            } catch (Exception e) {
            }
            // The run script starts Main_<cName> by its fully qualified name in mainPackage, with
            // no newline after it.
            runScript.print("\"$javahome/bin/java\" ");
            runScript.print(mainPackage + ".");
            runScript.print("Main_" + cName);
            runScript.close();

        }
        else if (currentOS.toUpperCase().startsWith("WIN")) 
        {
        	// The prefix's '/' become '\' for the batch javac line. The output files are still
        	// opened with '/' paths, which Java accepts on Windows.
        	String prefixLocWin = prefixLoc.replace('/','\\');
        	
            FileOutputStream compileStream = new FileOutputStream(dirName + "/" + "compile" + cName + ".bat");
            OutputStreamWriter compileWriter = new OutputStreamWriter(compileStream);
            PrintWriter compileScript = new PrintWriter(compileWriter);

            //Add environment setting to the script
            this.writeWindowsEnvironment(compileScript);
            compileScript.println("md conf");
            compileScript.println("copy  \"" + System.getProperty("user.dir") + "\\" + "conf\\JDBCConnection.conf\" conf");
            if (packageName != null && !pkgName.trim().equalsIgnoreCase("")) {
                compileScript.println("\"%javahome%\\bin\\javac\" -d . " + pkgName + "\\Main_" + cName + ".java " + prefixLocWin + pkgName + "\\"+ cName + ".java");
            } else {
                compileScript.println("\"%javahome%\\bin\\javac\" -d . Main_" + cName + ".java "+ prefixLocWin+ cName + ".java");
            }
            compileScript.close();

            FileOutputStream runStream = new FileOutputStream(dirName + "/" + "run" + cName + ".bat");
            OutputStreamWriter runWriter = new OutputStreamWriter(runStream);
            PrintWriter runScript = new PrintWriter(runWriter);

            //Add environment setting to the script
            this.writeWindowsEnvironment(runScript);
                // Turns echo back on, after writeWindowsEnvironment turned it off, so the java
                // command is shown when it runs.
                runScript.println("echo on");
                runScript.print("\"%javahome%\\bin\\java\" ");
                runScript.print(mainPackage + ".");
                runScript.println("Main_" + cName);
            runScript.close();
        }
        FileOutputStream out = new FileOutputStream(dirName + "/" + pkgName + "/Main_" + cName + ".java");
        OutputStreamWriter os = new OutputStreamWriter(out);
        PrintWriter pw = new PrintWriter(os);
        StringBuffer sb = new StringBuffer();
        sb.append("/* @(#)");
        sb.append("Main_" + cName + ".java  - Generated by AdventNet SwisSQL-Oracle To Java Conversion tool.*/\n");
        FileInputStream commentsStream =  new FileInputStream("conf/internal_conf/generated_java_comments.conf");
        InputStreamReader	commentsReader = new InputStreamReader(commentsStream);
        BufferedReader	reader = new BufferedReader(commentsReader);

        String line = reader.readLine();
        while (line.indexOf("*/") == -1) {
            sb.append(line);
            sb.append("\n");
            line = reader.readLine();

        }
        sb.append(line + "\n" + "\n");
        sb.append("package " + mainPackage + ";" + "\n" + "\n");
        sb.append("import java.sql.*;\n");
        sb.append("import java.util.*;\n" + "\n");
        sb.append("public class Main_" + cName + "\n");
        sb.append("{\n");
        // main declares SQLException and Exception, so the initializer code pasted into it needs
        // no try blocks of its own.
        sb.append("public static void main(String args[])  throws SQLException,Exception \n{\n");

        // The last generated class supplies the body of main, so classes must not be empty.
        ClassSourceGenerator source = (ClassSourceGenerator) classes.get(classes.size() - 1);
        String sourceInit = source.getInitializerSource();
        // Applies only when the first '.' is at index 2 or later. For an anonymous class, the
        // receiver before that '.' is replaced by the class name: "xy.run();" with class "emp"
        // becomes "emp.run();".
        if (sourceInit != null && sourceInit.indexOf(".") > 1) {
            if (source.isAnonymous()) {
                sourceInit = source.getClassName() + sourceInit.substring(sourceInit.indexOf('.'));
            }
        }
        sb.append(sourceInit);
        sb.append("}\n");
        sb.append("}\n");
        // The whole launcher text is reformatted by SourceFormatter before it is written.
        pw.print((new SourceFormatter()).format(sb.toString()));
        pw.close();

    }


    /**
     * Writes the classes of one conversion to fileName in reverse list order, each formatted by
     * SourceFormatter and followed by four newlines, then runs FileTidier on the file and records
     * its absolute path. A null list or a null first element writes nothing; the list must not be
     * empty, since its first element is read.
     */
    public void writeJavaFile(ArrayList classes, String fileName) throws Exception
    {
        if(classes == null)
            return;
	if(classes.get(0) == null)
            return;
        FileOutputStream out = new FileOutputStream(fileName);
        OutputStreamWriter os = new OutputStreamWriter(out);
	PrintWriter pw = new PrintWriter(os);
	SourceFormatter sourceFormatter = new SourceFormatter();
	// Reverse order puts the last class first in the file; the convert methods name
	// multi-statement files, and the launcher takes its body, from that same last class.
	for(int i=classes.size()-1;i>=0;i--)
	{
            pw.print(sourceFormatter.format(classes.get(i).toString()));
            pw.print("\n\n\n\n");
	}
        // The writers are closed before tidying, so FileTidier sees the complete text on disk.
        pw.close();
        os.close();
        out.close();
        File f = new File(fileName);
        new FileTidier().tidy(f);
     
        // a file the second pass writes again is listed once
        if(!generatedFiles.contains(f.getAbsolutePath()))
            generatedFiles.add(f.getAbsolutePath());
    }

    /**
     * Parses one file with a new Registry and discards the statements, so it only checks that the
     * file parses. An Exception is printed and rethrown wrapped with the file name, and an Error
     * is rethrown as an Error; the reader is closed on each of these paths.
     */
    public void parseFile(String fileName) throws Exception
    {
        FileInputStream in = new FileInputStream(fileName);
        InputStreamReader is = new InputStreamReader(in);
        try
        {
            Registry registry = new Registry(is);
            registry.parse();
            is.close();
        } catch(Exception x){
            System.err.println("ParseException in File: "+fileName);
            x.printStackTrace();
            is.close();
            throw new Exception("ParseException in File: "+fileName,x);

           } catch(Error err){
            System.err.println("ParseException in File: "+fileName);
            is.close();
            err.printStackTrace();
            throw new Error("ParseException in File: "+fileName,err);
        }
    }

    /**
     * Stops at the first file that fails, because parseFile rethrows.
     */
    public void parseFiles(String[] fileNames) throws Exception
    {
        for(int i=0;i<fileNames.length;i++)
            parseFile(fileNames[i]);
    }

    /**
     * Converts each file in order, writing its .java files into output and its scripts and Main_
     * launchers into scriptDir, and passes project and per-file events to d.do_().if__3. Files
     * whose statements throw ConvertException are retried after all files in a second pass; a
     * retry that fails the same way is printed as unresolved. Each pass parses a file once and
     * converts its statements one by one with that file's Registry, and the run ends by storing
     * the total, converted and skipped counts as stats.
     */
    public void convertProject(String[] fileName,String output,String pkgName) throws Exception
    {
		// The field keeps the argument as given, even '.' or blank, while the local pkgName
		// becomes null for those two; writeScriptsWithPrefix checks the field itself.
		this.packageName = pkgName;
		String scriptDir  = output;
		// Always empty here, so the launcher goes straight into scriptDir and the javac lines name
		// no package folder.
		String dirPath = "";
		this.generatedFiles = new Vector();
		
		if (pkgName.equals(".") || pkgName.trim().equals(""))
			pkgName = null;

		this.outputDirectory = output;
        ArrayList padFile = new ArrayList();
		ArrayList unresolvedFiles = new ArrayList();
        StatementConverter[] statements = null;
        File outdir  = new File(output);

		// mkdirs returns true only when it created the folder, so an existing folder prints
		// nothing.
		if(outdir.mkdirs())
                    System.out.println("Output Directory "+output +" created");

        // scriptDir is where the scripts and Main_ files go; "." is resolved to the working directory.
        if(scriptDir.equals("."))
		scriptDir = System.getProperty("user.dir");

		// total counts every file that is opened, and skipped counts single-statement files whose
		// statement yields no class. converted is increased once per file, in either pass.
		int total = 0;
		int converted = 0;
                int skipped = 0;
		HashMap map =  new HashMap();
		
		// Each event is a map with entitytype, entityname, status and message keys (plus data for
		// project events and filename for file events), wrapped in a new a and passed to
		// d.do_().if__3. For this start event, data is scriptDir.
		map.put("entitytype", c.try_);
		map.put("entityname","Project Name");
		map.put("data", scriptDir);
		map.put("status",c.j);
		map.put("message","Migration started for the project");
		com.adventnet.swissql.d.a event = new com.adventnet.swissql.d.a(map);
		d.do_().if__3(event);
		
		for(int i=0;i<fileName.length;i++)
		{
			ArrayList ca1= new ArrayList();
			// The file is opened before the try, so a missing file throws out of the method and
			// ends the whole run.
			FileInputStream in = new FileInputStream(fileName[i]);
			InputStreamReader is = new InputStreamReader(in);

			total++;
			// One Registry serves both the parse of this file and every statement conversion of
			// it.
			Registry registry = new Registry(is);
	                try {
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.c);
				map.put("message","Started conversion for file");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				// When parsing fails, statements is null. The file then counts only toward total and gets
				// no end-of-conversion event.
				statements = registry.parse();
			} catch(Exception x)
			{
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.h);
				map.put("message","Parsing for file failed");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				is.close();
				System.err.println("ParseException in File: "+fileName[i]);
				x.printStackTrace();
				statements = null;
			}catch(Error err)
			{
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.h);
				map.put("message","Parsing for file failed");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				System.err.println("ParseException in File: "+fileName[i]);
				is.close();
				err.printStackTrace();
				statements = null;
			}
			if(statements != null)
			{
				for(int j=0;j<statements.length;j++)
				{
                                        try
                                        {

                                            String filename = fileName[i];
                                            // Both passes name each statement by the full path.
                                            statements[j].setName(filename);

                                            // convert returns the classes of one statement, or
                                            // null when the statement yields none; ca1 keeps only
                                            // the latest result.
                                            ca1= registry.convert(pkgName,statements[j]);
                                            // Only single-statement files are counted as skipped;
                                            // in a file with several statements, a statement with
                                            // no classes is passed over without counting.
                                            if(statements.length == 1 && ca1 == null)
                                            {// no class detected in a single-statement file
                                                skipped++;
                                            }
                                            else if(ca1!=null)
                                            {
						File file = new File(filename);
                                                String fname = file.getName();		

						String javaFileName = null;
						// One statement keeps the source name with its last extension replaced,
						// e.g. emp.sql gives out/emp.java. Several statements give name_Class.java
						// from the last class, with double quotes removed, e.g. pkg.sql with class
						// "EMP_PKG" gives out/pkg_EMP_PKG.java.
						if(statements.length == 1)
						{
							if(fname.lastIndexOf(".") != -1)
								javaFileName = output+"/"+fname.substring(0,fname.lastIndexOf(".")+1)+"java";
							else
								javaFileName = output+"/"+fname+".java";
						}
						else
						{
							String classname = ((ClassSourceGenerator)ca1.get(ca1.size()-1)).getClassName();
							classname = classname.replaceAll("\"","");
							if(fname.lastIndexOf(".") != -1)
								javaFileName = output+"/"+fname.substring(0,fname.lastIndexOf("."))+"_"+classname+".java";
							else
								javaFileName = output+"/"+fname+"_"+classname+".java";
						}
	                        writeJavaFile(ca1,javaFileName);
                            	String scriptName = null;
                            	if(fname.lastIndexOf(".") != -1)
                                	scriptName = fname.substring(0,fname.indexOf("."));
                            	else
                                	scriptName = fname;
                            	// cName names the scripts and the launcher. For one statement it
                            	// is the source name up to its first '.', e.g. emp for emp.sql;
                            	// for several, it is the java file name without output+'/' and
                            	// '.java', e.g. pkg_EMP_PKG.
                            	String cName = statements.length == 1 ? scriptName : javaFileName.substring(output.length()+1,javaFileName.length()-5);
                            	if(ca1!=null)
                                	if(ca1.get(0) != null)
                                    	writeScripts(scriptDir,dirPath,cName,ca1);
											
						}
						} catch(ConvertException x){
                                                         ca1=null;
                                                         if(!padFile.contains(fileName[i]))
                                                         padFile.add(fileName[i]);

                                        }
                                        catch(Exception x)
					{
						System.err.println("ConvertException in File: "+fileName[i]);
						x.printStackTrace();
						is.close();
					}catch(Error err)
					{
						System.err.println("ParseException in File: "+fileName[i]);
						is.close();
						err.printStackTrace();
					}
				}
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.for_);
				map.put("message","End of conversion for file");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				// ca1 is reassigned for every statement, so the file counts as converted only when
				// the last statement's result is non-null. A ConvertException on that statement
				// sets it to null; a file left to the second pass is counted there. Session and
				// license usage are saved after every converted file.
				if(ca1 !=null && !padFile.contains(fileName[i]))
				{
					converted++;

                                        File file = new File(fileName[i]);
					converterSession.addFile(file,true);
                                            licenseChecker = createLicenseChecker();
                                            licenseChecker.update(converterSession.getUsage());
                                            licenseChecker.save();
                                            converterSession.save();

				}
			}
			is.close();
		}
                // second pass over the files that failed conversion in the first pass
                for(int m1=0;m1<padFile.size();m1++)
		{
                    // A retried file is parsed again with a new Registry, after every file has had
                    // its first pass.
                    FileInputStream in = new FileInputStream((String)padFile.get(m1));
                    InputStreamReader is = new InputStreamReader(in);
                    Registry registry = new Registry(is);
                    try {
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.c);
                            map.put("message","Started conversion for file");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            statements = registry.parse();
                    } catch(Exception x)
                    {
                            is.close();
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.h);
                            map.put("message","Parsing for file failed");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            System.err.println("ParseException in File: "+padFile.get(m1));
                            x.printStackTrace();
                            statements = null;
                    }catch(Error err)
                    {
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.h);
                            map.put("message","Parsing for file failed");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            System.err.println("ParseException in File: "+padFile.get(m1));
                            is.close();
                            err.printStackTrace();
                            statements = null;
                    }
                    ArrayList ca1 = new ArrayList();
                    if(statements != null)
                    {
                            for(int j=0;j<statements.length;j++)
                            {
                                    try
                                    {
                                            String filename = (String)padFile.get(m1);
                                            statements[j].setName(filename);
                                            ca1 = registry.convert(pkgName,statements[j]);
                                            // Named as in the first pass, in the output folder.
                                            String base = new File(filename).getName();
                                            base = base.lastIndexOf(".") != -1 ? base.substring(0,base.lastIndexOf(".")) : base;
                                            base = base+(statements.length == 1 || ca1 == null ? "" : "_"+((ClassSourceGenerator)ca1.get(ca1.size()-1)).getClassName().replaceAll("\"",""));
                                            writeJavaFile(ca1,output+"/"+base+".java");
                            	String sourceName = new File(filename).getName();
                            	// cName follows the first pass: the source name up to its first
                            	// '.' for a single statement, otherwise base.
                            	String cName = statements.length == 1 && sourceName.indexOf(".") != -1 ? sourceName.substring(0,sourceName.indexOf(".")) : base;
                            	if(ca1!=null)
                                	if(ca1.get(0) != null)
                                    	writeScripts(scriptDir,dirPath,cName,ca1);
                                            
                                      } 
                                       catch(ConvertException x)
                                       {
                                                    // A second ConvertException adds the file to
                                                    // unresolvedFiles, once for each statement that
                                                    // fails this way.
                                                    ca1 =null;
                                                    unresolvedFiles.add(padFile.get(m1));

                                           }
                                              catch(Exception x)
                                            {
                                                    System.err.println("ConvertException in File: "+padFile.get(m1));
                                                    x.printStackTrace();
                                                    is.close();
                                            }catch(Error err)
                                            {
                                                    System.err.println("ParseException in File: "+padFile.get(m1));
                                                    is.close();
                                                    err.printStackTrace();
                                            }
                            }
                            // A retried file counts as converted when its last statement's result
                            // is non-null, and its session and license updates follow the same
                            // order as in the first pass.
                            if(ca1 !=null)
                            {
                                    converted++;

                                    File file = new File((String)padFile.get(m1));
                                    converterSession.addFile(file,true);
                                        licenseChecker = createLicenseChecker();
                                        licenseChecker.update(converterSession.getUsage());
                                        licenseChecker.save();
                                        converterSession.save();

                            }
                    }
                    is.close();
                    // Unlike the first pass, the end event here is sent even when parsing failed.
                    map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.for_);
                            map.put("message","End of conversion for file");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);

		}
		// The '.' is resolved to user.dir only for the completion event's data.
		if(output.equals("."))
			output = System.getProperty("user.dir");
		
		map = new HashMap();
		map.put("entitytype",c.try_);
		map.put("entityname","Project Name");
		map.put("status",c.m);
		map.put("message","Migration completed for the project");
		map.put("data",output);
		event = new com.adventnet.swissql.d.a(map);
		d.do_().if__3(event);
	
		// A file counted as converted in the first pass is never in padFile, so each file is
		// counted once at most and converted never exceeds total.
		ConversionStats stats = new ConversionStats();
		stats.setTotal(total);
		stats.setConverted(converted);
		stats.setSkipped(skipped);
		setConversionStats(stats);

         for(int i=0;i<unresolvedFiles.size();i++)
		{
			// Each unresolved entry is replaced in place by its full message and then printed.
			unresolvedFiles.set(i,"File "+unresolvedFiles.get(i)+" "+"is not getting Converted to Java, because package specification has to be run before  this corresponding package body.");
			System.out.println(unresolvedFiles.get(i));

		}
		if(unresolvedFiles.size()>0){
		}

        System.out.println("Java Conversion Finished");

       }

	/**
	 * Works like convertProject, but each file's output folder comes from its own path, the script
	 * prefixes point to that folder, and parse and convert failures are also written to
	 * ParseExceptionReport.log and ConvertExceptionReport.log in the output directory. Files are
	 * counted by object type, taken from the name of the folder holding each one, and the per-type
	 * totals and conversions become the stats. Scripts and Main_ launchers still go to the
	 * original output argument.
	 */
	public void convertProjectWithReports(String[] fileName,String output,String pkgName) throws Exception
	{
		this.packageName = pkgName;
		String scriptDir  = output;
		String dirPath = "";
		this.generatedFiles = new Vector();
		if (pkgName.equals(".") || pkgName.trim().equals(""))
			pkgName = null;

		this.outputDirectory = output;
        ArrayList padFile = new ArrayList();
        ArrayList padOutput = new ArrayList();
		ArrayList unresolvedFiles = new ArrayList();
        StatementConverter[] statements = null;

        File parseReport   = null;
        FileOutputStream parseLogStream   = null;
        PrintWriter parseLog   = null;
        File convertReport   = null;
        FileOutputStream convertLogStream  = null;
        PrintWriter convertLog   = null;
        File outdir  = new File(output);

		if(outdir.mkdirs())
                    System.out.println("Output Directory "+output +" created");
        try{
            // The reports are opened in the output directory, and any failure here is only
            // printed.
            parseReport = new File(this.outputDirectory, "ParseExceptionReport.log");
            parseLogStream = new FileOutputStream(parseReport);
            parseLog = new PrintWriter(parseLogStream);
            convertReport = new File(this.outputDirectory,"ConvertExceptionReport.log");
            convertLogStream = new FileOutputStream(convertReport);
            convertLog = new PrintWriter(convertLogStream);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // From here output is only a starting value: each file below replaces it with its own
        // folder, so the completion event and the final message use the folder that was set last.
        if(output.equals("."))
            output = System.getProperty("user.dir");


		 int functionCount=0;
        int functionsConverted=0;
        int procedureCount=0;
        int proceduresConverted=0;
        int packageCount=0;
        int packagesConverted=0;
        int triggerCount=0;
        int triggersConverted=0;
        int viewCount=0;
        int viewsConverted=0;
        int tableCount=0;
        int tablesConverted=0;
        int indexCount=0;
        int indexesConverted=0;

		HashMap map =  new HashMap();
		map.put("entitytype", c.try_);
		map.put("entityname","Project Name");
		map.put("data", output);
		map.put("status",c.j);
		map.put("message","Migration started for the project");
		com.adventnet.swissql.d.a event = new com.adventnet.swissql.d.a(map);
		d.do_().if__3(event);

		for(int i=0;i<fileName.length;i++)
		{
			ArrayList ca1= new ArrayList();
			InputStreamReader is = null;
			String objectType =null;

			
			            try{
                                        // The object type is the name of the file's parent folder.
                                        // Example, with '/' as separator:
                                        // /proj/PLSQL/Function/f1.sql gives type Function and
                                        // target /proj/ConvertedJava/Function.
                                        String absolutePath = new File(fileName[i]).getAbsolutePath();
					String parentPath =absolutePath.substring(0,absolutePath.lastIndexOf(PathConstants.SEPARATOR)) ;
					objectType = parentPath.substring(parentPath.lastIndexOf(PathConstants.SEPARATOR)+1,parentPath.length());

					// output goes to <root>/ConvertedJava/<object type> next to the PLSQL folder
					String targetDir = absolutePath.substring(0,absolutePath.lastIndexOf(PathConstants.SEPARATOR+"PLSQL")) + "/ConvertedJava/" + objectType;
                                        // A package body gets a folder of its own, named after the
                                        // file without .sql: /proj/PLSQL/PackageBody/pk.sql gives
                                        // a folder pk under /proj/ConvertedJava/Package.
                                        if(objectType.equalsIgnoreCase("PackageBody"))
                                        {
                                            targetDir = absolutePath.substring(0,absolutePath.lastIndexOf(PathConstants.SEPARATOR+"PLSQL")) + "/ConvertedJava/Package/" + absolutePath.substring(absolutePath.lastIndexOf(PathConstants.SEPARATOR),absolutePath.lastIndexOf(".sql"));
                                        }

                                                   File dirOutput = new File(targetDir);
					dirOutput.mkdirs();
					output = targetDir;
                                                    
                                                     // Files of any type other than these seven are still
                                                     // converted, but no type counter includes them.
                                                     if(objectType.equalsIgnoreCase("Function")){
                                                           functionCount=functionCount+1;
						   }
                                                     else if(objectType.equalsIgnoreCase("Procedure")){
                                                           procedureCount=procedureCount+1;
						   }
                                                     else if(objectType.equalsIgnoreCase("PackageBody")){
                                                           packageCount=packageCount+1;
						   }
						   else if(objectType.equalsIgnoreCase("Trigger")){
                                                           triggerCount=triggerCount+1;
						   }
                                                    else if(objectType.equalsIgnoreCase("View")){
                                                           viewCount=viewCount+1;
						   }
						    else if(objectType.equalsIgnoreCase("Table")){
                                                           tableCount=tableCount+1;
						   }
						   else if(objectType.equalsIgnoreCase("Index")){
                                                           indexCount=indexCount+1;
						   }
                                        FileInputStream sourceStream  = new FileInputStream(fileName[i]);

                                                             is  = new InputStreamReader(sourceStream);

				}
				catch(Exception e)
				{
					// a file outside a PLSQL folder or that cannot be opened is reported and skipped
					e.printStackTrace();
					parseLog.write("ParseException in File: " + fileName[i] + "\n" + e.toString());
					continue;
				}

			Registry registry = new Registry(is);
                        try {
					map = new HashMap();
					map.put("filename",fileName[i]);
					map.put("entitytype",c.byte_);
					map.put("entityname",fileName[i]);
					map.put("status",c.c);
					map.put("message","Started conversion for file");
					event = new com.adventnet.swissql.d.a(map);
					d.do_().if__3(event);
				// A failed parse is noted on the console and in ParseExceptionReport.log, and the
				// file gets no end event.
				statements = registry.parse();
			} catch(Exception x)
			{
				is.close();
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.h);
				map.put("message","Parsing for file failed");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				System.err.println("ParseException in File: "+fileName[i]);
				x.printStackTrace();
				parseLog.write("ParseException in File: " + fileName[i]);
				parseLog.write("\n"+x.toString());
				statements = null;
			}catch(Error err)
			{
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.h);
				map.put("message","Parsing for file failed");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				is.close();
				System.err.println("ParseException in File: "+fileName[i]);
				err.printStackTrace();
				parseLog.write("ParseException in File: " + fileName[i]);
				parseLog.write("\n"+err.toString());
				statements = null;
			}
			if(statements != null)
			{
				for(int j=0;j<statements.length;j++)
				{
                                        try
                                        {
                                            String filename = fileName[i];
                                            statements[j].setName(filename);

                                            ca1= registry.convert(pkgName,statements[j]);
                                            // Unlike convertProject, no skipped count is kept
                                            // here; a null result is simply passed over.
                                            if(ca1!=null)
                                            {
                                               String fname = new File(filename).getName();
						    String javaFileName = null;
						    if(statements.length == 1)
						    {
							    if(fname.lastIndexOf(".") != -1)
								    javaFileName = output+"/"+fname.substring(0,fname.lastIndexOf(".")+1)+"java";
							    else
							            javaFileName = output+"/"+fname+".java";
						    }
						    else
						    {
							    ClassSourceGenerator lastClass = (ClassSourceGenerator)ca1.get(ca1.size()-1);
							    if(fname.lastIndexOf(".") != -1)
								    javaFileName = output+"/"+fname.substring(0,fname.lastIndexOf("."))+"_"+lastClass.getClassName().replaceAll("\"","")+".java";
							    else
								    javaFileName = output+"/"+fname+"_"+lastClass.getClassName().replaceAll("\"","")+".java";
						    }
						    writeJavaFile(ca1,javaFileName);
                                                    String scriptName = null;
                                                    if(fname.lastIndexOf(".") != -1)
                                                            scriptName = fname.substring(0,fname.indexOf("."));
                                                    else
                                                            scriptName = fname;
                                                    String cName = statements.length == 1 ? scriptName : javaFileName.substring(output.length()+1,javaFileName.length()-5);
                                                    if(ca1!=null)
                                                    	if(ca1.get(0) != null)
                                                            writeScriptsWithPrefix(scriptDir,dirPath,cName,ca1,output+"/");

                                            }
                                        } catch(ConvertException x){
                                                         ca1=null;
                                                         // padFile and padOutput are appended together, so
                                                         // they stay aligned by index.
                                                         if(!padFile.contains(fileName[i]))
                                                         {
                                                         padFile.add(fileName[i]);
                                                         padOutput.add(output);
                                                         }
                                                     }
                                        catch(Exception x)
					{
						System.err.println("ConvertException in File: "+fileName[i]);
						x.printStackTrace();
						// Apart from the console, other conversion failures also go to
						// ConvertExceptionReport.log, and the loop moves on to the next statement.
						convertLog.write("ConvertException in File: " + fileName[i]);
						convertLog.write("\n"+x.toString());
						is.close();
					}catch(Error err)
					{
						is.close();
						System.err.println("ConvertException in File: "+fileName[i]);
						err.printStackTrace();
						convertLog.write("ConvertException in File: " + fileName[i]);
                                                convertLog.write("\n"+err.toString());

					}
				}
				map = new HashMap();
				map.put("filename",fileName[i]);
				map.put("entitytype",c.byte_);
				map.put("entityname",fileName[i]);
				map.put("status",c.for_);
				map.put("message","End of conversion for file");
				event = new com.adventnet.swissql.d.a(map);
				d.do_().if__3(event);
				if(ca1 !=null && !padFile.contains(fileName[i]))
				{
					File file = new File(fileName[i]);
					converterSession.addFile(file,true);
                                            licenseChecker = createLicenseChecker();
                                            licenseChecker.update(converterSession.getUsage());
                                            licenseChecker.save();
                                            converterSession.save();
                                                     // Conversions are counted by the same folder-name
                                                     // type that the totals use above.
                                                     if(objectType.equalsIgnoreCase("Function")){
                                                           functionsConverted=functionsConverted+1;
						   }
                                                     else if(objectType.equalsIgnoreCase("Procedure")){
                                                           proceduresConverted=proceduresConverted+1;
						   }
                                                     else if(objectType.equalsIgnoreCase("PackageBody")){
                                                           packagesConverted=packagesConverted+1;
						   }
						   else if(objectType.equalsIgnoreCase("Trigger")){
                                                           triggersConverted=triggersConverted+1;
						   }
                                                    else if(objectType.equalsIgnoreCase("View")){
                                                           viewsConverted=viewsConverted+1;
						   }
						    else if(objectType.equalsIgnoreCase("Table")){
                                                           tablesConverted=tablesConverted+1;
						   }
						   else if(objectType.equalsIgnoreCase("Index")){
                                                           indexesConverted=indexesConverted+1;
						   }

				}

			}
			is.close();
		}
                // second pass over the files that failed conversion in the first pass
                for(int m1=0;m1<padFile.size();m1++)
		{
                    // The retried file is written to the folder its first pass chose.
                    output = (String)padOutput.get(m1);
                    FileInputStream in = new FileInputStream((String)padFile.get(m1));
                    InputStreamReader is = new InputStreamReader(in);
                    Registry registry = new Registry(is);
                    try {
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.c);
                            map.put("message","Started conversion for file");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            statements = registry.parse();
                    } catch(Exception x)
                    {
                            is.close();
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.h);
                            map.put("message","Parsing for file failed");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            System.err.println("ParseException in File: "+padFile.get(m1));
                            x.printStackTrace();
                            parseLog.write("ParseException in File: " + padFile.get(m1));
                            parseLog.write("\n"+x.toString());
                            statements = null;
                    }catch(Error err)
                    {
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.h);
                            map.put("message","Parsing for file failed");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            System.err.println("ParseException in File: "+padFile.get(m1));
                            System.err.println("ParseException in File: "+padFile.get(m1));
                            err.printStackTrace();
                            parseLog.write("ParseException in File: " + padFile.get(m1));
                            parseLog.write("\n"+err.toString());
                            statements = null;
                    }
                    ArrayList ca1 = new ArrayList();
                    if(statements != null)
                    {
                            for(int j=0;j<statements.length;j++)
                            {
                                    try
                                    {
                                            String filename = (String)padFile.get(m1);
                                            statements[j].setName(filename);
                                            ca1 = registry.convert(pkgName,statements[j]);
                                            String base = new File(filename).getName();
                                            base = base.lastIndexOf(".") != -1 ? base.substring(0,base.lastIndexOf(".")) : base;
                                            base = base+(statements.length == 1 || ca1 == null ? "" : "_"+((ClassSourceGenerator)ca1.get(ca1.size()-1)).getClassName().replaceAll("\"",""));
                                            writeJavaFile(ca1,output+"/"+base+".java");
                                            String fname = new File(filename).getName();
                                            String cName = statements.length == 1 && fname.indexOf(".") != -1 ? fname.substring(0,fname.indexOf(".")) : base;
                                            if(ca1!=null)
                                                if(ca1.get(0) != null)
                                                    writeScriptsWithPrefix(scriptDir,dirPath,cName,ca1,output+"/");
                                    }
                                    catch(ConvertException x)
                                    {
                                            ca1 = null;
                                            unresolvedFiles.add(padFile.get(m1));
                                    }
                                    catch(Exception x)
                                    {
                                            System.err.println("ConvertException in File: "+padFile.get(m1));
                                            x.printStackTrace();
                                            convertLog.write("ConvertException in File: " + padFile.get(m1));
                                            convertLog.write("\n"+x.toString());
                                            is.close();
                                    }catch(Error err)
                                    {
                                            System.err.println("ConvertException in File: "+padFile.get(m1));
                                            err.printStackTrace();
                                            convertLog.write("ConvertException in File: " + padFile.get(m1));
                                            convertLog.write("\n"+err.toString());
                                    }
                            }
                            // As in the first pass, the end event is sent only when parsing
                            // succeeded.
                            map = new HashMap();
                            map.put("filename",padFile.get(m1));
                            map.put("entitytype",c.byte_);
                            map.put("entityname",padFile.get(m1));
                            map.put("status",c.for_);
                            map.put("message","End of conversion for file");
                            event = new com.adventnet.swissql.d.a(map);
                            d.do_().if__3(event);
                            if(ca1 !=null)
                            {
                                    File file = new File((String)padFile.get(m1));
                                    converterSession.addFile(file,true);
                                        licenseChecker = createLicenseChecker();
                                        licenseChecker.update(converterSession.getUsage());
                                        licenseChecker.save();
                                        converterSession.save();
                                    // Here the type is the first of these names, checked in the
                                    // order below, that appears anywhere in the path. Example:
                                    // /proj/PLSQL/PackageBody/pk.sql counts as a package.
                                    String retried = padFile.get(m1).toString();
                                    if(retried.indexOf("Function") != -1){
                                            functionsConverted=functionsConverted+1;
                                    }
                                    else if(retried.indexOf("Procedure") != -1){
                                            proceduresConverted=proceduresConverted+1;
                                    }
                                    else if(retried.indexOf("PackageBody") != -1){
                                            packagesConverted=packagesConverted+1;
                                    }
                                    else if(retried.indexOf("Trigger") != -1){
                                            triggersConverted=triggersConverted+1;
                                    }
                                    else if(retried.indexOf("View") != -1){
                                            viewsConverted=viewsConverted+1;
                                    }
                                    else if(retried.indexOf("Table") != -1){
                                            tablesConverted=tablesConverted+1;
                                    }
                                    else if(retried.indexOf("Index") != -1){
                                            indexesConverted=indexesConverted+1;
                                    }
                            }
                    }
                    is.close();
		}
		HashMap completedMap = new HashMap();
		completedMap.put("entitytype",c.try_);
		completedMap.put("entityname","Project Name");
		completedMap.put("status",c.m);
		completedMap.put("message","Migration completed for the project");
		completedMap.put("data",output);
		com.adventnet.swissql.d.a completedEvent = new com.adventnet.swissql.d.a(completedMap);
		d.do_().if__3(completedEvent);

		
		ConversionStats stats = new ConversionStats();
		stats.setFunctionCount(functionCount);
		stats.setFunctionsConverted(functionsConverted);
		stats.setProcedureCount(procedureCount);
		stats.setProceduresConverted(proceduresConverted);
		stats.setPackageCount(packageCount);
		stats.setPackagesConverted(packagesConverted);
		stats.setTriggerCount(triggerCount);
		stats.setTriggersConverted(triggersConverted);
		stats.setViewCount(viewCount);
		stats.setViewsConverted(viewsConverted);
		stats.setTableCount(tableCount);
		stats.setTablesConverted(tablesConverted);
		stats.setIndexCount(indexCount);
		stats.setIndexesConverted(indexesConverted);
		
		setConversionStats(stats);

                for(int m1=0;m1<unresolvedFiles.size();m1++)
		{
			unresolvedFiles.set(m1,"File "+unresolvedFiles.get(m1)+" "+"is not getting Converted to Java, because package specification has to be run before  this corresponding package body.");
			System.out.println(unresolvedFiles.get(m1));

		}
		if(unresolvedFiles.size()>0){
		}

        System.out.println("Java Conversion Finished");
        System.out.println("Generated Java files are in "+ output+" Directory");

        // Each report log is closed at the end only if it was opened.
        if(parseLog != null)
            parseLog.close();
        if(convertLog != null)
            convertLog.close();
	}

	public void setConversionStats(ConversionStats stats)
	{
		conversionStats = stats;
	}

	/**
	 * Returns null until a convert method has finished.
	 */
	public ConversionStats getConversionStats()
	{
		return conversionStats;
	}
    /**
     * Does nothing with totalFiles. Unlike the no-argument constructor, it neither opens the error
     * log nor prompts, and generatedFiles stays null until a convert method runs.
     */
    public PlsqlToJavaConverter(int totalFiles) throws Exception
    {
	}

	/**
	 * Opens the error log under logs, relative to the working directory, as the shared errorStream
	 * and replaces any earlier one; if that fails, the trace is printed and the old stream stays.
	 * It then runs the prompt, so construction blocks on console input and may exit the JVM.
	 */
	public PlsqlToJavaConverter()
    {
        try{
            FileOutputStream fos = new FileOutputStream(new File("logs/PL2JSQLError.log"));
            errorStream = new PrintStream(fos);
        } catch(Exception e)
        {
            e.printStackTrace();
        }
	    promptUserSettings();
	    
    }

    /**
     * Only loads metadata through MetaDataLoader; nothing else happens here.
     */
    public static void checkLicense() throws Exception
    {
        MetaDataLoader.loadMetaData();
    }
    
    /**
     * Reads the -inputfile flag, runs the prompt through the constructor, loads the session,
     * expands the source pattern and converts into the target's parent folder. It returns without
     * converting when the prompt was not confirmed or the session cannot be loaded. Conversion
     * errors are reported to errorStream.
     */
    public static void main2(String args[])
    {
            if(args.length != 0)
            {
                // Only the first argument is looked at; any other value prints usage and exits
                // after a key press.
                if(args[0].equals("-inputfile"))
                    inputFileMode = true;
                else
                {
                    try{
                        System.out.println("You have given an invalid argument name.");
                        System.out.println("Valid argument is -inputfile");
                        System.out.println("Before running this make sure you have set options in conf/PLSQLToJavaOptions.conf file");
                        System.out.println("\nEnter any key to Exit");
                        System.in.read();
                        System.exit(0);
                    }
                    catch(Exception ee){
                    }
                }    
            }
            System.out.println("Before running PL2JSQL conversion tool, it is better to run bin/runMetaDataUtil.bat or bin/runMetaDataUtil.sh if you want Metadata of the database schema to be used during the conversion process\n");
            if(inputFileMode == false)
                System.out.println("Run the script with -inputfile option if you want the input configuration from conf/PLSQLToJavaOptions.conf to be considered ");
            else
                System.out.println("Configuration option taken from conf/PLSQLToJavaOptions.conf file");
        
        PlsqlToJavaConverter plsqlToJavaConverter = new PlsqlToJavaConverter();
        // Because || stops at the first true test, the session is loaded only after the settings
        // were confirmed.
        if(!plsqlToJavaConverter.confirmed || openSession() == null)
            return;
        try
        {
            String src = plsqlToJavaConverter.sourceFileName;
            String[] files = src.indexOf("*") == -1 ? new String[] { src } : matchingFiles(src);
            // Only the target's folder is used, since file names come from the sources; '.', the
            // working folder, is used when the target has no parent. A null package is passed as
            // '', which convertProject treats as no package.
            String out = new File(plsqlToJavaConverter.targetFileName).getParent();
            plsqlToJavaConverter.convertProject(files, out == null ? "." : out,
                    plsqlToJavaConverter.packageName == null ? "" : plsqlToJavaConverter.packageName);
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, errorStream);
        }
    }

    public static void main(String args[])
    {
        // Delegates to main2 with the same arguments.
        main2(args);
    }

    /**
     * The files of the pattern's directory whose names match its last part, where '*' stands for
     * any characters.
     */
    private static String[] matchingFiles(String pattern)
    {
        File parent = new File(pattern).getParentFile();
        // The name is quoted with \Q and \E, and each '*' closes the quote, inserts .* and reopens
        // it, so other regex characters match literally. Example: 'a*.sql' becomes
        // \Qa\E.*\Q.sql\E, which matches 'ab.sql' but not 'ab.sqlx'.
        String regex = ("\\Q" + new File(pattern).getName() + "\\E").replace("*", "\\E.*\\Q");
        ArrayList matches = new ArrayList();
        // The parent must be an existing directory for list to return names; the prompt has
        // already checked that it exists.
        String[] names = parent.list();
        // File.list gives no fixed order, so the names are sorted to convert files in name order.
        java.util.Arrays.sort(names);
        for(int i=0;i<names.length;i++)
            if(names[i].matches(regex) && new File(parent, names[i]).isFile())
                matches.add(new File(parent, names[i]).getPath());
        return (String[])matches.toArray(new String[0]);
    }

    /**
     * Returns null before any convert method has run; otherwise it holds only the paths from the
     * latest run.
     */
    public Vector getGeneratedFiles()
    {
		return generatedFiles;
    }

    public void reset()
    {
    }

    public com.adventnet.swissql.a.c getFormatter()
    {
        return null;
    }
    public static void resetFiles(Vector files){}
    public static ArrayList getPendingFiles(){
        return null;
    }
    public static Hashtable getSettings(){
        return null;
    }
    public static ArrayList getSkippedFiles()
    {
        return null;
    }
}
