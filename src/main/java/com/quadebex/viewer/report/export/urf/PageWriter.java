package com.quadebex.viewer.report.export.urf;

import java.io.IOException;

import model.DocumentModel;

// Exports a range of pages into one document file at a path.
public class PageWriter {
    private UbiDocument document;
    private DocumentModel model;
    private String path;
    private boolean flag;
    private String documentName;

    public PageWriter(UbiDocument document, DocumentModel model, String path, boolean flag) {
        this.document = document;
        this.model = model;
        this.path = path;
        this.flag = flag;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void export(int from, int to, boolean option) throws IOException {
        throw new UnsupportedOperationException("not yet");
    }
}
