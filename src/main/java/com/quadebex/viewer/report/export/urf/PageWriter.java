package com.quadebex.viewer.report.export.urf;

import com.quadebex.common.util.XmlFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Vector;

import model.DocumentModel;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

// Exports a range of pages into one document file at a path. With bySection set the range counts sections (runs of
// pages with the same name, see DocumentModel.setSection) instead of pages; with urf set the file is written
// in the URF form, otherwise as plain XML. The document name, when given, is the written document's name.
public class PageWriter {
    protected DocumentModel model;
    protected String path;
    protected boolean bySection;
    protected String documentName;

    public PageWriter(UbiDocument document, DocumentModel model, String path, boolean bySection) {
        this.model = model;
        this.path = path;
        this.bySection = bySection;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void export(int from, int to, boolean urf) throws IOException {
        Vector parts = this.parts();
        this.write(((int[])parts.get(from - 1))[0], ((int[])parts.get(to - 1))[1], new File(this.path), urf);
    }

    // The first and last page (1-based) of each part: each page alone, or with bySection set each section.
    Vector parts() {
        Vector parts = new Vector();
        for(int i = 1; i <= this.model.getPageCount(); ++i) {
            int[] last = parts.isEmpty() ? null : (int[])parts.lastElement();
            if(this.bySection && last != null && this.model.getPage(i).getName().equals(this.model.getPage(last[0]).getName())) {
                last[1] = i;
            } else {
                parts.add(new int[]{i, i});
            }
        }

        return parts;
    }

    // Writes pages from..to with the document's definitions as one document, as UbiDocument.save does, and copies
    // the image files it refers to beside it when it goes to another folder.
    void write(int from, int to, File file, boolean urf) throws IOException {
        Element root = new Element("Doc");
        this.model.writePages(root, from, to);
        if(this.documentName != null && !this.documentName.equals("")) {
            root.setAttribute("documentName", this.documentName);
        }

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new XMLOutputter("  ", true).output(new Document(root), writer);
        }

        if(urf) {
            XmlFileUtil.encodeFile(file.getPath());
        }

        for(Object o : root.getChildren("Image")) {
            Element image = (Element)o;
            if(image.getAttributeValue("sourceType", "0").equals("0") && image.getAttributeValue("path") != null) {
                File source = new File(this.model.basePath + image.getAttributeValue("path"));
                File copy = new File(file.getAbsoluteFile().getParentFile(), image.getAttributeValue("path"));
                if(source.isFile() && !copy.exists()) {
                    Files.copy(source.toPath(), copy.toPath());
                }
            }
        }
    }
}
