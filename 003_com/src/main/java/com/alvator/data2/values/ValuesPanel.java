/*
 * Split view of one column's statistics. The left half stacks a name/value table above a
 * count/value table, and the right half holds a pie chart. load fills both tables from a
 * ColumnInfo, sorts values by descending count, charts the first ten, then moves the divider so
 * the statistics table shows in full. Until load runs, the chart title shows the loading text.
 */
package com.alvator.data2.values;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.ui.table.ElxTable;
import com.alvator.util.Pair;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Shows column statistics, the value counts and a pie chart of the top ten values.
 */
public class ValuesPanel extends JPanel {

  public ValuesPanel() {

    setLayout(new GridLayout(1, 2));

    m_InfoModel = new ColumnInfoModel();
    m_InfoTable = new ElxTable();
    m_InfoTable.setModel(m_InfoModel);

    m_DataModel = new ColumnDataModel();
    m_DataTable = new ElxTable();
    m_DataTable.setModel(m_DataModel);

    m_Top = new JScrollPane(m_InfoTable);
    JScrollPane bottom = new JScrollPane(m_DataTable);
    m_SplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_Top, bottom);
    m_SplitPane.setDividerLocation(0.5);
    add(m_SplitPane);

    PiePlot plot = new PiePlot();
    m_Chart = new JFreeChart(I18N.ENSEMBLE.getString("ValuesPanel.LOADING"), plot);
    m_Chart.removeLegend();
    add(new ChartPanel(m_Chart));
  }

  public void load(ColumnInfo info) {
    Map<String,Long> values = info.getValues();
    m_InfoModel.addInfo(ColumnInfoModel.ROW_COUNT, info.getRecordCount());
    m_InfoModel.addInfo(ColumnInfoModel.NULL_COUNT, info.getNullCount());
    m_InfoModel.addInfo(ColumnInfoModel.UNIQUE_VALUES, values.size());
    // Percentages divide by the record count, which includes nulls; with 4 records and 1 null this
    // shows 25% in an English locale.
    m_InfoModel.addInfo(ColumnInfoModel.PERCENT_NULL, percent(info.getNullCount(), info.getRecordCount()));
    m_InfoModel.addInfo(ColumnInfoModel.PERCENT_UNIQUE, percent(values.size(), info.getRecordCount()));
    m_InfoModel.addInfo(ColumnInfoModel.MIN_VALUE, info.getMin());
    m_InfoModel.addInfo(ColumnInfoModel.MAX_VALUE, info.getMax());
    // Length rows appear only for STRING columns and the average only for numeric ones, matching
    // the figures InfoBuilder gathers for each type.
    if (DataType.STRING.equals(info.getType())) {
      m_InfoModel.addInfo(ColumnInfoModel.MIN_LENGTH, info.getMinLength());
      m_InfoModel.addInfo(ColumnInfoModel.MAX_LENGTH, info.getMaxLength());
    } else if (info.getType().isNumeric()) {
      m_InfoModel.addInfo(ColumnInfoModel.AVERAGE_VALUE, FLOAT.format(info.getAverage()));
    }

    // ValueList
    List<Pair<Long,String>> list = new ArrayList<Pair<Long,String>>();
    for (Map.Entry<String,Long> entry : values.entrySet()) {
      list.add(new Pair<Long,String>(entry.getValue(), entry.getKey()));
    }

    Collections.sort(list, new DescendingPairComparator());

    DefaultPieDataset dataset = new DefaultPieDataset();

    // Every pair goes to the data table, but only the first ten in sorted order become pie slices;
    // 15 distinct values give 15 rows and 10 slices.
    int count = 0;
    for (Pair<Long,String> pair : list) {
      if (count < 10) {
        dataset.setValue(pair.second, pair.first);
        ++count;
      }
      m_DataModel.addData(pair);
    }
    PiePlot plot = (PiePlot) m_Chart.getPlot();
    plot.setNoDataMessage(I18N.ENSEMBLE.getString("ValuesPanel.NO_DATA"));
    plot.setDataset(dataset);

    // The divider sits 20 pixels below the info table's preferred height, so the whole table shows
    // above the value list.
    Dimension tableSz = m_InfoTable.getPreferredSize();
    tableSz.height += 20;
    m_SplitPane.setDividerLocation(tableSz.height);
    m_Chart.setTitle(I18N.ENSEMBLE.getString("ValuesPanel.TOP_TEN"));
  }

  public List<String> getValues() {
    return m_DataModel.getValues();
  }

  private static class DescendingPairComparator implements Comparator<Pair<Long,String>> {
    @Override
    public int compare(Pair<Long,String> o1, Pair<Long,String> o2) {
      // The arguments are swapped so counts sort from high to low. Collections.sort is stable, so
      // equal counts keep the values map's iteration order.
      return o2.first.compareTo(o1.first);
    }
  }

  static String percent(long num, long denom) {
    // A zero denominator gives 0 instead of dividing by zero. The percent format multiplies by
    // 100, so 1 of 4 becomes 0.25 and then "25%".
    double percent = denom == 0 ? 0 : (double) num / denom;
    return PERCENT.format(percent);
  }

  // ATTRIBUTES
  private ColumnInfoModel m_InfoModel;
  private ElxTable    m_InfoTable;
  private ColumnDataModel m_DataModel;
  private ElxTable    m_DataTable;
  private JFreeChart  m_Chart;
  private JSplitPane  m_SplitPane;
  private JScrollPane m_Top;

  static final NumberFormat FLOAT = NumberFormat.getNumberInstance();
  static final NumberFormat PERCENT = NumberFormat.getPercentInstance();

  static {
    // FLOAT keeps at most two decimals, so an average of 3.14159 shows as 3.14.
    FLOAT.setMaximumFractionDigits(2);
  }
}
