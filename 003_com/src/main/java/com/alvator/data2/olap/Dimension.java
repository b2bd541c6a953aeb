package com.alvator.data2.olap;

import com.alvator.util.StrBuffer;

/**
 * <code>Dimension</code> represents a one dimensional hierarchy, such as
 * company and department. IDimension which is represented by one <code>Level</code>.
 * IDimension which contains multiple <code>Levels</code> are called hierarchies.
 *
 *
 */
public class Dimension implements IDimension
{
    /**
     * Constructor for a simple <code>IDimension</code> based on a single <code>Level</code>
     * @param level The level which defines this dimension.
     */
    public Dimension(Level level)
    {
        m_Level = level;
    }

    /**
     * @see com.alvator.data2.olap.IDimension#getType()
     */
    public String getType()
    {
        // Lets callers tell a single-level dimension from a Hierarchy, which reports "Hierarchy".
        return "Level";
    }

    /**
     * Each dimension is wrapped by either a hierarchy or a level, and thus
     * has a name equivalent to that object.
     * @see com.alvator.data2.olap.IDimension#getName()
     */
    public String getName()
    {
        return m_Level.getName();
    }

    /**
     * @see com.alvator.data2.olap.IDimension#getLevelCount()
     */
    public int getLevelCount()
    {
        // Always exactly one level, so only index 0 is valid.
        return 1;
    }

    /**
     * @see com.alvator.data2.olap.IDimension#getLevel(int)
     */
    public Level getLevel(int idx)
    {
        // Any other index throws instead of returning null.
        if (idx == 0)
            return m_Level;
        else
            throw new ArrayIndexOutOfBoundsException("Dimension only has one level: idx==" + idx);
    }

    /**
     * Method to build a reasonable text representation of this object.
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StrBuffer sb = new StrBuffer();
        sb.append("olap.Dimension(");
        // Uses Level.toString, which prints only the level name.
        sb.append(m_Level);
        sb.append(")");

        return sb.toString();
    }


    protected final Level m_Level;
}
