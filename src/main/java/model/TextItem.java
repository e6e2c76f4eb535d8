/*
 * Exposes a text cell's attributes as typed getters over its attribute table. Each getter reads
 * one attribute and falls back to "", 0, false or null when it is absent. Integer getters throw
 * NumberFormatException on a present non-integer value, and colour getters throw on a value
 * Color.decode cannot read. hasLink is the one derived value, built on getLinkTarget.
 */
package model;

import java.awt.Color;

// A text cell of a page.
public class TextItem extends BaseItem {
    /**
     * A fixed name returned for every text item, whatever its attributes.
     */
    public String getType() {
        return "UbiTextItem";
    }

    public String getText() {
        return this.getString("text", "");
    }

    public String getFontKey() {
        return this.getString("fontKey", "");
    }

    public String getTextColor() {
        // Unlike getFillColor and getShadowColor, text and background colours come back as raw
        // strings, "" when absent, and are not decoded here.
        return this.getString("textColor", "");
    }

    public boolean isWordWrap() {
        // A boolean attribute is true only when its trimmed value equals "true" ignoring case; "1"
        // or "yes" read as false.
        return this.getBoolean("wordWrap", false);
    }

    public int getHAlign() {
        return this.getInt("hAlign", 0);
    }

    public int getVAlign() {
        return this.getInt("vAlign", 0);
    }

    public int getOverflowMode() {
        return this.getInt("overflowMode", 0);
    }

    public String getFormatType() {
        return this.getString("formatType", "");
    }

    public String getFormatPattern() {
        return this.getString("formatPattern", "");
    }

    public boolean isTransparent() {
        return this.getBoolean("transparent", false);
    }

    public String getBackgroundColor() {
        return this.getString("backgroundColor", "");
    }

    public String getBorderKey() {
        return this.getString("borderKey", "");
    }

    public String getValue() {
        return this.getString("value", "");
    }

    public int getLineSpacing() {
        return this.getInt("lineSpacing", 0);
    }

    public int getPaddingLeft() {
        return this.getInt("paddingLeft", 0);
    }

    public int getPaddingRight() {
        return this.getInt("paddingRight", 0);
    }

    public int getPaddingTop() {
        return this.getInt("paddingTop", 0);
    }

    public int getPaddingBottom() {
        return this.getInt("paddingBottom", 0);
    }

    public boolean isShrinkToFit() {
        return this.getBoolean("shrinkToFit", false);
    }

    public int getTextDirection() {
        return this.getInt("textDirection", 0);
    }

    public int getRotation() {
        return this.getInt("rotation", 0);
    }

    public int getLetterSpacing() {
        return this.getInt("letterSpacing", 0);
    }

    public boolean isNoFill() {
        return this.getBoolean("noFill", false);
    }

    public Color getFillColor() {
        // Null when fillColor is absent, so a caller drawing a fill must check it; isNoFill is a
        // separate attribute and is not consulted here.
        return this.getColor("fillColor");
    }

    public int getFillStyle() {
        return this.getInt("fillStyle", 0);
    }

    public int getFillAlpha() {
        // Defaults to 0 when absent; no range is checked here.
        return this.getInt("fillAlpha", 0);
    }

    public int getTextEffect() {
        return this.getInt("textEffect", 0);
    }

    public int getUnderlineStyle() {
        return this.getInt("underlineStyle", 0);
    }

    public boolean isHidden() {
        return this.getBoolean("hidden", false);
    }

    public boolean isCheckBox() {
        return this.getBoolean("checkBox", false);
    }

    public boolean isChecked() {
        return this.getBoolean("checked", false);
    }

    public boolean isHighlighted() {
        return this.getBoolean("highlighted", false);
    }

    public int getHighlightMode() {
        return this.getInt("highlightMode", 0);
    }

    public String getHighlightText() {
        return this.getString("highlightText", "");
    }

    public String getAlternateText() {
        return this.getString("alternateText", "");
    }

    public boolean hasLeadingMarker() {
        return this.getBoolean("leadingMarker", false);
    }

    public int getShadowOffsetX() {
        return this.getInt("shadowOffsetX", 0);
    }

    public int getShadowOffsetY() {
        return this.getInt("shadowOffsetY", 0);
    }

    public Color getShadowColor() {
        // Like fillColor, null when shadowColor is absent.
        return this.getColor("shadowColor");
    }

    public boolean hasLink() {
        // True only for a non-empty link target; an absent linkTarget reads as "", so hasLink is
        // false and the link type and tooltip are not consulted.
        return this.getLinkTarget().length() > 0;
    }

    public String getLinkTarget() {
        return this.getString("linkTarget", "");
    }

    public String getLinkType() {
        return this.getString("linkType", "");
    }

    public String getLinkTooltip() {
        return this.getString("linkTooltip", "");
    }

    public boolean isFloating() {
        return this.getBoolean("floating", false);
    }

    public String getComponentType() {
        return this.getString("componentType", "");
    }

    public String getLayoutType() {
        return this.getString("layoutType", "");
    }
}
