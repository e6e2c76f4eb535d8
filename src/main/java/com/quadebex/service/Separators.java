package com.quadebex.service;

// Separators used in the service's messages.
public class Separators {

	public static final String LINE = System.lineSeparator();
}
