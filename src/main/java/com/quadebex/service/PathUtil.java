package com.quadebex.service;

// Path helpers: forward slashes, no repeated or trailing slash.
public class PathUtil {

	public static String normalize(String path) {
		String result = path.replace('\\', '/').replaceAll("/{2,}", "/");
		return (result.length() > 1 && result.endsWith("/")) ? result.substring(0, result.length() - 1) : result;
	}
}
