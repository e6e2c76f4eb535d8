package com.quadebex.service;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

// Request types 1, 91, 99: streams the pages of a report document, or renders them to images (REQSUBTYPE 10).
public class ReportRequestHandler extends RequestHandler {

	public ReportRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public ReportRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}
}
