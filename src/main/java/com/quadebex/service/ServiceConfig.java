package com.quadebex.service;

import java.util.Hashtable;

// Settings of the service, read from a Java properties file.
public class ServiceConfig {

	public int port;
	public int queueSize;
	public String dataPath = "";
	public String filePath = "";
	public String reportPath = "";
	public String logPath = "";
	public String logName = "";
	public int logLimit;
	public int logCount;
	public String logLevel = "";
	public boolean debug = false;
	public boolean awsEnabled = false;
	public String awsAccessKey = "";
	public String awsSecretKey = "";
	public String awsBucket = "";
	public Class s3ClientClass = null;
	public Object s3Client = null;
	public String bcqreProfile = "";
	public String scheduleTime = "";
	public String schedulePeriod = "";
	public long scheduleInterval = 0L;
	Hashtable reports = new Hashtable();
	private String realPath;

	public ServiceConfig(String realPath) {
		this.realPath = realPath;
	}

	public void load(String path) {
		throw new UnsupportedOperationException("not yet");
	}

	public void normalize() {
		throw new UnsupportedOperationException("not yet");
	}

	public ReportResource findReport(String resId) {
		return (ReportResource) reports.get(resId);
	}
}
