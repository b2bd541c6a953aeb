/*
 * Describes one column by a tidied name, a type and an attributes object, all held in final
 * fields. Equality and hash code depend on the name alone, which SchemaBuilder relies on when it
 * adds and replaces columns. Attributes can still change through addAttribute.
 */
package com.alvator.data2;

public class SchemaItem {

    public SchemaItem(String name, DataType type) {
        this.name = tidy(name);
        this.type = type;
        attrs = new DataAttributes();
    }

    public SchemaItem(String name, DataType type, DataAttributes attrs) {
        // A null attributes object is rejected here, while the two-argument constructor supplies
        // an empty one; type is not checked.
        if(attrs== null) {
            throw new IllegalStateException("attrs cannot be null");
        }
        this.name = tidy(name);
        this.type = type;
        this.attrs = attrs;
    }
    
    public void addAttribute(DataAttribute attr) {
        attrs.addAttribute(attr);
    }
    
    /**
     * Items with the same name but different types or attributes are equal.
     */
    public int hashCode() {
        return name.hashCode();
    }

    public boolean equals(Object o) {
        return (o instanceof SchemaItem) && name.equals(((SchemaItem)o).name);
    }

    public String toString() {
        return name + " : " + type.getTypeName();
    }
    
    /**
     * Trims, then turns "\r\n" into one space before single CR, LF and tab characters, for example
     * " a\r\nb\t" gives "a b"; a null name throws NullPointerException.
     */
    private String tidy(String s) {
         return s.trim().replace("\r\n", " ").replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
    }
    
    public final String name;
    public final DataType type;
    public final DataAttributes attrs;
}
