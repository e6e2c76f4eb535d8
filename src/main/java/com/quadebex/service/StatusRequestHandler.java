package com.quadebex.service;

import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.util.Hashtable;

// Request type 70: answers the state of the service (queues, memory, uptime).
public class StatusRequestHandler extends RequestHandler {

	public StatusRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public StatusRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	// Text lines: uptime in ms, memory in KB, then one line per open queue.
	@Override
	protected void reply(OutputStream out) throws Exception {
		Runtime runtime = Runtime.getRuntime();
		StringBuffer sb = new StringBuffer();
		sb.append("uptime=").append(ManagementFactory.getRuntimeMXBean().getUptime()).append('\n');
		sb.append("memory.used=").append((runtime.totalMemory() - runtime.freeMemory()) / 1024L).append('\n');
		sb.append("memory.max=").append(runtime.maxMemory() / 1024L).append('\n');
		for (Object queue : RequestQueue.queues.toArray())
			sb.append("queue=").append(queue).append('\n');
		out.write(sb.toString().getBytes("UTF-8"));
	}
}
