/*
 * Holds the service settings in public fields. The constructor takes the config file's path, load
 * fills the fields and the reports table from that file, and normalize then turns the folders into
 * absolute paths under the config file's folder and creates the data, file and report folders. The
 * loaded Properties stay in the object, so connect reads the db.<id> keys on demand and needs load
 * to have run first.
 */
package com.quadebex.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;

// Settings of the service, read from a Java properties file (see example/service.properties).
// Relative paths resolve against the folder of the config file (realPath).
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
	/**
	 * Maps a report id, which is the key with its "resource." prefix removed, to a ReportResource
	 * whose basePath is the key's value.
	 */
	Hashtable reports = new Hashtable();
	private String realPath;
	private Properties properties = new Properties();

	public ServiceConfig(String realPath) {
		this.realPath = realPath;
	}

	// Reads the properties file at path; a missing or unreadable file stops the start.
	public void load(String path) {
		// try-with-resources closes the stream even when properties.load fails.
		try (InputStream in = new FileInputStream(path)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the config file " + path, e);
		}
		// Each key falls back to its default when absent and is trimmed by get. A non-numeric
		// port, queue size, log limit, log count or interval makes parseInt or parseLong throw
		// NumberFormatException.
		port = Integer.parseInt(get("port", "7070"));
		queueSize = Integer.parseInt(get("queue.size", "4"));
		dataPath = get("data.path", "data");
		filePath = get("file.path", "files");
		reportPath = get("report.path", "reports");
		logPath = get("log.path", "");
		logName = get("log.name", "service");
		logLimit = Integer.parseInt(get("log.limit", "1000000"));
		logCount = Integer.parseInt(get("log.count", "5"));
		logLevel = get("log.level", "INFO");
		debug = Boolean.parseBoolean(get("debug", "false"));
		awsEnabled = Boolean.parseBoolean(get("aws.enabled", "false"));
		awsAccessKey = get("aws.accesskey", "");
		awsSecretKey = get("aws.secretkey", "");
		awsBucket = get("aws.bucket", "");
		bcqreProfile = get("bcqre.profile", "");
		scheduleTime = get("schedule.time", "");
		schedulePeriod = get("schedule.period", "");
		scheduleInterval = Long.parseLong(get("schedule.interval", "0"));
		// For example, resource.sales=reports/sales adds the id sales with basePath reports/sales,
		// which normalize later resolves.
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith("resource.")) {
				ReportResource rr = new ReportResource();
				rr.basePath = get(key, "");
				reports.put(key.substring("resource.".length()), rr);
			}
		}
	}

	// Resolves the folders against the config file's folder and creates the output folders.
	public void normalize() {
		dataPath = resolve(dataPath);
		filePath = resolve(filePath);
		reportPath = resolve(reportPath);
		new File(dataPath).mkdirs();
		new File(filePath).mkdirs();
		new File(reportPath).mkdirs();
		// An empty log path stays empty, which ServiceLogger.init reads as console only.
		if (!logPath.equals(""))
			logPath = resolve(logPath);
		if (!bcqreProfile.equals(""))
			bcqreProfile = resolve(bcqreProfile);
		for (Object rr : reports.values())
			((ReportResource) rr).basePath = resolve(((ReportResource) rr).basePath);
	}

	public ReportResource findReport(String resId) {
		// Returns null for an id with no resource.* key.
		return (ReportResource) reports.get(resId);
	}

	// Opens a connection to the database db.<dbId>.url (with its user and password).
	public Connection connect(String dbId) throws SQLException {
		String url = get("db." + dbId + ".url", "");
		if (url.equals(""))
			throw new SQLException("Database [" + dbId + "] not configured");
		// User and password default to empty strings when their keys are absent.
		return DriverManager.getConnection(url, get("db." + dbId + ".user", ""), get("db." + dbId + ".password", ""));
	}

	private String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue).trim();
	}

	private String resolve(String path) {
		File file = new File(path);
		// For example, with realPath /opt/svc/service.properties the path data becomes
		// /opt/svc/data before PathUtil.normalize; an absolute path is kept as it is.
		if (!file.isAbsolute())
			file = new File(new File(realPath).getAbsoluteFile().getParentFile(), path);
		return PathUtil.normalize(file.getAbsolutePath());
	}
}
