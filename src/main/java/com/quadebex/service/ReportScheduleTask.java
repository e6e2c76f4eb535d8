package com.quadebex.service;

import java.util.TimerTask;

// Deletes files older than the schedule period from the report, data and file folders.
public class ReportScheduleTask extends TimerTask {

	private ServiceConfig config;
	private ServiceLogger logger;

	public ReportScheduleTask(ServiceConfig config, ServiceLogger logger) {
		this.config = config;
		this.logger = logger;
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}
}
