package com.quadebex.service;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

// Request types 60, 61: prints the pages of a report document to the printer named in the request.
public class PrintRequestHandler extends RequestHandler {

	public PrintRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public PrintRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}
}
