/*
 * Reads and writes the XML form of a filtered data source. Reading takes a ds:datasource element,
 * finds its filter child, resolves the parent source and builds the filter tree recursively from
 * composite and item elements. Writing walks the same tree back into elements. getFilter maps a
 * condition-type string to a filter class, and a Not prefix wraps whatever the rest of the string
 * produces.
 */
package com.alvator.data2.datasource.filter;

import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.DataSourceDefinition;
import org.jdom2.Element;

import java.util.Iterator;
import java.util.List;

public class FilteredDefinition extends DataSourceDefinition {

  public IDataSource getDataSource(DataSourceManager dsm, Element e)
    throws DataException {
    if (! "datasource".equals(e.getName())
         || !NS_DATASOURCE.equals(e.getNamespace())) {
      throw new IllegalArgumentException("Element " + e.getName()
        + " is not a ds:datasource");
    }

    String name = e.getAttributeValue("name");

    Element filter = e.getChild("filter", NS_DATASOURCE);
    if (filter == null) {
      throw new DataException("Can't load filter element");
    }

    IDataSource parentDS = getParent(dsm, filter);
    FilteredDataSource src = new FilteredDataSource(name, parentDS);
    build(src, filter);

    return src;
  }

  /**
   * Within each element, all composites are added before any plain items, whatever their order in
   * the document. And and Or composites recurse into their own children, and a composite of any
   * other type is skipped with no error.
   */
  private void build(ICompositeFilter holder, Element e) {
    List<Element> elements = e.getChildren("composite", NS_DATASOURCE);
    for (Element item : elements) {
      String type = item.getAttributeValue("type");
      Filter f = null;
      if ("And".equals(type)) {
        f = new AndFilter();
      }
      else if ("Or".equals(type)) {
        f = new OrFilter();
      }
      if (f != null) {
        build((ICompositeFilter) f, item);
        holder.addFilter(f);
      }
    }
    
    List<Element> elements2 = e.getChildren("item", NS_DATASOURCE);
    for (Element item : elements2) {
      String itemName = item.getAttributeValue("name");
      String type = item.getAttributeValue("when");
      String condition = item.getAttributeValue("condition");
      // The when attribute is required, because getFilter calls methods on the type string
      // directly.
      Filter f = getFilter(itemName, type, condition);
      holder.addFilter(f);
    }
  }
  
  /**
   * Matching is exact and case-sensitive. A type beginning with Not and a space recurses on the
   * rest: Not In Range becomes In Range, and the InRangeFilter it yields is wrapped in a
   * NotWrapper, while Not Not Equals nests two wrappers. RegExp and Matches build the same filter
   * class. JavaScript filters drop the name. Any unknown type gives an UnsupportedFilter built
   * from name, type and condition.
   */
  public static Filter getFilter(String name, String type, String condition) {
    if (type.equals(EqualsFilter.TYPE)) {
      return new EqualsFilter(name, condition);
    }
    if (type.equals("More Than")) {
      return new MoreThanFilter(name, condition);
    }
    if (type.equals(LessThanFilter.TYPE)) {
      return new LessThanFilter(name, condition);
    }
    if (type.equals("Null")) {
      return new NullFilter(name);
    }
    if (type.equals("RegExp")) {
      return new RegExpFilter(name, condition);
    }
    if (type.equals("Matches")) {
      return new RegExpFilter(name, condition);
    }
    if (type.equals(JavaScriptFilter.TYPE)) {
      return new JavaScriptFilter(condition);
    }
    if (type.equals("Selection")) {
      return new SelectionFilter(name, condition);
    }  
    if (type.equals(InDataSetFilter.TYPE)) {
      return new InDataSetFilter(name, condition);
    }  
    if (type.equals(InRangeFilter.TYPE)) {
      return new InRangeFilter(name, condition);
    }
    if (type.startsWith("Not ")) {
      String buff = type.substring("Not ".length());
      return new NotWrapper(getFilter(name, buff, condition));
    }
     return new UnsupportedFilter(name, type, condition);
  }


  public Element setDataSource(IDataSource ds)
    throws DataException {
    if (! ( ds instanceof FilteredDataSource)) {
      throw new IllegalArgumentException("Not a FilteredDataSource");
    }
    FilteredDataSource src = (FilteredDataSource) ds;

    Element datasource = defineDataSource(src);

    Element filter = new Element("filter", NS_DATASOURCE);
    filter.setAttribute("parent", src.getParent().getName());

    int count = src.getFilterCount();
    for (int i = 0; i < count; ++i) {
      Filter f = src.getFilter(i);
      Element item = getItem(f);
      filter.addContent(item);
    }
    datasource.addContent(filter);
    return datasource;
  }

  protected Element getItem(Filter f) {
    // A composite writes its name as the type attribute; for AndFilter that is And, which build
    // reads back.
    if (f instanceof CompositeFilter) {
      CompositeFilter cf = (CompositeFilter) f;
      Element item = new Element("composite", NS_DATASOURCE);
      item.setAttribute("type", cf.getName());
      Iterator<Filter> it = cf.getFilters();
      while (it.hasNext()) {
          Filter f2 = it.next();
          item.addContent(getItem(f2));
      }
      return item;
    }
    Element item = new Element("item", NS_DATASOURCE);
    item.setAttribute("name", f.getName());
    item.setAttribute("when", f.getType());
    // The condition attribute is left out when the value is null. Composites never reach this
    // point, so getValue does not throw here.
    if (f.getValue() != null) {
      item.setAttribute("condition", f.getValue());
    }
    return item;
  }
}
