package com.quadebex.viewer.report.export.urf;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import model.DocumentModel;

// Exports pages each to its own document file in the folder at the path, and names those files. With bySection set a
// file holds a section (a run of pages with the same name) instead of a page, and from..to count sections. A part
// is named by its first page's name, or the document name when the page has none ("page" when neither is set),
// then "_" and its number; urf picks the URF form (.urf) over plain XML (.xml).
public class PageNamer extends PageWriter {
    public PageNamer(UbiDocument document, DocumentModel model, String path, boolean bySection) {
        super(document, model, path, bySection);
    }

    public String[] getPageNames() {
        Vector parts = this.parts();
        String[] names = new String[parts.size()];
        for(int i = 0; i < names.length; ++i) {
            String name = this.model.getPage(((int[])parts.get(i))[0]).getName();
            if(name.equals("")) {
                name = this.documentName == null || this.documentName.equals("") ? "page" : this.documentName;
            }

            names[i] = name + "_" + (i + 1);
        }

        return names;
    }

    public void export(int from, int to, boolean urf) throws IOException {
        Vector parts = this.parts();
        String[] names = this.getPageNames();
        new File(this.path).mkdirs();
        for(int i = from; i <= to; ++i) {
            int[] part = (int[])parts.get(i - 1);
            this.write(part[0], part[1], new File(this.path, names[i - 1] + (urf ? ".urf" : ".xml")), urf);
        }
    }
}
