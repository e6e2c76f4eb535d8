/*
 * Finds the printer whose name matches PRINTER, loads the report document, builds one page format
 * of the document's size and prints every page through a Book. A failure anywhere is answered by
 * the base class's run as ER0607 with the message.
 */
package com.quadebex.service;

import com.quadebex.viewer.report.export.urf.UbiDocument;

import java.awt.Graphics2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;

// Request types 60, 61: prints the pages of a report document to the printer named in the request.
public class PrintRequestHandler extends RequestHandler {

	public PrintRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public PrintRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	// Prints the pages 1..n, one page of the document's size each, on the printer PRINTER; answers the page count.
	@Override
	protected void reply(OutputStream out) throws Exception {
		String name = getParameter(params, "PRINTER");
		PrintService printer = null;
		// The match is exact and case-sensitive; if several services share the name, the last one
		// listed is used.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PAGEABLE, null))
			if (service.getName().equals(name))
				printer = service;
		if (printer == null)
			throw new IOException("Printer [" + name + "] not found");
		UbiDocument document = ReportRequestHandler.loadDocument(config, params);
		Paper paper = new Paper();
		paper.setSize(document.getPageWidth(), document.getPageHeight());
		// No margins: the printable area is the whole sheet, so drawPage draws from the page
		// corner at scale 1.
		paper.setImageableArea(0, 0, document.getPageWidth(), document.getPageHeight());
		PageFormat format = new PageFormat();
		format.setPaper(paper);
		Printable painter = (g, pageFormat, index) -> {
			// Book counts pages from 0 while drawPage counts from 1, so index 0 draws page 1;
			// PAGE_EXISTS is returned every time because the Book already limits the count.
			document.drawPage((Graphics2D) g, 1.0, index + 1);
			return Printable.PAGE_EXISTS;
		};
		Book book = new Book();
		book.append(painter, format, document.getTotalPages());
		printer.createPrintJob().print(new SimpleDoc(book, DocFlavor.SERVICE_FORMATTED.PAGEABLE, null),
				new HashPrintRequestAttributeSet());
		out.write(String.valueOf(document.getTotalPages()).getBytes("UTF-8"));
	}
}
