package com.quadebex.viewer.report.export.urf;

import java.io.IOException;

import model.DocumentModel;

// Exports pages each to its own document file under a path, and names those files.
public class PageNamer {
    private UbiDocument document;
    private DocumentModel model;
    private String path;
    private boolean flag;
    private String documentName;

    public PageNamer(UbiDocument document, DocumentModel model, String path, boolean flag) {
        this.document = document;
        this.model = model;
        this.path = path;
        this.flag = flag;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String[] getPageNames() {
        throw new UnsupportedOperationException("not yet");
    }

    public void export(int from, int to, boolean option) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }
}
