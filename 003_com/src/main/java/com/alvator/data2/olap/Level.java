package com.alvator.data2.olap;

import com.alvator.data2.DataRecord;
import com.alvator.data2.grouping.GroupDefinition;
import com.alvator.data2.grouping.NamedGrouper;

/**
 * <code>Level</code> represents a single level within a <code>IDimension</code>.
 * IDimension contain one or more levels, for example a dimension which may
 * present information company-wide and drill-down to departments. An
 * <code>IDimension</code> with two levels, the first of which
 * is for the entire company, and the second for individual departments.
 * IDimension may be single level, meaning this kind of object is just a wrapper
 * around a single <code>Level</code>.
 *
 */
public class Level extends GroupDefinition
{
    /**
     * @param name Name of this level
     */
    public Level(String name)
    {
        super(name);
    }

    /**
     * @param name Name of this level
     * @param sortType Type of sorting this level applies to group values (ascending or descending)
     */
    public Level(String name, String sortType)
    {
        super(name, sortType);
    }

    /**
     * @param name Name of this level
     * @param sortType Type of sorting this level applies to group values (ascending or descending)
     * @param groupOn Which column to group the data on
     * @param groupData Any special data for this grouping; can be empty string
     */
    public Level(String name, String sortType, String groupOn, String groupData)
    {
        super(name, sortType, groupOn, groupData);
    }

    /**
     * @param name Name of this level
     * @param sortType Type of sorting this level applies to group values (ascending or descending)
     * @param groupOn Which column to group the data on
     * @param groupData Any special data for this grouping; can be empty string
     * @param derivedField The column to be grouped on
     */
    public Level(String name, String sortType, String groupOn, String groupData, String derivedField)
    {
        super(name, sortType, groupOn, groupData, derivedField);
    }

    /**
     * <code>Level</code> constructor.
     * @param name Name of this level
     * @param sortType Type of sorting this level applies to group values (ascending or descending)
     * @param groupOn Which column to group the data on
     * @param groupData Any special data for this grouping; can be empty string
     * @param derivedField The column to be grouped on
     * @param showTotals True to show totals at lower levels in the hierarchy
     */
    public Level(String name, String sortType, String groupOn, String groupData, String derivedField, boolean showTotals)
    {
        super(name, sortType, groupOn, groupData, derivedField, showTotals);
    }

    /**
     * <code>Level</code> constructor.
     * @param name Name of this level
     * @param sortType Type of sorting this level applies to group values (ascending or descending)
     * @param groupOn Which column to group the data on
     * @param groupData Any special data for this grouping; can be empty string
     * @param derivedField The column to be grouped on
     * @param totalTitle Summary title to describe the totals shown at the next level up the hierarchy
     * @param showTotals True to show totals at lower levels in the hierarchy
     */
    public Level(String name, String sortType, String groupOn, String groupData, String derivedField, String totalTitle, boolean showTotals)
    {
        // The superclass doesn't receive the total title, so it is kept here.
        super(name, sortType, groupOn, groupData, derivedField, showTotals);
        m_TotalTitle = totalTitle;
    }

    /**
     * @see com.alvator.data2.grouping.GroupDefinition#getGroupName(DataRecord)
     */
    public String getGroupName(DataRecord rec)
    {
        // m_Index is the source column used for grouping.
        Object data = rec.getData(m_Index);
        if (data == null)
        {
            // A null value gives the text "null", never a null name.
            return "null";
        }
        // A NamedGrouper builds the name from the value and the source type. Other groupers fall
        // back to the value's toString.
        if (m_Grouper instanceof NamedGrouper)
        {
            return ((NamedGrouper)m_Grouper).getGroupName(data, m_SourceType);
        }
        return data.toString();
    }

    public Object getGroup(DataRecord rec)
    {
        // Unlike getGroupName there is no null check here, so a null value goes straight to the
        // grouper.
        Object data = rec.getData(m_Index);
        return m_Grouper.getGroup(data);
    }

    /** Method to get reasonable text string out of this object. */
    public String toString()
    {
        // Shows only the name, so different levels with the same name print the same.
        return "Level: " + m_Name;
    }

    public String getId()
    {
        // Joins name, sort order, groupOn and groupData with '#'. For example, name Region,
        // groupOn Country and empty groupData give "Region#<sort order>#Country#". Derived field,
        // show-totals flag and total title are not part of the id.
        return m_Name + "#" + m_SortOrder + "#" + m_GroupOn + "#" + m_GroupData;
    }

    /** Holds totals summary title for this level */
    private String m_TotalTitle;    // Titles to be used if totals are requested at this level of the hierarchy

    /**
     * Null unless the seven-argument constructor or setTotalTitle supplied a title.
     */
    public String getTotalTitle()
    {
        return m_TotalTitle;
    }

    /**
     * Set summary totals title for this level
     * @param title Summary title describing level totals (the type of roll-up applied to list data for this level)
     */
    public void setTotalTitle(String title)
    {
        m_TotalTitle = title;
    }

}
