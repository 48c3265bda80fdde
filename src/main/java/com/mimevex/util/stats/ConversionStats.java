/*
 * Plain mutable holder for one run's counters: each field is written only by its own setter and
 * read back unchanged by its getter, with no derived values, no checks between fields and no
 * synchronization.
 */
package com.mimevex.util.stats;

/**
 * Counts of one conversion run: total, converted and skipped files, and per object type the
 * number discovered and the number converted.
 */
public class ConversionStats
{
	/**
	 * Every counter starts at zero until its setter is called, so a getter on an untouched field
	 * returns 0 rather than signalling that nothing was recorded.
	 */
	private int total;
	private int converted;
	private int skipped;
	/**
	 * Counters come in pairs per object type, a discovered count then a converted count; nothing
	 * here keeps the converted value at or below its count or ties these pairs to total.
	 */
	private int functionCount;
	private int functionsConverted;
	private int procedureCount;
	private int proceduresConverted;
	private int packageCount;
	private int packagesConverted;
	private int triggerCount;
	private int triggersConverted;
	private int viewCount;
	private int viewsConverted;
	private int tableCount;
	private int tablesConverted;
	private int indexCount;
	private int indexesConverted;

	/**
	 * Setters overwrite rather than add, so a caller tallying files must accumulate the sum
	 * itself; calling setTotal(3) then setTotal(5) leaves 5, not 8.
	 */
	public void setTotal(int total)
	{
		this.total = total;
	}

	public int getTotal()
	{
		return total;
	}

	public void setConverted(int converted)
	{
		this.converted = converted;
	}

	public int getConverted()
	{
		return converted;
	}

	/**
	 * Skipped is stored apart from total and converted, so total equals converted plus skipped
	 * only if the caller sets it that way.
	 */
	public void setSkipped(int skipped)
	{
		this.skipped = skipped;
	}

	public int getSkipped()
	{
		return skipped;
	}

	public void setFunctionCount(int functionCount)
	{
		this.functionCount = functionCount;
	}

	public int getFunctionCount()
	{
		return functionCount;
	}

	public void setFunctionsConverted(int functionsConverted)
	{
		this.functionsConverted = functionsConverted;
	}

	public int getFunctionsConverted()
	{
		return functionsConverted;
	}

	public void setProcedureCount(int procedureCount)
	{
		this.procedureCount = procedureCount;
	}

	public int getProcedureCount()
	{
		return procedureCount;
	}

	public void setProceduresConverted(int proceduresConverted)
	{
		this.proceduresConverted = proceduresConverted;
	}

	public int getProceduresConverted()
	{
		return proceduresConverted;
	}

	public void setPackageCount(int packageCount)
	{
		this.packageCount = packageCount;
	}

	public int getPackageCount()
	{
		return packageCount;
	}

	public void setPackagesConverted(int packagesConverted)
	{
		this.packagesConverted = packagesConverted;
	}

	public int getPackagesConverted()
	{
		return packagesConverted;
	}

	public void setTriggerCount(int triggerCount)
	{
		this.triggerCount = triggerCount;
	}

	public int getTriggerCount()
	{
		return triggerCount;
	}

	public void setTriggersConverted(int triggersConverted)
	{
		this.triggersConverted = triggersConverted;
	}

	public int getTriggersConverted()
	{
		return triggersConverted;
	}

	public void setViewCount(int viewCount)
	{
		this.viewCount = viewCount;
	}

	public int getViewCount()
	{
		return viewCount;
	}

	public void setViewsConverted(int viewsConverted)
	{
		this.viewsConverted = viewsConverted;
	}

	public int getViewsConverted()
	{
		return viewsConverted;
	}

	public void setTableCount(int tableCount)
	{
		this.tableCount = tableCount;
	}

	public int getTableCount()
	{
		return tableCount;
	}

	public void setTablesConverted(int tablesConverted)
	{
		this.tablesConverted = tablesConverted;
	}

	public int getTablesConverted()
	{
		return tablesConverted;
	}

	public void setIndexCount(int indexCount)
	{
		this.indexCount = indexCount;
	}

	public int getIndexCount()
	{
		return indexCount;
	}

	/**
	 * Any int is accepted, negatives included, and stored as given.
	 */
	public void setIndexesConverted(int indexesConverted)
	{
		this.indexesConverted = indexesConverted;
	}

	public int getIndexesConverted()
	{
		return indexesConverted;
	}
}
