package com.quadebex.service;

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

	public void writeError(Socket socket, OutputStream outputStream, String message) {
		throw new UnsupportedOperationException("not yet");
	}

	public void sendError(Socket socket, String message) {
		throw new UnsupportedOperationException("not yet");
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isReleased() {
		return released;
	}
}
