package com.quadebex.service;

import java.io.IOException;
import java.util.logging.Logger;

// The service log: java.util.logging with a FileHandler.
public class ServiceLogger {

	private Logger log = Logger.getLogger("com.quadebex.service");

	public void init(boolean threaded, String path, String name, int limit, int count, String level,
			String hostName) throws IOException {
		throw new UnsupportedOperationException("not yet");
	}

	public String format(String tag) {
		return "[" + tag + "] ";
	}

	public String format(String requestId, String tag) {
		return "[" + tag + "][" + requestId + "] ";
	}

	public void info(CharSequence text) {
		log.info(text.toString());
	}
}
