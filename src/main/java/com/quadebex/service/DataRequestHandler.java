package com.quadebex.service;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

// Request type 0: runs the query QRY on database DBID and answers in the compressed record format.
public class DataRequestHandler extends RequestHandler {

	public DataRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public DataRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}
}
