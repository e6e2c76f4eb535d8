package com.quadebex.service;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

// A pool of worker threads running the request handlers it is given, named by its folder.
public class RequestQueue {

	// The open queues, for the status reply.
	static final Vector queues = new Vector();

	private String path;
	private ThreadPoolExecutor pool;

	public RequestQueue(String path, int size) {
		this.path = path;
		pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(size);
		queues.add(this);
	}

	public void enqueue(RequestHandler handler) {
		pool.execute(handler);
	}

	public void close() {
		pool.shutdown();
		queues.remove(this);
	}

	@Override
	public String toString() {
		return path + " active=" + pool.getActiveCount() + " waiting=" + pool.getQueue().size();
	}
}
