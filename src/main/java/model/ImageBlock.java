package model;

import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Image;

import render.DrmRenderer;

// A block of a page painted over its items: a ready image, or its own items drawn by its renderer.
public class ImageBlock extends BaseItem {
    Image image;
    DrmRenderer renderer;
    ItemList items = new ItemList();
    UbiViewer viewer;

    public String getType() {
        return "ImageBlock";
    }

    public void setViewer(UbiViewer viewer) {
        this.viewer = viewer;
    }

    public int getBlockType() {
        return this.getInt("blockType", 0);
    }

    public Image getImage() {
        return this.image;
    }

    public String getImagePath() {
        return this.getString("imagePath", "");
    }

    // Made on first use from the block's size, "background" colour and "transparent" flag.
    public DrmRenderer getRenderer() {
        if (this.renderer == null) {
            this.renderer = new DrmRenderer(this.getWidth(), this.getHeight(), this.getColor("background"), this.getBoolean("transparent", false));
        }
        return this.renderer;
    }

    public ItemList getItems() {
        return this.items;
    }

    public boolean hasScript() {
        return this.getScriptSource().length() > 0;
    }

    public String getScriptType() {
        return this.getString("scriptType", "");
    }

    public String getScriptSource() {
        return this.getString("scriptSource", "");
    }
}
