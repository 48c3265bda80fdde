package com.adventnet.swissql.objectnames;

import com.adventnet.swissqlapi.util.SwisSQLUtils;
import com.mimevex.PlsqlToJavaConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds the mapping from source object names to converted names, one list per object kind.
 * Temporary tables and variables are kept per schema, keyed by the static schema. The process-wide
 * instance is saved and reloaded through Java serialization.
 */
public class ObjectNameMapping implements Serializable
{
	/**
	 * Written into saved mapping files. Changing it makes earlier files fail to load, and loadFrom
	 * then falls back to an empty mapping.
	 */
	private static final long serialVersionUID = 7526472295622776147L;

	/**
	 * Shared by all callers. getInstance loads it once; loadFrom and reset replace it.
	 */
	private static ObjectNameMapping instance = null;
	/**
	 * Any of these characters makes formatName quote the name. ':' and '\'' only count after the
	 * first character.
	 */
	private static char specialChars[] = {'%', '+', '-', '!', '*', '~', ':', ';', '{', '}', ',', '^', '<', '>', '\'', '|', ' ', '$'};
	/**
	 * Static, so it is not saved with the mapping. It is the key for temporaryTables and
	 * schemaVariables. Hashtable rejects a null key, so a schema must be set before temporary
	 * tables or variables are added.
	 */
	private static String schema = null; // for temporary schemas only
	
	private ArrayList procedures = new ArrayList();
	private ArrayList functions = new ArrayList();
	private ArrayList indexes = new ArrayList();
	private ArrayList views = new ArrayList();
	private ArrayList triggers = new ArrayList();
	private ArrayList sequences = new ArrayList();
	private ArrayList tables = new ArrayList();
	private Hashtable temporaryTables = new Hashtable();
	/**
	 * Counts suffixes given to shortened names; getDigitCount also reads it. Both counters are
	 * saved, so suffixes continue after a reload.
	 */
	private int statisticCounter = 0;
	private int aliasCounter = 0;
	private ArrayList variables = new ArrayList();

	//SCHEMA NAME VS. VARIABLES LIST
	private Hashtable schemaVariables = new Hashtable();
	private ArrayList statistics = new ArrayList();

	private boolean useAliases = false;
	
	/**
	 * Filled on the first isKeyword call. Static, so it is shared and never saved.
	 */
	private static ArrayList keywords = null;
	
	private ObjectNameMapping()
	{
	}

	/**
	 * Reads the file only on the first call. Later calls ignore the argument, even when it names a
	 * different file.
	 */
	public static ObjectNameMapping getInstance(String file)
	{
		if(instance == null)
			instance = loadFrom(file);
		return instance;
	}

	/**
	 * Always returns a non-null mapping and also makes it the shared instance. A null path, a
	 * missing file or any read failure yields an empty mapping; the error is only printed.
	 */
	public static ObjectNameMapping loadFrom(String file)
	{
		try
		{
			if(file != null && (new File(file)).exists())
			{
				FileInputStream fis = new FileInputStream(file);
				if(fis != null)
				{
					// Only the classes the mapping is built from may be deserialized. Anything
					// else raises InvalidClassException and ends in the empty fallback. A new
					// field of another type needs its class added to isMappingClass.
					ObjectInputStream ois = new ObjectInputStream(fis)
					{
						protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
						{
							if(!isMappingClass(desc.getName()))
								throw new InvalidClassException(desc.getName(), "Unexpected class in object name mapping");
							return super.resolveClass(desc);
						}
					};
					instance = (ObjectNameMapping)ois.readObject();
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
			instance = new ObjectNameMapping();
		}

		if (instance == null)
			instance = new ObjectNameMapping();
		return instance;
	}

	private static boolean isMappingClass(String className)
	{
		// Exact class names only, so subclasses of these types are refused.
		return className.equals(ObjectNameMapping.class.getName())
			|| className.equals(ObjectNameEntry.class.getName())
			|| className.equals(ArrayList.class.getName())
			|| className.equals(Hashtable.class.getName())
			|| className.equals(String.class.getName());
	}

	/**
	 * Writes the shared instance. The static schema and keywords are not included. Failures are
	 * printed, not thrown.
	 */
	public static void saveTo(String file)
	{
		try(FileOutputStream fos = new FileOutputStream(file); ObjectOutputStream oos = new ObjectOutputStream(fos))
		{
			oos.writeObject(instance);
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}

	public static void reset()
	{
		// Clears all lists and both counters; schema keeps its value.
		instance = new ObjectNameMapping();
	}

	public static void setSchema(String schemaName)
	{
		schema = schemaName;
	}

	/**
	 * Adds a new procedure to the mapping rules.
	 *
	 * @param name The name of the procedure
	 * @return <CODE>nothing</CODE>
	 */
	public void addProcedure(String name)
	{
		// Duplicates are ignored and the first mapping stays. lookupIn matches without regard to
		// case and to surrounding quotes or brackets.
		if(lookupIn(procedures, name) == null)
			procedures.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a new function to the mapping rules.
	 *
	 * @param name The name of the function
	 * @return <CODE>nothing</CODE>
	 */
	public void addFunction(String name)
	{
		if(lookupIn(functions, name) == null)
			functions.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a new index to the mapping rules.
	 *
	 * @param name The name of the index
	 * @return <CODE>nothing</CODE>
	 */
	public void addIndex(String name)
	{
		if(lookupIn(indexes, name) == null)
			indexes.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a view to the mapping rules.
	 *
	 * @param name The name of the view
	 * @return <CODE>nothing</CODE>
	 */
	public void addView(String name)
	{
		if(lookupIn(views, name) == null)
			views.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a trigger to the mapping rules.
	 *
	 * @param name The name of the trigger
	 * @return <CODE>nothing</CODE>
	 */
	public void addTrigger(String name)
	{
		if(lookupIn(triggers, name) == null)
			triggers.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a sequence to the mapping rules.
	 *
	 * @param name The name of the sequence
	 * @return <CODE>nothing</CODE>
	 */
	public void addSequence(String name)
	{
		if(lookupIn(sequences, name) == null)
			sequences.add(new ObjectNameEntry(name, formatName(name)));
	}

	// Looks for the table as given, in brackets, stripped and in quotes;
	// a name that is already known gets a numbered _ADV suffix.
	public void addTable(String name, boolean temp)
	{
		// A leading '#' makes the table temporary whatever the flag says.
		if(name.startsWith("#") )
			temp = true;
			
		// Exact text, matched without regard to case, against permanent tables and the temporary
		// tables of every schema.
		ObjectNameEntry entry = findEntry(name);
		int pass = 0;

		do
		{
			// Every combination of known/unknown, temp flag and temporary-in-current-schema is
			// settled in this first group. A break stores the entry; a return stores nothing.
			boolean known = ( entry!=null );
			String tableName = name;
			boolean applies = ( known && !temp );
			// A known name added again as non-temporary changes nothing.
			if(applies) return;
			applies = ( known && !isTemporaryTable(tableName) );
			// A temporary table that reuses a known name gets a suffixed mapping. Example: "T" is
			// known and aliasCounter is 0. Quiet mode maps to "T_ADV0", otherwise "T_ADV_0". The
			// entry keeps "T" as its name, so lookups by the source name find it.
			if(applies)
			{
				if(PlsqlToJavaConverter.quietMode)
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV" + (aliasCounter++)));	
		    	else
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV_" + (aliasCounter++)));
				break;

			}
			applies = ( !known && !isTemporaryTable(tableName) );
			if(applies)
			{
				entry = new ObjectNameEntry(name, formatName(name));
				break;
			}
			// Already a temporary table in the current schema: the first registration stays.
			applies = isTemporaryTable(tableName);
			if(applies)
			{
				return;
			}
			//name enclosed in brackets
			known = ( findEntry("["+name+"]")!=null );
			applies = ( known && !temp );
			if(applies)
			{
				return;
			}
			applies = ( known && !isTemporaryTable(tableName) );
			if(applies)
			{
				if(PlsqlToJavaConverter.quietMode)
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV" + (aliasCounter++)));	
		    	else
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV_" + (aliasCounter++)));
				break;
			}
			applies = ( known == false && isTemporaryTable(tableName)==false );
			if(applies)
			{
				entry = new ObjectNameEntry(name, formatName(name));
				break;
			}
			applies = isTemporaryTable(tableName);
			if(applies)
			{
				return;
			}
			if(tableName.startsWith("\""))//if the name has "" surrounding it,
									  //then strip it..
			{
				tableName = tableName.substring(1);//remove 1st char
			}
			if(tableName.endsWith("\""))
			{
				tableName  = tableName.substring(0,tableName.length()-1);
			}
			if(tableName.startsWith("["))//if the name has [] surrounding it,
									  //then strip it..
			{
				tableName = tableName.substring(1);//remove 1st char
			}
			if(tableName.endsWith("]"))
			{
				tableName  = tableName.substring(0,tableName.length()-1);
			}
			//name enclosed in brackets
			known = ( findEntry("["+tableName+"]")!=null );
			applies = ( known && !temp );
			if(applies)
			{
				return;
			}
			applies = ( known && !isTemporaryTable(tableName) );
			if(applies)
			{
				if(PlsqlToJavaConverter.quietMode)
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV" + (aliasCounter++)));	
		    	else
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV_" + (aliasCounter++)));
				break;
			}
			applies = ( known == false && isTemporaryTable(tableName)==false );
			if(applies)
			{
				entry = new ObjectNameEntry(name, formatName(name));
				break;
			}
			applies = isTemporaryTable(tableName);
			if(applies)
			{
				return;
			}
			//name enclosed in quotes
			known = ( findEntry("\""+tableName+"\"")!=null );
			applies = ( known && !temp );
			if(applies)
			{
				return;
			}
			applies = ( known && !isTemporaryTable(tableName) );
			if(applies)
			{
				if(PlsqlToJavaConverter.quietMode)
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV" + (aliasCounter++)));	
		    	else
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV_" + (aliasCounter++)));
				break;
			}
			applies = ( known == false && isTemporaryTable(tableName)==false );
			if(applies)
			{
				entry = new ObjectNameEntry(name, formatName(name));
				break;
			}
			applies = isTemporaryTable(tableName);
			if(applies)
			{
				return;
			}
			
			//name  normal
			known = ( findEntry(tableName)!=null );
			applies = ( known && !temp );
			if(applies)
			{
				return;
			}
			applies = ( known && !isTemporaryTable(tableName) );
			if(applies)
			{
				if(PlsqlToJavaConverter.quietMode)
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV" + (aliasCounter++)));	
		    	else
				entry = new ObjectNameEntry(name, formatName(tableName + "_ADV_" + (aliasCounter++)));
				break;
			}
			applies = ( known == false && isTemporaryTable(tableName)==false );
			if(applies)
			{
				entry = new ObjectNameEntry(name, formatName(name));
				break;
			}
			applies = isTemporaryTable(tableName);
			if(applies)
			{
				return;
			}
			entry = null;
			pass += 1;
		}while(pass<1);
		if(entry == null)
			entry = new ObjectNameEntry(name, formatName(name));

		// Permanent entries go to tables. Temporary ones go to the current schema's list, which is
		// created on first use.
		if(!temp)
			tables.add(entry);

		if(temp)
		{
			ArrayList list = null;

			if(temporaryTables.get(schema) == null)
			{
				list = new ArrayList();
				temporaryTables.put(schema, list);
			}
			else
				list = (ArrayList)temporaryTables.get(schema);

			list.add(entry);
		}
	}

	/**
	 * Only the current schema's temporary tables count. With no list, or a null schema, the catch
	 * answers false.
	 */
	public boolean isTemporaryTable(String name)
	{
		try
		{
			ArrayList list = (ArrayList)temporaryTables.get(schema);
			for (int i = 0; i < list.size(); i++)
				if(((ObjectNameEntry)list.get(i)).getName().equalsIgnoreCase(name))
					return true;
			return false;
		}
		catch(Exception exc)
		{
			return false;
		}
	}

	public int getDigitCount()
	{
		// Decimal digits of statisticCounter, capped at 5. Examples: 7 gives 1, 42 gives 2, 123456
		// gives 5.
		if(statisticCounter < 10	)
			return 1;
		else if( (statisticCounter/10) < 10)
			return 2;
		else if( (statisticCounter/100) < 10)
			return 3;
		else if( (statisticCounter/1000) < 10)
			return 4;
		else
			return 5;
	}

	/**
	 * Adds a variable to the mapping rules.
	 *
	 * @param name The name of the variable
	 * @return <CODE>nothing</CODE>
	 */
	public void addVariable(String name, boolean temporary)
	{
		// A new non-temporary name goes to the global list, a known one is left as it is. A
		// temporary name works on the current schema's list.
		if(!temporary)
		{
			if(lookupIn(variables, name) == null)
				variables.add(new ObjectNameEntry(name, formatName(name)));
			return;
		}
		ArrayList list = null;
		if(schemaVariables.get(schema) == null)
		{
			list = new ArrayList();
			schemaVariables.put(schema, list);
		}
		else
			list = (ArrayList)schemaVariables.get(schema);

		if(lookupIn(list, name) == null)
			list.add(new ObjectNameEntry(name, formatName(name)));
	}

	/**
	 * Adds a statistic to the mapping rules.
	 *
	 * @param name The name of the statistic
	 * @return <CODE>nothing</CODE>
	 */
	public void addStatistic(String name)
	{
		if(lookupIn(statistics, name) == null)
			statistics.add(new ObjectNameEntry(name, formatName(name)));
	}

	public void addObject(String typeName, String typeValue)
	{
		// typeName is the element name and typeValue its kind. The entry is always added as
		// non-temporary.
		addMapping(typeName, typeValue, false);
	}

	/**
	 * Adds a mapping rule to the mapping rules.
	 *
	 * @param elementName The name of the object to be mapped.
	 * @param type Type of the given name. There are several possible Types, as PROCEDURE, FUNCTION, etc.
	 * @return <CODE>nothing</CODE>
	 */
	public void addMapping(String elementName, String type, boolean temporary)
	{
		// A null type prints a warning. Unknown types are ignored without notice.
		if(type == null)
		{
			System.err.println("Warning : Unable to add "+elementName+" into ObjectNames mapping. Insufficient details\ufffd\ufffd: TYPE name is NULL");
			return;
		}
		if(type.equalsIgnoreCase("TABLE"))
			addTable(elementName, temporary);
		else if(type.equalsIgnoreCase("PROCEDURE"))
			addProcedure(elementName);
		else if(type.equalsIgnoreCase("FUNCTION"))
			addFunction(elementName);
		else if(type.equalsIgnoreCase("VIEW"))
			addView(elementName);
		else if(type.equalsIgnoreCase("INDEX"))
			addIndex(elementName);
		else if(type.equalsIgnoreCase("TRIGGER"))
			addTrigger(elementName);
		else if(type.equalsIgnoreCase("SEQUENCE"))
			addSequence(elementName);
		else if(type.equalsIgnoreCase("VARIABLE"))
			addVariable(elementName, temporary);
		else if(type.equalsIgnoreCase("STATISTICS"))
			addStatistic(elementName);
	}

	public String getMappedProcedure(String oldName)
	{
		String result = lookupIn(procedures, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedFunction(String oldName)
	{
		String result = lookupIn(functions, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedView(String oldName)
	{
		String result = lookupIn(views, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedIndex(String oldName)
	{
		String result = lookupIn(indexes, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedTrigger(String oldName)
	{
		String result = lookupIn(triggers, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedSequence(String oldName)
	{
		String result = lookupIn(sequences, oldName);
		return (result == null ? oldName : result);
	}

	public String getMappedTable(String oldName)
	{
		return getMappedTable(oldName, false);
	}

	public String getMappedTable(String oldName, boolean temporary)
	{
		// A leading '#' forces the temporary lookup. With no schema set, that lookup returns the
		// name unchanged.
		if(oldName.startsWith("#"))
			temporary = true;
		String result = null;
		if(!temporary)
		{
			result = lookupIn(tables, oldName);
			// Unknown names come back unchanged, never null.
			return (result == null ? oldName : result);
		}
		else
		{
			result = (schema != null ? lookupIn((ArrayList)temporaryTables.get(schema), oldName) : null);
			return (result == null ? oldName : result);
		}
	}

	public String getMappedVariable(String oldName)
	{
		return getMappedVariable(oldName, false);
	}

	public String getMappedVariable(String oldName, boolean temporary)
	{
		String result = null;
		if(!temporary)
		{
			result = lookupIn(variables, oldName);
			return (result == null ? oldName : result);
		}
		else
		{
			result = lookupIn((ArrayList)schemaVariables.get(schema), oldName);
			return (result == null ? oldName : result);
		}
	}

	public String getMappedStatistic(String oldName)
	{
		String result = lookupIn(statistics, oldName);
		return (result == null ? oldName : result);
	}

	public String getMapped(String oldName, String type)
	{
		String result = getMappedName(oldName, type, false);
		return (result == null ? oldName : result);
	}

	/**
	 * Returns a modified ObjectName for the given old ObjectName.
	 *
	 * @param name    The old object name.
	 * @param type    Type of the given name. There are several possible Types, as PROCEDURE, FUNCTION, etc.
	 * @return String <CODE>Modified ObjectName</CODE>
	 */
	public String getMappedName(String name, String type, boolean temporary)
	{
		String result = null;
		if(type == null)
		{
			System.err.println("Warning : Unable to get modified ObjectName. Insufficient data : TYPE is NULL");
			return name;
		}

		if(type.equalsIgnoreCase("TABLE"))
			return getMappedTable(name, temporary);
		else if(type.equalsIgnoreCase("PROCEDURE"))
			return getMappedProcedure(name);
		else if(type.equalsIgnoreCase("FUNCTION"))
			return getMappedFunction(name);
		else if(type.equalsIgnoreCase("VIEW"))
			return getMappedView(name);
		else if(type.equalsIgnoreCase("INDEX"))
			return getMappedIndex(name);
		else if(type.equalsIgnoreCase("TRIGGER"))
			return getMappedTrigger(name);
		else if(type.equalsIgnoreCase("SEQUENCE"))
			return getMappedSequence(name);
		else if(type.equalsIgnoreCase("VARIABLE"))
			return getMappedVariable(name, temporary);
		else if(type.equalsIgnoreCase("STATISTICS"))
			return getMappedStatistic(name);
		else if(type.equalsIgnoreCase("ANY"))
		{
			// Tries each kind in this order and keeps the first result that differs from the name,
			// ignoring case. A procedure and a table with the same name therefore map as the
			// procedure. A mapping equal to the name is treated as no mapping.
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedProcedure(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedFunction(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedTrigger(name) : result);
			// Temporary lookups can throw when no schema is set. The ignored catch lets the
			// permanent lookups still run.
			try
			{
				result = (result == null || result.equalsIgnoreCase(name) ? getMappedTable(name, true) : result);
				result = (result == null || result.equalsIgnoreCase(name) ? getMappedVariable(name, true) : result);
			}
			catch(Exception exc)
			{/*ignored*/}

			result = (result == null || result.equalsIgnoreCase(name) ? getMappedTable(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedVariable(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedView(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedIndex(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedSequence(name) : result);
			result = (result == null || result.equalsIgnoreCase(name) ? getMappedStatistic(name) : result);
			
			if(result != null)
			return result;
		}

		return name;
	}

	/**
	 * Returns the mapped ObjectName for the given old ObjectName, or null if there is none.
	 *
	 * @param name            The old object name.
	 * @param nameMappingList List which contains the mapping rules.
	 * @return String <CODE>Modified ObjectName</CODE>
	 */
	public String lookupIn(ArrayList nameMappingList, String name)
	{
		// Callers turn null into the unchanged name.
		if(nameMappingList == null || name == null)
			return null;

		int nameMappingListSize = nameMappingList.size();
		ObjectNameEntry entry = null;
		String candidate = name;
		// Tries the name as given, then stripped, then stripped and wrapped in brackets, then
		// stripped and wrapped in quotes. All matches ignore case, and the first matching entry
		// wins.
		for(int i = 0; i < nameMappingListSize; i++)
		{
			entry = (ObjectNameEntry)nameMappingList.get(i);
			if(entry.getName().equalsIgnoreCase(candidate))
				return entry.getMappedName();
		}
	
		// Quotes are stripped before brackets, and each end is checked on its own. "\"[x]\""
		// becomes x, but "[\"x\"]" becomes "\"x\"". An unbalanced "\"x" still loses its quote.
		if(name.startsWith("\""))//strip surrounding quotes
		{
			name = name.substring(1);//remove 1st char
		}
		if(name.endsWith("\""))
		{
			name  = name.substring(0,name.length()-1);
		}
		if(name.startsWith("["))//strip surrounding brackets
		{
			name = name.substring(1);//remove 1st char
		}
		
		if(name.endsWith("]"))
		{
			name  = name.substring(0,name.length()-1);
		}	
		
		candidate = name;
		for(int i = 0; i < nameMappingListSize; i++)
		{
			entry = (ObjectNameEntry)nameMappingList.get(i);
			if(entry.getName().equalsIgnoreCase(candidate))
				return entry.getMappedName();
		}
	
		candidate = "["+name+"]";
		for(int i = 0; i < nameMappingListSize; i++)
		{
			entry = (ObjectNameEntry)nameMappingList.get(i);
			if(entry.getName().equalsIgnoreCase(candidate))
				return entry.getMappedName();
		}

		candidate = "\""+name+"\"";
		for(int i = 0; i < nameMappingListSize; i++)
		{
			entry = (ObjectNameEntry)nameMappingList.get(i);
			if(entry.getName().equalsIgnoreCase(candidate))
				return entry.getMappedName();
		}

		return null;
	}

	/**
	 * Returns procedures
	 *
	 * @return ArrayList containing all procedures
	 */
	public ArrayList getProcedures()
	{
		// These getters return the live lists, so changes by callers change the mapping.
		return procedures;
	}

	/**
	 * Returns functions
	 *
	 * @return ArrayList containing all functions
	 */
	public ArrayList getFunctions()
	{
		return functions;
	}

	/**
	 * Returns views
	 *
	 * @return ArrayList containing all views
	 */
	public ArrayList getViews()
	{
		return views;
	}

	/**
	 * Returns indexes
	 *
	 * @return ArrayList containing all indexes
	 */
	public ArrayList getIndexes()
	{
		return indexes;
	}

	/**
	 * Returns triggers
	 *
	 * @return ArrayList containing all triggers
	 */
	public ArrayList getTriggers()
	{
		return triggers;
	}

	/**
	 * Returns sequences
	 *
	 * @return ArrayList containing all sequences
	 */
	public ArrayList getSequences()
	{
		return sequences;
	}

	/**
	 * Returns tables
	 *
	 * @return ArrayList containing all tables
	 */
	public ArrayList getTables()
	{
		return tables;
	}

	/**
	 * Returns variables
	 *
	 * @return ArrayList containing all variables
	 */
	public ArrayList getVariables()
	{
		return variables;
	}

	/**
	 * Returns temporary tables
	 *
	 * @return ArrayList containing all temporary tables
	 */
	public ArrayList getTemporaryTables(String schemaName)
	{
		// Null when the schema has no temporary tables.
		return (ArrayList)temporaryTables.get(schemaName);
	}

	/**
	 * Returns temporary variables
	 *
	 * @return ArrayList containing all variables
	 */
	public ArrayList getSchemaVariables(String schemaName)
	{
		return (ArrayList)schemaVariables.get(schemaName);
	}

	/**
	 * Returns statistics
	 *
	 * @return ArrayList containing all statistics
	 */
	public ArrayList getStatistics()
	{
		return statistics;
	}

	/**
	 * Strips brackets, quotes and prefixes, truncates the name if needed
	 * and quotes it when it holds special chars.
	 *
	 * @param origName      name which should be formated
	 * @return formated name
	 */
	public String formatName(String origName)
	{
		boolean addQuotes = false;
		boolean addKeywordUnderscore = true;

		// A null name stays null; a blank name is returned untrimmed.
		if(origName == null)
			return null;
		else if(origName.trim().equals(""))
			return origName;

		String newName = origName;

		if(newName.startsWith("["))//if table name enclosed in [], then strip it.
		{
			newName = newName.substring(1);//remove 1st char
		}
		if(newName.endsWith("]"))
		{
			newName = newName.substring(0, newName.length()-1);
		}

		if(newName.startsWith("\""))//if table name enclosed in "", then strip it.
		{
			newName = newName.substring(1);//remove 1st char
			// A leading quote turns off the keyword underscore in truncateName and forces quoting.
			// A trailing quote alone does neither.
			addKeywordUnderscore=false;
			addQuotes = true;
		}
		if(newName.endsWith("\""))
		{
			newName = newName.substring(0, newName.length()-1);
		}
		// Prefixes go in this order: '@', then "##", then '#'. "@#x" and "###x" both end as "x".
		if(newName.startsWith("@"))
		{
			newName = newName.substring(1);
		}
		if(newName.startsWith("##"))
		{
			newName = newName.substring(2);
		}
		if(newName.startsWith("#"))
		{
			newName = newName.substring(1);
		}

		try
		{
			// A leading digit forces quoting, so "1abc" becomes "\"1abc\"". A name left empty
			// after stripping throws here and counts as not numeric.
			Integer.parseInt(newName.charAt(0)+""); // checks for numeric values.
			addQuotes = true;
		}
		catch(Exception exc)
		{
			// not starting with a digit
		}

		for(int j = 0; j < specialChars.length; j++)
		{
			int lastIgnoredIndex =-1;
			if(specialChars[j] == ':' || specialChars[j] == '\'')
			{
				lastIgnoredIndex = 0;
			}
			if(newName.indexOf(specialChars[j]) > lastIgnoredIndex)
			{
				addQuotes = true;
				break;
			}
		}

		// Shortening happens before quoting, so a quoted result can reach 32 characters.
		newName = truncateName(newName, addKeywordUnderscore);
		if(addQuotes)
			newName = "\"" + newName + "\"";
		return newName;
	}

	public void setUseAliases(boolean useAliases)
	{
		this.useAliases = useAliases;
	}

	public ObjectNameEntry findEntry(String name)
	{
		// Permanent tables are searched first. Brackets and quotes are not stripped here.
		try
		{
			for(int i = 0; i < tables.size(); i++)
			{
				ObjectNameEntry entry = (ObjectNameEntry)tables.get(i);
				if(entry.getName().equalsIgnoreCase(name))
					return entry;
			}
			Enumeration enumeration = temporaryTables.keys();
			while(enumeration.hasMoreElements())
			{
				ArrayList list = (ArrayList)temporaryTables.get(enumeration.nextElement());
				for(int i = 0; i < list.size(); i++)
				{
					ObjectNameEntry entry = (ObjectNameEntry)list.get(i);
					if(entry.getName().equalsIgnoreCase(name))
						return entry;
				}
			}
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
		return null;
	}


	public String truncateName(String name, boolean addKeywordUnderscore)
	{
		// Names over 30 characters. Quiet mode always adds a suffix. Otherwise a suffix is added
		// only when the 30-character prefix is already a mapped name. Example: counter 10 has 2
		// digits, so 23 characters plus "_ADV_10" give 30. Quiet mode gives 23 plus "_ADV10", 29
		// characters.
		if(name.length() > 30)
		{
			String newName = name.substring(0, 30);
			if(PlsqlToJavaConverter.quietMode)
			return name.substring(0, 30-(getDigitCount()+5))+"_ADV"+(statisticCounter++);
			else
			if(containsName(newName))
				return name.substring(0, 30-(getDigitCount()+5))+"_ADV_"+(statisticCounter++);
			else
				return newName;
		}
		else
		{
			if(addKeywordUnderscore)
			{
				// Only names of 30 characters or fewer can get the keyword underscore.
				if(isKeyword(name))
				{
					name = name+"_";
				}
			}
		}
		return name;
	}

	public boolean isKeyword(String name)
	{
		// Loaded once from SwisSQLUtils.getKeywords(1).
		if(keywords == null)
		{
			keywords = new ArrayList();
			String []keyWordsArray = SwisSQLUtils.getKeywords(1);
			for(int i = 0; i < keyWordsArray.length; i++)
			{
				keywords.add(keyWordsArray[i]);
			}
		}

		// Only the all-lower and all-upper spellings are tried. A mixed-case list entry never
		// matches.
		name = name.toLowerCase();
		if(keywords.contains(name))
		{
			return true;
		}
		else
		{
			name=name.toUpperCase();
			if(keywords.contains(name))
				return true;
		}
		return false;
	}

	public boolean containsName(String name)
	{
		// Compares converted names ignoring case. Temporary tables and schema variables are not
		// checked.
		for(int i=0;i<procedures.size();i++)
		if (((ObjectNameEntry)procedures.get(i)).getMappedName().equalsIgnoreCase(name))
			return true;

		for(int i=0;i<functions.size();i++)
			if (((ObjectNameEntry)functions.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<triggers.size();i++)
			if (((ObjectNameEntry)triggers.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<tables.size();i++)
			if (((ObjectNameEntry)tables.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<indexes.size();i++)
			if (((ObjectNameEntry)indexes.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<views.size();i++)
			if (((ObjectNameEntry)views.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<statistics.size();i++)
			if (((ObjectNameEntry)statistics.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<variables.size();i++)
			if (((ObjectNameEntry)variables.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<sequences.size();i++)
			if (((ObjectNameEntry)sequences.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;

		for(int i=0;i<tables.size();i++)
			if (((ObjectNameEntry)tables.get(i)).getMappedName().equalsIgnoreCase(name))
				return true;
		return false;
	}

	public boolean isTableDefined(String table)
	{
		// Only temporary tables of the current schema count.
		return isTemporaryTable(table);
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("TABLES :\n" + tables + "\n");
		buffer.append("TEMPORARY TABLES :\n" + temporaryTables + "\n");
		buffer.append("PROCEDURES :\n" + procedures + "\n");
		buffer.append("FUNCTIONS :\n" + functions + "\n");
		buffer.append("TRIGGERS :\n" + triggers + "\n");
		buffer.append("VIEWS :\n" + views + "\n");
		buffer.append("INDEXES :\n" + indexes + "\n");
		buffer.append("STATISTICS :\n" + statistics + "\n");
		buffer.append("VARIABLES :\n" + variables + "\n");

		return buffer.toString();
	}
}
