package com.quadebex.service;

// Markers of the request framing (keys are wrapped in ESC [ GS ... ESC ] GS).
public class Markers {

	public static final String END = "\u001b.\u001d";
}
