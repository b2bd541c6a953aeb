package com.alvator.olapcsv;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.olap4j.Cell;
import org.olap4j.CellSet;
import org.olap4j.CellSetAxis;
import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapStatement;
import org.olap4j.Position;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Member;

/**
 * Stand-in for an olap4j driver and its OLAP server, which are not served here: a JDBC driver
 * for URLs "jdbc:olapcsv:PATH" whose cube is the CSV file PATH (a header line, values separated
 * by commas, no quoting). The cube is named after the file without its extension; a column whose
 * every value is a number is a measure, each other column a one-level dimension of that name.
 * It answers only
 * <pre>SELECT {[Measures].[M1], ...} ON COLUMNS [, [Dim].[Dim].Members ON ROWS] FROM [cube]</pre>
 * (NON EMPTY and the braces optional, ON 0/ON 1 too, [Dim].Members the same as [Dim].[Dim].Members)
 * with the sum of each measure per member of the dimension, the members in sorted order and no All
 * member. Of olap4j it implements only what OLAPDataSource calls: unwrap to OlapConnection,
 * createStatement, executeOlapQuery, the cell set's axes, positions, members (caption, hierarchy
 * name) and cells (isNull, getDoubleValue, getValue); any other member throws
 * UnsupportedOperationException.
 */
public class CSVOlapDriver implements Driver
{
	public static final String PREFIX = "jdbc:olapcsv:";

	static
	{
		try
		{
			DriverManager.registerDriver(new CSVOlapDriver());
		}
		catch (SQLException ex)
		{
			throw new ExceptionInInitializerError(ex);
		}
	}

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		Path file = Paths.get(url.substring(PREFIX.length()));
		List<String> lines;
		try
		{
			lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		}
		catch (Exception ex)
		{
			throw new SQLException("Can't read the cube file " + file + ": " + ex, ex);
		}
		String cube = file.getFileName().toString().replaceFirst("\\.[^.]*$", "");
		String[] header = lines.get(0).split(",", -1);
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : lines.subList(1, lines.size()))
			if (line.trim().length() > 0)
				rows.add(line.split(",", -1));
		OlapConnection[] self = new OlapConnection[1];
		self[0] = proxy(OlapConnection.class, (name, args) -> switch (name)
		{
			case "unwrap" -> ((Class<?>) args[0]).cast(self[0]);
			case "isWrapperFor" -> ((Class<?>) args[0]).isInstance(self[0]);
			case "close" -> null;
			case "createStatement" -> proxy(OlapStatement.class, (n, a) -> switch (n)
			{
				case "executeOlapQuery" -> query(cube, header, rows, (String) a[0]);
				case "close" -> null;
				default -> unsupported(n);
			});
			default -> unsupported(name);
		});
		return self[0];
	}

	private static final Pattern SELECT = Pattern.compile("\\s*SELECT\\s+(.+?)\\s+ON\\s+(?:COLUMNS|0)"
		+ "(?:\\s*,\\s*(.+?)\\s+ON\\s+(?:ROWS|1))?\\s+FROM\\s+(?:\\[([^\\]]+)\\]|(\\w+))\\s*;?\\s*",
		Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final String NAME = "(?:\\[([^\\]]+)\\]|(\\w+))";
	private static final Pattern MEASURE = Pattern.compile("(?:\\[Measures\\]|Measures)\\." + NAME, Pattern.CASE_INSENSITIVE);
	private static final Pattern LEVEL = Pattern.compile(NAME + "(?:\\." + NAME + ")?\\.Members", Pattern.CASE_INSENSITIVE);

	/**
	 * Parses the query and sums the measures of the file per member of the rows' dimension.
	 */
	private static CellSet query(String cube, String[] header, List<String[]> rows, String mdx) throws OlapException
	{
		Matcher m = SELECT.matcher(mdx);
		if (!m.matches())
			throw new OlapException("Unsupported MDX (measures on columns, a level's members on rows, from the cube): " + mdx);
		String from = name(m, 3);
		if (!from.equals(cube))
			throw new OlapException("Cube '" + from + "' not found (the cube is '" + cube + "')");
		List<String> headers = Arrays.asList(header);
		List<Integer> measures = new ArrayList<Integer>();
		for (String item : set(m.group(1)))
		{
			Matcher mm = MEASURE.matcher(item);
			if (!mm.matches())
				throw new OlapException("Not a measure on columns: " + item);
			int c = headers.indexOf(name(mm, 1));
			if (c < 0 || !numeric(rows, c))
				throw new OlapException("MDX object '" + item + "' not found in cube '" + cube + "'");
			measures.add(c);
		}
		int dim = m.group(2) == null ? -1 : dimension(cube, header, rows, m.group(2));
		TreeMap<String, Double[]> sums = new TreeMap<String, Double[]>();
		for (String[] row : rows)
		{
			Double[] sum = sums.computeIfAbsent(dim < 0 ? "" : value(row, dim), k -> new Double[measures.size()]);
			for (int i = 0; i < sum.length; i++)
				if (value(row, measures.get(i)).length() > 0)
					sum[i] = (sum[i] == null ? 0 : sum[i]) + Double.parseDouble(value(row, measures.get(i)));
		}
		if (sums.isEmpty() && dim < 0)
			sums.put("", new Double[measures.size()]);
		List<Position> columns = new ArrayList<Position>();
		for (int c : measures)
			columns.add(position(columns.size(), "Measures", header[c]));
		List<Position> members = new ArrayList<Position>();
		for (String member : sums.keySet())
			members.add(position(members.size(), dim < 0 ? null : header[dim], member));
		List<Double[]> values = new ArrayList<Double[]>(sums.values());
		List<CellSetAxis> axes = new ArrayList<CellSetAxis>();
		axes.add(axis(columns));
		if (dim >= 0)
			axes.add(axis(members));
		return proxy(CellSet.class, (name, args) -> switch (name)
		{
			case "getAxes" -> axes;
			case "getCell" -> args[0] instanceof Position[] && ((Position[]) args[0]).length == axes.size()
				? cell(values.get(dim < 0 ? 0 : ((Position[]) args[0])[1].getOrdinal())[((Position[]) args[0])[0].getOrdinal()])
				: unsupported(name);
			case "close" -> null;
			default -> unsupported(name);
		});
	}

	/** The column of the dimension whose level's members the rows set names. */
	private static int dimension(String cube, String[] header, List<String[]> rows, String text) throws OlapException
	{
		List<String> items = set(text);
		Matcher lm = LEVEL.matcher(items.get(0));
		if (items.size() != 1 || !lm.matches())
			throw new OlapException("Not a level's members on rows: " + text);
		String level = name(lm, 3);
		int dim = Arrays.asList(header).indexOf(name(lm, 1));
		if (dim < 0 || numeric(rows, dim) || (level != null && !level.equals(header[dim])))
			throw new OlapException("MDX object '" + items.get(0) + "' not found in cube '" + cube + "'");
		return dim;
	}

	/** The items of a set: NON EMPTY and the braces dropped, split at the commas outside brackets. */
	private static List<String> set(String text)
	{
		String s = text.trim().replaceFirst("(?i)^NON\\s+EMPTY\\s+", "").replaceFirst("^\\{(.*)\\}$", "$1");
		List<String> items = new ArrayList<String>();
		for (String item : s.split(",(?![^\\[]*\\])"))
			items.add(item.trim());
		return items;
	}

	private static String name(Matcher m, int group)
	{
		return m.group(group) != null ? m.group(group) : m.group(group + 1);
	}

	private static String value(String[] row, int column)
	{
		return column < row.length ? row[column].trim() : "";
	}

	private static boolean numeric(List<String[]> rows, int column)
	{
		for (String[] row : rows)
			if (!value(row, column).matches("|[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
				return false;
		return true;
	}

	private static Position position(int ordinal, String hierarchy, String caption)
	{
		Hierarchy h = proxy(Hierarchy.class, (name, args) -> name.equals("getName") ? hierarchy : unsupported(name));
		List<Member> members = new ArrayList<Member>();
		if (hierarchy != null)
			members.add(proxy(Member.class, (name, args) -> switch (name)
			{
				case "getCaption", "getName" -> caption;
				case "getHierarchy" -> h;
				default -> unsupported(name);
			}));
		return proxy(Position.class, (name, args) -> switch (name)
		{
			case "getMembers" -> members;
			case "getOrdinal" -> ordinal;
			default -> unsupported(name);
		});
	}

	private static CellSetAxis axis(List<Position> positions)
	{
		return proxy(CellSetAxis.class, (name, args) -> switch (name)
		{
			case "getPositions" -> positions;
			case "getPositionCount" -> positions.size();
			default -> unsupported(name);
		});
	}

	private static Cell cell(Double value)
	{
		return proxy(Cell.class, (name, args) -> switch (name)
		{
			case "isNull", "isEmpty" -> value == null;
			case "getDoubleValue" -> value == null ? 0.0 : value;
			case "getValue" -> value;
			default -> unsupported(name);
		});
	}

	private interface Answer
	{
		Object call(String name, Object[] args) throws Exception;
	}

	/** An object of the interface whose calls go to answer; equals, hashCode and toString are the object's own. */
	private static <T> T proxy(Class<T> type, Answer answer)
	{
		return type.cast(Proxy.newProxyInstance(CSVOlapDriver.class.getClassLoader(), new Class<?>[] { type },
			(p, m, args) -> switch (m.getName())
			{
				case "equals" -> m.getParameterCount() == 1 ? p == args[0] : answer.call(m.getName(), args);
				case "hashCode" -> m.getParameterCount() == 0 ? System.identityHashCode(p) : answer.call(m.getName(), args);
				case "toString" -> m.getParameterCount() == 0 ? type.getSimpleName() + "@" + System.identityHashCode(p) : answer.call(m.getName(), args);
				default -> answer.call(m.getName(), args);
			}));
	}

	private static Object unsupported(String name)
	{
		throw new UnsupportedOperationException(name + " is not implemented by the olap4j stand-in");
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
