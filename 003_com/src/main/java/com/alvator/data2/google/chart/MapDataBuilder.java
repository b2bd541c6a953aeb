/*
 * Pairs map keys with values: the keys are joined with no separator into one label string, in the
 * same order as the values passed to the DataBuilder for the data string.
 */
package com.alvator.data2.google.chart;

public class MapDataBuilder {

    public void addValue(String key, double value) {
        m_LabelBuilder.append(key);
        m_DataBuilder.addValue(value);
    }
    public String getLabelString() {
        return m_LabelBuilder.toString();
    }
    public String getSimpleDataString(boolean preserveZero) {
       return m_DataBuilder.getSimpleDataString(preserveZero);
    }
    
    private final DataBuilder m_DataBuilder = new DataBuilder();
    private final StringBuilder m_LabelBuilder = new StringBuilder();
}
