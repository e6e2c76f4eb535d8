/*
 * Holds one page: settings read from its attribute table with defaults when absent, plus two
 * ItemLists that the page creates and hands out as they are, so callers read and add to the page's
 * own lists.
 */
package model;

import java.awt.Color;

// One page of the document: its items, its image blocks and its page settings.
public class PageData extends XmlAttributes {
    /**
     * Not read from the attribute table; it stays 0 until code in this package assigns it.
     */
    int index;
    ItemList items = new ItemList();
    ItemList imageBlocks = new ItemList();

    // 1-based position in the document, kept by the model.
    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.getString("name", "");
    }

    public boolean isEnabled() {
        // A page without an enabled attribute counts as enabled; any value other than "true",
        // ignoring case, disables it.
        return this.getBoolean("enabled", true);
    }

    public Color getBackground() {
        // Null when the attribute is absent, so a caller painting the page must check before use.
        return this.getColor("background");
    }

    public int getWidth() {
        return this.getInt("width", 0);
    }

    public int getHeight() {
        return this.getInt("height", 0);
    }

    public int getPageX() {
        return this.getInt("pageX", 0);
    }

    public int getPageY() {
        return this.getInt("pageY", 0);
    }

    public int getPageWidth() {
        return this.getInt("pageWidth", 0);
    }

    public int getPageHeight() {
        return this.getInt("pageHeight", 0);
    }

    public String getTitle() {
        return this.getString("title", "");
    }

    public String getSubtitle() {
        return this.getString("subtitle", "");
    }

    /**
     * Returns the field itself, not a copy, so adding to it changes the page.
     */
    public ItemList getItems() {
        return this.items;
    }

    public ItemList getImageBlocks() {
        return this.imageBlocks;
    }
}
