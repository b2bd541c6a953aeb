/*
 * Turns a DOM document into rows of strings, driven by parallel arrays that describe each output
 * column: the owning element's tag, the child tag whose text fills it, whether several matches are
 * joined, and the join separator. groupValues splits those arrays into levels, one per run of
 * equal consecutive owner tags, and stores them in the m_ fields. flatten calls process, which
 * recurses one level deeper per nested owner, uses m_Cursor as the shared level index and builds a
 * cross product of parent and child values. The per-column arrays it returns are transposed into
 * XMLRowValues rows.
 */
package com.alvator.data2.datasource.xmlold;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class FlattenXMLDomTree {

	public static final String COMMA = "Comma";

	public static final String SEMICOLON = "Semicolon";

	public static final String SPACE = "Space";

	public static final String NEWLINE = "Newline";

	public static final String TAB = "Tab";

	public static final String NONE = "None";

	public static final String[] MERGESEPARATORS = { COMMA, NEWLINE, NONE, SEMICOLON, SPACE, TAB };

	
	/**
	 * Maps a separator name to the text placed between merged values; NONE and any unrecognised
	 * name give the empty string, and a null name throws because equals is called on it.
	 */
	public static String getSeparator(String mergeseparator) {
		if (mergeseparator.equals(COMMA))
			return ", ";
		if (mergeseparator.equals(SEMICOLON))
			return "; ";
		if (mergeseparator.equals(SPACE))
			return " ";
		if (mergeseparator.equals(NEWLINE))
			return "\n";
		if (mergeseparator.equals(TAB))
			return "\t";
		return "";
	}

	/**
	 * Copies the Vector in order; any element that is not a String causes a ClassCastException.
	 */
	public static String[] buildArray(Vector v) {
		int sz = v.size();
		String[] vals = new String[sz];
		for (int mark = 0; mark < sz; mark++) {
			vals[mark] = (String) v.elementAt(mark);
		}
		return vals;
	}

	

	FlattenXMLDomTree() {
	}

	public FlattenXMLDomTree(String[] parenttags, String[] tags, String[] attribute,
			Boolean[] merges, String[] mseparators) {
		setValues(parenttags, tags, attribute, merges, mseparators);
	}

	/**
	 * The arrays are read as parallel, and the owners array decides how many entries are used.
	 */
	public final void setValues(String[] parenttags, String[] tags, String[] attributes,
			Boolean[] merges, String[] separators) {
		
		groupValues(parenttags, tags, merges, separators);
	}

	/**
	 * process returns one String array per column, all of equal length, so the first column's
	 * length is the row count; the loops below turn this column-major data into one XMLRowValues
	 * per row.
	 */
	public Vector<XMLRowValues> flatten(Document doc) {
		try {
			Element root = doc.getDocumentElement();
			Vector v = process(root);
			int colsz = v.size();
			int rowsz = 0;
			if (colsz > 0) {
				rowsz = ((String[]) v.elementAt(0)).length;
			}
			Vector<XMLRowValues> finalVec = new Vector<XMLRowValues>();
			String[][] columnStrArr = new String[colsz][];
			for (int j = 0; j < colsz; j++) {
				columnStrArr[j] = (String[]) v.elementAt(j);
			}
			for (int i = 0; i < rowsz; i++) {
				XMLRowValues xmlvalue = new XMLRowValues(colsz);
				for (int j = 0; j < colsz; j++) {
					xmlvalue.setItemAt(columnStrArr[j][i], j);
				}
				finalVec.addElement(xmlvalue);
			}
			return finalVec;
		} catch (Exception ex) {
			m_Log.error("flatten Exception: " + ex);
		}
		return new Vector<XMLRowValues>();
	}

	
	/**
	 * Example: owners {order, order, line} with tags {id, date, sku} give m_GroupOwners {order,
	 * line} and m_Tags {{id, date}, {sku}}. A group closes each time the next owner differs, so an
	 * owner that reappears after a different one starts a new level.
	 */
	private void groupValues(String[] owners, String[] tags, Boolean[] merges,
			String[] separators) {

		int fieldlength = owners.length;
		// Empty input leaves m_GroupOwners null, so a later flatten throws inside process and
		// returns an empty result.
		if (fieldlength <= 0) {
			return;
		}
		Vector<String> groupOwns = new Vector<String>();
		Vector<String> tagsColls = new Vector<String>();
		Vector<Boolean> mergerColls = new Vector<Boolean>();
		Vector<String> separatorColls = new Vector<String>();
		Vector attrColls = new Vector();

		if (owners.length > 0)
			groupOwns.addElement(owners[0]);

		for (int i = 0; i < fieldlength - 1; i++) {
			tagsColls.addElement(tags[i]);
			mergerColls.addElement(merges[i]);
			separatorColls.addElement(getSeparator(separators[i]));
			if (!owners[i].equals(owners[i + 1])) {
				groupOwns.addElement(owners[i + 1]);
				m_Tags.addElement(getStringArrayFromVector(tagsColls));
				m_Merges.addElement(getBooleanArrayFromVector(mergerColls));
				m_Separators
						.addElement(getStringArrayFromVector(separatorColls));
				tagsColls.removeAllElements();
				mergerColls.removeAllElements();
				separatorColls.removeAllElements();
				attrColls.removeAllElements();
			}
		}
		// The loop stops one short so that it can compare each owner with the next, which means
		// the last entry is added here to close the final group.
		tagsColls.addElement(tags[fieldlength - 1]);
		mergerColls.addElement(merges[fieldlength - 1]);
		separatorColls.addElement(getSeparator(separators[fieldlength - 1]));
		m_Tags.addElement(getStringArrayFromVector(tagsColls));
		m_Merges.addElement(getBooleanArrayFromVector(mergerColls));
		m_Separators.addElement(getStringArrayFromVector(separatorColls));
		m_GroupOwners = getStringArrayFromVector(groupOwns);
	}

	private boolean[] getBooleanArrayFromVector(Vector colv) {
		boolean[] grp = new boolean[colv.size()];
		Object o;
		for (int j = 0; j < colv.size(); j++) {
			o = colv.elementAt(j);
			grp[j] = (o == null) ? false : ((Boolean) o).booleanValue();
		}
		return grp;
	}

	private String[] getStringArrayFromVector(Vector colv) {
		String[] grp = new String[colv.size()];
		for (int j = 0; j < colv.size(); j++) {
			grp[j] = colv.elementAt(j).toString();
		}
		return grp;
	}

	
	/**
	 * Returns the column arrays for this level and every deeper level. m_Cursor rises on entry and
	 * falls on return, so it equals this call's level while the body runs; depth keeps that value
	 * so it can be restored after a failure.
	 */
	private Vector<String[]> process(Node n) {
		
		m_Cursor++;
		int depth = m_Cursor;

		TreeWalker tw = new TreeWalker(n);

		// The walker yields descendants of n in document order; the first whose tag is this
		// level's owner becomes the first owner element.
		Element element = tw.getNextElement(m_GroupOwners[m_Cursor]);
		// When n has no such descendant the search widens upward, checking each ancestor itself
		// and then its subtree, until a match is found or a non-element node is reached. The
		// walker is restarted at the found element, so later owners are sought only inside it; a
		// null result makes the TreeWalker constructor throw.
		if (element == null) {
			Node parentN = n;
			while (parentN instanceof Element && element == null) {
				if (((Element) parentN).getTagName().equals(
						m_GroupOwners[m_Cursor])) {
					element = (Element) parentN;
					break;
				}
				tw = new TreeWalker(parentN);
				element = tw.getNextElement(m_GroupOwners[m_Cursor]);
				parentN = parentN.getParentNode();
			}
			tw = new TreeWalker(element);
		}

		Vector<Vector<String[]>> mergeValue = new Vector<Vector<String[]>>();

		while (element != null) {
			try {

				Vector<String[]> result = new Vector<String[]>();

				

				Vector<String[]> resultChild = null;
				String[] tags = m_Tags.elementAt(m_Cursor);

				boolean[] merges = m_Merges.elementAt(m_Cursor);
				String[] separators = m_Separators.elementAt(m_Cursor);
				// Each tag may list alternatives separated by |, and only direct children of the
				// owner are matched; each match gives one value, or all matches give one merged
				// value.
				for (int i = 0; i < tags.length; i++) {
					Node[] nodes = NodeUtil.filter(element, tags[i]);
					String[] ss = getTextValuesFromElement(nodes, merges[i],
							separators[i]);
					result.addElement(ss);
				}

				

				if (m_Cursor + 1 < m_GroupOwners.length) {
					resultChild = process(element);
				}
				// With a deeper level, each parent value is paired with every child row; otherwise
				// the columns are only padded to the same length.
				if (resultChild != null) {
					result = equalizeSetElementValues(result, resultChild);
				} else {
					equalizeSetArrays(result);
				}

				mergeValue.addElement(result);
				element = tw.getNextElement(m_GroupOwners[m_Cursor]);
			} catch (Exception ex) {
				m_Log.error("process Exception: " + ex);
				m_Cursor = depth;
				element = tw.getNextElement(m_GroupOwners[m_Cursor]);
			}
		}
		Vector<String[]> ret = mergeArraysInVectors(mergeValue);
		m_Cursor--;
		return ret;
	}

	/**
	 * Uses the value of each node's first child. Example with merge and separator ", ":
	 * <a>x</a><a>y</a> gives {"x, y"}, without merge {"x", "y"}. A childless node gives "" when
	 * unmerged; when merged, the exception resets everything joined so far to "" and joining goes
	 * on with the next node.
	 */
	private String[] getTextValuesFromElement(Node[] ns, boolean merge,
			String separator) {
		int sz = ns.length;
		String[] vs = new String[0];
		if (sz == 0) {
			return vs;
		}
		if (merge) {
			vs = new String[] { "" };
			for (int k = 0; k < sz; k++) {
				try {
					NodeList nl = (ns[k]).getChildNodes();
					vs[0] += nl.item(0).getNodeValue();
					if (k < sz - 1) {
						vs[0] += separator;
					}
				} catch (Exception ex) {
					vs[0] = "";
				}
			}
		} else {
			vs = new String[sz];
			for (int k = 0; k < ns.length; k++) {
				try {
					NodeList nl = (ns[k]).getChildNodes();
					vs[k] = nl.item(0).getNodeValue();
				} catch (Exception ex) {
					vs[k] = "";
				}
			}
		}
		return vs;
	}

	 //@param vA
	//@param vB
	//@return sets A and sets B have same row counts
	 
	final Vector<String[]> equalizeSetElementValues(Vector<String[]> vA,
			Vector<String[]> vB) {

		// Builds a cross product. Example: parent {a1, a2} (rowSzA 2) and child {c1, c2, c3}
		// (rowSzB 3) become a1 a1 a1 a2 a2 a2 and c1 c2 c3 c1 c2 c3, six aligned rows. When the
		// child level has no rows, count is -1 and the parent columns become empty, so this owner
		// adds no rows.
		int rowSzA, rowSzB;
		rowSzA = equalizeSetArrays(vA);
		rowSzB = equalizeSetArrays(vB);

		duplicatedSetOfArraysByRowInVector(vA, rowSzB - 1);
		duplicatedSetOfArraysInVector(vB, rowSzA - 1);

		// Parent columns come before child columns, following the order of the levels.
		return mergeVectors(vA, vB);
	}

 	/**
 	 * Joins the results of sibling owner elements column by column: {x} and then {y, z} for one
 	 * column give {x, y, z}. The column count comes from the first result, and an empty input
 	 * gives an empty vector.
 	 */
 	public Vector<String[]> mergeArraysInVectors(Vector<Vector<String[]>> vs) {
		Vector<String[]> vResult = new Vector();
		
		int nosofVector = vs.size();
		int fieldLength = 0;
		if (nosofVector > 0) {
			Vector<String[]> vecStrArray = (Vector) vs.elementAt(0);
			fieldLength = vecStrArray.size();
			for (int i = 0; i < fieldLength; i++) {
				vResult.addElement(vecStrArray.elementAt(i));
			}
		}

		for (int i = 1; i < nosofVector; i++) {
			Vector<String[]> vecStrArray = (Vector) vs.elementAt(i);

			sumArrayInVectors(vResult, vecStrArray, fieldLength);
		}
		return vResult;
	}

	
	/**
	 * b must hold at least fieldcount arrays; each of a's first fieldcount arrays is replaced by
	 * its concatenation with b's array at the same index.
	 */
	void sumArrayInVectors(Vector<String[]> a, Vector<String[]> b,
			int fieldcount) {
		for (int i = 0; i < fieldcount; i++) {
			String[] aArr = a.elementAt(i);
			String[] bArr = b.elementAt(i);
			a.setElementAt(sumArray(aArr, bArr), i);
		}
	}

	/** 
	 * @param a
	 * @param b
	 * @return a[]+b[]
	 */
	String[] sumArray(String[] a, String[] b) {
		String[] newArray = new String[a.length + b.length];
		System.arraycopy(a, 0, newArray, 0, a.length);
		System.arraycopy(b, 0, newArray, a.length, b.length);
		return newArray;
	}

	
	private Vector<String[]> mergeVectors(Vector<String[]> vA, Vector<String[]> vB) {
		Vector<String[]> vResult = new Vector<String[]>();
		vResult.addAll(vA);
		vResult.addAll(vB);
		return vResult;
	}

	/**
	 * Repeats each array as a whole block, count extra times:
	 * { p1, p2 } with count 1 becomes { p1, p2, p1, p2 }.
	 * @param v
	 * @param count
	 */
	final void duplicatedSetOfArraysInVector(Vector<String[]> v, int count) {
		int szV = v.size();
		for (int i = 0; i < szV; i++) {
			String[] vs = v.elementAt(i);
			v.setElementAt(duplicatedSetOfArray(vs, count), i);
		}
	}

	/**
	 * count is the number of extra copies: 0 copies the input, and -1 gives an empty array.
	 */
	final String[] duplicatedSetOfArray(String[] values, int count) {
		int oldLength = values.length;
		int newLength = oldLength * (count + 1);
		String[] newArray = new String[newLength];

		for (int i = 0; i <= count; i++) {
			for (int j = 0; j < oldLength; j++) {
				newArray[(i * oldLength) + j] = values[j];
			}
		}
		return newArray;
	}

	/**
	 * Repeats each value in place, count extra times:
	 * { p1, p2 } with count 1 becomes { p1, p1, p2, p2 }.
	 */
	final void duplicatedSetOfArraysByRowInVector(Vector<String[]> v, int count) {
		int szV = v.size();
		for (int i = 0; i < szV; i++) {
			String[] vs = v.elementAt(i);
			v.setElementAt(duplicatedSetOfArrayByRow(vs, count), i);
		}
	}

	/**
	 * The result has oldLength * (count + 1) entries, like duplicatedSetOfArray, but each value is
	 * repeated in place before the next one.
	 */
	final String[] duplicatedSetOfArrayByRow(String[] values, int count) {
		int oldLength = values.length;
		int newLength = oldLength * (count + 1);
		String[] newArray = new String[newLength];

		int cnt = 0;
		for (int i = 0; i < oldLength; i++) {
			for (int j = 0; j <= count; j++) {
				newArray[cnt] = values[i];
				cnt++;
			}
		}
		return newArray;
	}

	
	// Pads every array with "" up to the longest length and returns that length
	final int equalizeSetArrays(Vector<String[]> vec) {
		String[] vs, newVs;
		int sz = vec.size();
		int max = 0;
		for (int i = 0; i < sz; i++) {
			vs = vec.elementAt(i);
			if (vs.length > max)
				max = vs.length;
		}
		for (int i = 0; i < sz; i++) {
			vs = vec.elementAt(i);
			// Example: {a} and {b, c} become {a, ""} and {b, c}, and 2 is returned; arrays already
			// at the maximum length are kept as they are.
			if (vs.length < max) {
				newVs = new String[max];
				for (int o = 0; o < max; o++) {
					if (o < vs.length) {
						newVs[o] = vs[o];
					} else {
						newVs[o] = "";
					}
				}
				vec.setElementAt(newVs, i);
			}
		}
		return max;
	}

	
	/**
	 * Index of the level being processed; it is -1 outside process, so the first call works on
	 * level 0.
	 */
	int m_Cursor = -1;

	String[] m_GroupOwners;

	/**
	 * Indexed by level, like m_GroupOwners: the child tags of that level's columns, with m_Merges
	 * and m_Separators holding the matching flags and separator strings.
	 */
	Vector<String[]> m_Tags = new Vector<String[]>();

	Vector<boolean[]> m_Merges = new Vector<boolean[]>();

	Vector<String[]> m_Separators = new Vector<String[]>();
	
	private static Logger m_Log = Logger.getLogger(FlattenXMLDomTree.class);
}
