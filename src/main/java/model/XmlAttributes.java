package model;

import java.awt.Color;
import java.util.Hashtable;

import org.jdom.Element;

// The attribute table of the document, a page, an item or a definition, read from and written to its XML
// attributes (DocumentModel); and typed reads of XML attributes.
public class XmlAttributes {
    Hashtable attributes = new Hashtable();

    public static int getInt(Element element, String name) {
        String value = element.getAttributeValue(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public static String getString(Element element, String name) {
        return element.getAttributeValue(name);
    }

    int getInt(String name, int defaultValue) {
        Object value = this.attributes.get(name);
        return value == null ? defaultValue : Integer.parseInt(value.toString().trim());
    }

    double getDouble(String name, double defaultValue) {
        Object value = this.attributes.get(name);
        return value == null ? defaultValue : Double.parseDouble(value.toString().trim());
    }

    String getString(String name, String defaultValue) {
        Object value = this.attributes.get(name);
        return value == null ? defaultValue : value.toString();
    }

    boolean getBoolean(String name, boolean defaultValue) {
        Object value = this.attributes.get(name);
        return value == null ? defaultValue : Boolean.valueOf(value.toString().trim()).booleanValue();
    }

    // A colour written as Color.decode reads it ("#ff0000"); null when absent.
    Color getColor(String name) {
        Object value = this.attributes.get(name);
        return value == null ? null : Color.decode(value.toString().trim());
    }

    void set(String name, Object value) {
        this.attributes.put(name, String.valueOf(value));
    }
}
