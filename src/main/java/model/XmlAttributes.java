package model;

import org.jdom.Element;

// Typed reads of XML attributes.
public class XmlAttributes {
    public static int getInt(Element element, String name) {
        String value = element.getAttributeValue(name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }

    public static String getString(Element element, String name) {
        return element.getAttributeValue(name);
    }
}
