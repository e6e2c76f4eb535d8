package com.quadebex.service;

import app.print.PrintDocument;
import com.quadebex.viewer.report.export.urf.UbiDocument;

import java.awt.Graphics2D;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;

// Request type 50: writes a report document as a spreadsheet into the data folder and answers its name.
public class ExportRequestHandler extends RequestHandler {

	public ExportRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public ExportRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	// Draws the pages one after another on one sheet (a page break after each) and answers the .xlsx name.
	@Override
	protected void reply(OutputStream out) throws Exception {
		UbiDocument document = ReportRequestHandler.loadDocument(config, params);
		String name = ReportRequestHandler.baseName(params) + "_" + System.currentTimeMillis() + ".xlsx";
		int width = document.getPageWidth();
		int height = document.getPageHeight();
		PrintDocument print = new PrintDocument(document.getTitle(), "", (width > height) ? "Landscape" : "Portrait",
				"A4", width, height, document.getTopMargin(), document.getLeftMargin(), document.getRightMargin(),
				document.getBottomMargin(), "Excel", true);
		print.setOutputFile(new File(config.dataPath, name).getPath());
		Graphics2D g = print.createPage("", new ArrayList());
		for (int i = 1; i <= document.getTotalPages(); i++) {
			print.applyPageStart(g);
			document.drawPage(g, 1.0, i);
			print.finishPage(g);
		}
		print.reset(g);
		out.write(name.getBytes("UTF-8"));
	}
}
