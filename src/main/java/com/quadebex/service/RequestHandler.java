package com.quadebex.service;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

// Base of the service and of every request handler: the request, where its reply goes, and its state.
public abstract class RequestHandler implements Runnable {

	protected Socket socket = null;
	protected OutputStream outputStream = null;
	protected ServiceConfig config = null;
	protected Hashtable params = null;
	protected ServiceLogger logger = null;
	protected boolean finished = false;
	protected boolean released = false;

	public RequestHandler() {
	}

	public RequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		this.socket = socket;
		this.config = config;
		this.params = params;
		this.logger = logger;
	}

	public RequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		this.outputStream = outputStream;
		this.config = config;
		this.params = params;
		this.logger = logger;
	}

	public String getParameter(Hashtable params, String key) {
		Object value = params.get(key);
		return (value == null) ? "" : value.toString();
	}

	public String getParameterOrDefault(Hashtable params, String key, String defaultValue) {
		String value = getParameter(params, key);
		return value.equals("") ? defaultValue : value;
	}

	// Writes the error reply (the UTF-8 text ERnnnn#message) to the socket, then closes it, or else to outputStream.
	public void writeError(Socket socket, OutputStream outputStream, String message) {
		try {
			if (socket != null) {
				socket.getOutputStream().write(message.getBytes("UTF-8"));
				socket.close();
			} else if (outputStream != null) {
				outputStream.write(message.getBytes("UTF-8"));
				outputStream.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void sendError(Socket socket, String message) {
		writeError(socket, null, message);
	}

	// Runs the handler's reply; a failure answers ER0607#message. Then the socket is closed.
	@Override
	public void run() {
		try {
			reply((socket != null) ? socket.getOutputStream() : outputStream);
		} catch (Exception e) {
			logger.info(logger.format(getParameter(params, "LOGID"), getClass().getSimpleName()) + "> EXCEPTION : " + e);
			writeError(socket, outputStream, "ER0607#" + e.getMessage());
		} finally {
			finished = true;
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
			released = true;
		}
	}

	// Writes the reply of the request; each handler does its job here.
	protected void reply(OutputStream out) throws Exception {
	}

	// The file name in folder, refused when the name leads out of the folder.
	protected static File fileIn(String folder, String name) throws IOException {
		File file = new File(folder, name);
		if (!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator))
			throw new IOException("File [" + name + "] is outside its folder");
		return file;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isReleased() {
		return released;
	}
}
