package com.quadebex.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// A pool of worker threads running the request handlers it is given.
public class RequestQueue {

	private ExecutorService pool;

	public RequestQueue(String path, int size) {
		pool = Executors.newFixedThreadPool(size);
	}

	public void enqueue(RequestHandler handler) {
		pool.execute(handler);
	}

	public void close() {
		pool.shutdown();
	}
}
