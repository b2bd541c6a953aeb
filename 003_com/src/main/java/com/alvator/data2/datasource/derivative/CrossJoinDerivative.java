package com.alvator.data2.datasource.derivative;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.util.StringUtil;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This derivative appends a cross join of another data source
 * to each record in the parent.
 *
 * This requires the use of a cached data table.
 */
public final class CrossJoinDerivative implements Derivative {

    /**
     * Compared by identity in getColumnName, so every empty prefix is normalised to this instance.
     */
    public static final String EMPTY_PREFIX = "";

    /**
     * Constructor.
     */
    public CrossJoinDerivative(IDataSource secondary) {
        m_SecondarySource = secondary;
        m_SecondarySchema = m_SecondarySource.getSchema();
        m_OutputSchema = m_SecondarySchema;
    }

    /**
     * Return a derivative context for the current push context.
     */
    @Override
    public DerivativeContext init(PushContext cxt) {
        // A new context is made per push. It loads the secondary table in startData.
        return new CrossJoinDerivativeContext(this);
    }

    /**
     * Add the parameters of the secondary source to the map.
     */
    @Override
    public void getParameters(ArgumentMap map) {
        List<Parameter> ps = m_SecondarySource.getParameters();
        map.addParameters(ps);
    }

    /**
     * Sets the set of columns to discard (not copied to result set).
     */
    public void setDiscardSet(Set<String> discardSet) {
        m_DiscardSet = discardSet;
        // The output schema is the secondary schema minus discarded columns. Discard names are
        // unprefixed secondary column names.
        SchemaBuilder sb = new SchemaBuilder(m_SecondarySchema);
        sb.discard(discardSet);
        m_OutputSchema = sb.getSchema();
    }

    /**
     * Return the discard set of columns.
     */
    public Set<String> getDiscardSet() {
        return m_DiscardSet;
    }

    /**
     * Sets the column prefix that will be applied to the column after the
     * join.
     */
    public void setPrefix(String prefix) {
        // An empty prefix is replaced by the EMPTY_PREFIX instance so the identity check in
        // getColumnName holds.
        if (StringUtil.isEmpty(prefix)) {
            m_Prefix = EMPTY_PREFIX;
        } else {
            m_Prefix = prefix;
        }
    }

    /**
     * Return the column prefix.
     */
    public String getPrefix() {
        return m_Prefix;
    }

    /**
     * Return the name of the secondary data source.
     */
    public String getSecondaryName() {
        return m_SecondarySource.getName();
    }

    // ---- Derivative interface ----

    /**
     * Return the number of columns taken from the secondary source.
     */
    @Override
    public int getColumnCount() {
        // Counts the secondary columns left after discarding.
        return m_OutputSchema.getColumnCount();
    }

    @Override
    public String getColumnName(int idx) {
        String name = m_OutputSchema.getColumnName(idx);
        // Any other prefix is prepended. The context strips exactly m_Prefix.length() characters
        // to recover the secondary name.
        if (m_Prefix == EMPTY_PREFIX) {
            return name;
        }
        return m_Prefix + m_OutputSchema.getColumnName(idx);
    }

    @Override
    public DataType getColumnType(int idx) {
        return m_OutputSchema.getColumnType(idx);
    }

    protected final IDataSource m_SecondarySource;
    protected final DataSchema m_SecondarySchema;
    protected DataSchema m_OutputSchema;
    protected String m_Prefix = EMPTY_PREFIX;
    protected Set<String> m_DiscardSet = Collections.emptySet();
}
