package com.quadebex.service;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

// Request type 50: writes a report document as a spreadsheet into the data folder and answers its name.
public class ExportRequestHandler extends RequestHandler {

	public ExportRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public ExportRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}
}
