package com.quadebex.service;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;

// Request types 2, 3, 93, 94: answers the bytes of a file under the file folder.
public class FileRequestHandler extends RequestHandler {

	public FileRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public FileRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	// The file is named by JRFFILE, relative to the file folder.
	@Override
	protected void reply(OutputStream out) throws Exception {
		out.write(Files.readAllBytes(fileIn(config.filePath, getParameter(params, "JRFFILE")).toPath()));
	}
}
