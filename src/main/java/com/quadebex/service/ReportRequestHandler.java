/*
 * Loads the report named by RESID and JRFFILE. It then either renders each page onto a white
 * image, writes it to the report folder and answers the file names one per line, or writes every
 * page to the reply stream. The static helpers loadDocument and baseName are shared with the print
 * and export handlers.
 */
package com.quadebex.service;

import com.quadebex.viewer.report.export.urf.UbiDocument;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.imageio.ImageIO;

// Request types 1, 91, 99: streams the pages of a report document, or renders them to images (REQSUBTYPE 10).
public class ReportRequestHandler extends RequestHandler {

	public ReportRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public ReportRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	// The pages 1..n as one document text, or the names of the page images written into the report folder.
	@Override
	protected void reply(OutputStream out) throws Exception {
		UbiDocument document = loadDocument(config, params);
		// getParameter gives "" for a missing key, so an absent REQSUBTYPE takes the page-stream
		// branch.
		if (getParameter(params, "REQSUBTYPE").equals("10")) {
			String type = getParameter(params, "REQIMAGETYPE").toLowerCase();
			// For JRFFILE forms/invoice.jrf and type png, page 2 is written as
			// invoice_<millis>_2.png.
			String base = baseName(params) + "_" + System.currentTimeMillis() + "_";
			StringBuffer names = new StringBuffer();
			for (int i = 1; i <= document.getTotalPages(); i++) {
				BufferedImage image = new BufferedImage(document.getPageWidth(), document.getPageHeight(),
						BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				// A TYPE_INT_RGB image starts black, so the page is painted white first.
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				document.drawPage(g, 1.0, i);
				g.dispose();
				String name = base + i + "." + type;
				// ImageIO.write returns false when no writer knows the type; the error is thrown
				// before any name is answered.
				if (!ImageIO.write(image, type, new File(config.reportPath, name)))
					throw new IOException("No writer for image type [" + type + "]");
				names.append(name).append('\n');
			}
			out.write(names.toString().getBytes("UTF-8"));
		} else {
			// The cursor is reset first; the first page is written with mode 0 and each later one
			// with mode 1.
			document.setPageCursor(0);
			for (int i = 1; i <= document.getTotalPages(); i++)
				document.writePage(out, (i == 1) ? 0 : 1);
		}
	}

	// Loads the document file JRFFILE of the resource RESID: <resource folder>/<RESID>/<JRFFILE>.
	static UbiDocument loadDocument(ServiceConfig config, Hashtable params) throws IOException {
		String resId = (String) params.get("RESID");
		String jrfFile = (String) params.get("JRFFILE");
		File file = fileIn(config.findReport(resId).basePath + "/" + resId, jrfFile);
		UbiDocument document = new UbiDocument(file.getPath());
		// The short-circuit keeps loadDocument from running when the path is not a regular file.
		if (!file.isFile() || !document.loadDocument())
			throw new IOException("Report file [" + jrfFile + "] cannot be loaded");
		UbiViewer viewer = new UbiViewer();
		viewer.excelExportLineItem = true;
		document.setViewer(viewer);
		return document;
	}

	// The name of JRFFILE without its folders and extension.
	static String baseName(Hashtable params) {
		String name = new File((String) params.get("JRFFILE")).getName();
		// A dot at index 0 is kept, so ".jrf" stays ".jrf", while "a.b.jrf" becomes "a.b".
		return (name.lastIndexOf('.') > 0) ? name.substring(0, name.lastIndexOf('.')) : name;
	}
}
