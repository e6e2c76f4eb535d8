/*
 * Wraps an anonymous java.util.logging logger: init sets its level and adds an optional rotating
 * file, and info writes one message through it.
 */
package com.quadebex.service;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

// The service log: java.util.logging with a FileHandler.
public class ServiceLogger {

	private Logger log = Logger.getAnonymousLogger();

	// Logs to the console and, when path is set, to rotating files <path>/<name>_<hostName>.<n>.log.
	public void init(boolean threaded, String path, String name, int limit, int count, String level,
			String hostName) throws IOException {
		// An empty level means INFO. Other names are upper-cased, so "fine" works, and an unknown
		// name makes Level.parse throw IllegalArgumentException.
		log.setLevel(Level.parse(level.equals("") ? "INFO" : level.toUpperCase()));
		if (!path.equals("")) {
			new File(path).mkdirs();
			// FileHandler replaces %g with the generation number, keeps count files of about limit
			// bytes each, and appends to an existing file.
			FileHandler handler = new FileHandler(path + "/" + name + "_" + hostName + ".%g.log", limit, count, true);
			handler.setFormatter(new SimpleFormatter());
			log.addHandler(handler);
		}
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
