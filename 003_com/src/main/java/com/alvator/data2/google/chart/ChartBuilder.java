/*
 * Builds a chart request URL by collecting query parameters in call order and joining them onto a
 * base URL. Each setter turns its arguments into one "key=value" string and appends it to a shared
 * list. Nothing is checked or replaced, so calling a setter twice leaves both entries in the URL.
 * Colors pass through color(), which accepts either a "#rrggbb" string or a name resolved by
 * StandardColor, and titles and legends are URL-encoded as UTF-8. getURLString reads the list
 * last, so all setters must run before it.
 */
package com.alvator.data2.google.chart;

import com.alvator.ui.StandardColor;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChartBuilder {
    /**
     * Codes for setChartType; each is sent as the cht value exactly as written.
     */
    public static final String TYPE_LINE       = "lc";
    public static final String TYPE_LINE_XY    = "lxy"; 
    public static final String TYPE_SPARKLINE  = "ls";
    public static final String TYPE_BAR        = "bhs";
    public static final String TYPE_BAR_GROUPED = "bhg";
    public static final String TYPE_COLUMN     = "bvs";
    public static final String TYPE_COLUMN_GROUPED = "bvg";
    public static final String TYPE_PIE        = "p";
    public static final String TYPE_PIE_3D     = "p3";
    public static final String TYPE_VENN       = "v";
    public static final String TYPE_SCATTER    = "s";
    public static final String TYPE_RADAR      = "r";
    public static final String TYPE_RADAR_SPLINE = "rs";
    public static final String TYPE_MAP        = "t";
    
    /**
     * Area names for setMapGeographicalArea, sent unchanged as the chtm value.
     */
    public static final String MAP_AFRICA        = "africa";        
    public static final String MAP_ASIA          = "asia";
    public static final String MAP_EURPOSE       = "europe";
    public static final String MAP_MIDDLE_EAST   = "middle_east";
    public static final String MAP_SOUTH_AMERICA = "south_america";
    public static final String MAP_USA           = "usa";
    public static final String MAP_WORLD         = "world";
    
    public static final String BASE_URL = "http://chart.apis.google.com/chart";
    /**
     * Prefix used by getURLString; the no-argument constructor uses BASE_URL.
     */
    private final String m_BaseURL;
    
    public ChartBuilder() {
        this(BASE_URL);
    }

    public ChartBuilder(String baseURL) {
        m_BaseURL = baseURL;
    }

    public void setChartType(String type) {
        m_Parameters.add("cht=" + type);
    }
    
    /**
     * Set the size of the chart
     * 
     * @param width
     * @param height
     */
    public void setChartSize(int width, int height) {
        m_Parameters.add("chs=" + width + "x" + height);
    }
    
    public void setChartTitle(String title) {
        // Encoding turns characters such as spaces into URL-safe form, e.g. "Sales 2" becomes
        // "Sales+2".
        m_Parameters.add("chtt=" + encode(title));
    }
    
    /**
     * Set the Title color and font size
     * 
     * @param color
     * @param size 
     */
    public void setChartTitleProperties(String color, String size) {
        // Only the color is converted; size is appended as given, without encoding.
        m_Parameters.add("chts=" + color(color) + "," +size);
    }
    
    public void setChartLegend(String legend) {
        // The whole legend is encoded at once, so a separator such as "|" inside it becomes "%7C".
        m_Parameters.add("chdl=" + encode(legend));
    }
    
    public void setMapGeographicalArea(String area) {
        m_Parameters.add("chtm=" + area);
    }

    public void setMapColorRange(String def, String min, String max) {
        m_Parameters.add("chco=" + color(def) + "," + color(min) + ',' + color(max));
    }
    
    /**
     * Joins default, min and max and then each extra color in order, all comma-separated, into a
     * single chco entry.
     */
    public void setMapColorRange(String def, String min, String max, String... more) {
        StringBuilder sb = new StringBuilder();
        sb.append("chco=").append(color(def));
        sb.append(',').append(color(min));
        sb.append(',').append(color(max));
        for (String s : more) {
            sb.append(',').append(color(s));
        }
        m_Parameters.add(sb.toString());
    }
    
    public void setGrid(int xStep, int yStep, int line, int blank) {
        m_Parameters.add("chg=" + xStep + "," + yStep + "," + line + "," + blank);
    }

    public void setBackground(String color) {
        // A null color adds a different fill spec with a fixed white value instead of the bg form.
        if(color == null) {
            m_Parameters.add("chf=a,s,ffffff");
        } else {
            m_Parameters.add("chf=bg,s," + color(color));
        }
    }

    public void setBackground(String bg, String chart) {
        m_Parameters.add("chf=bg,s," + color(bg) + "|c,s," + color(chart));
    }
    
    /**
     * Appended verbatim with no encoding, so the caller must supply the full "key=value" text.
     */
    public void addParameter(String s) {
        m_Parameters.add(s);
    }

    public void setLabels(String keys) {
        m_Parameters.add("chld=" + keys);
    }

    public void setData(String data) {
        m_Parameters.add("chd=" + data);
    }
    
    
    /**
     * The first parameter gets "?" and the rest "&"; with no parameters the base URL comes back
     * alone. For example, TYPE_PIE then size 200x100 gives BASE_URL + "?cht=p&chs=200x100".
     */
    public String getURLString() {
        StringBuilder sb = new StringBuilder();
        for (String s : m_Parameters) {
            sb.append(sb.length() == 0 ? "?" : "&");
            sb.append(s);
        }
        return m_BaseURL + sb.toString();
    }
    
    /**
     * A leading "#" is only stripped, so "#ff0000" yields "ff0000" unchecked; s must not be null.
     */
    private String color(String s) {
        if (s.startsWith("#")) {
            return s.substring(1);
        }
        
        Color c = StandardColor.lookup(s);
        String red = Integer.toHexString(c.getRed());
        String green = Integer.toHexString(c.getGreen());
        String blue = Integer.toHexString(c.getBlue());

        // toHexString drops leading zeros, so each channel is padded to two digits: red 10, green
        // 200, blue 255 give "0a", "c8", "ff", i.e. "0ac8ff".
        red = red.length() == 1 ? "0" + red : red;
        green = green.length() == 1 ? "0" + green : green;
        blue = blue.length() == 1 ? "0" + blue : blue;

        return red + green + blue;
    }
    
    private String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }
    
    /**
     * Holds every parameter in insertion order and is never cleared, so one builder produces one
     * growing URL.
     */
    private List<String> m_Parameters = new ArrayList<String>();
}
