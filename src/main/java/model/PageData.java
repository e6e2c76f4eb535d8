package model;

import java.awt.Color;

// One page of the document: its items, its image blocks and its page settings.
public class PageData {
    int index;
    String name = "";
    boolean enabled = true;
    Color background;
    int width;
    int height;
    int pageX;
    int pageY;
    int pageWidth;
    int pageHeight;
    String title = "";
    String subtitle = "";
    ItemList items = new ItemList();
    ItemList imageBlocks = new ItemList();

    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public Color getBackground() {
        return this.background;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPageX() {
        return this.pageX;
    }

    public int getPageY() {
        return this.pageY;
    }

    public int getPageWidth() {
        return this.pageWidth;
    }

    public int getPageHeight() {
        return this.pageHeight;
    }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public ItemList getItems() {
        return this.items;
    }

    public ItemList getImageBlocks() {
        return this.imageBlocks;
    }
}
