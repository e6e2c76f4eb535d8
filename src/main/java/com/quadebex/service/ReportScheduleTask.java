package com.quadebex.service;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import java.util.stream.Stream;

// Deletes files older than the schedule period from the report, data and file folders.
public class ReportScheduleTask extends TimerTask {

	private static final List PERIODS = Arrays.asList("DAY", "WEEK", "MONTH", "YEAR");
	private static final int[] FIELDS = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };

	private ServiceConfig config;
	private ServiceLogger logger;

	public ReportScheduleTask(ServiceConfig config, ServiceLogger logger) {
		this.config = config;
		this.logger = logger;
	}

	// The age limit is one schedule period (DAY, WEEK, MONTH, YEAR), or else the schedule interval.
	@Override
	public void run() {
		Calendar limit = Calendar.getInstance();
		int period = PERIODS.indexOf(config.schedulePeriod);
		if (period >= 0)
			limit.add(FIELDS[period], -1);
		else
			limit.setTimeInMillis(limit.getTimeInMillis() - config.scheduleInterval);
		for (String folder : new String[] { config.reportPath, config.dataPath, config.filePath }) {
			try (Stream<Path> paths = Files.walk(Paths.get(folder))) {
				paths.map(Path::toFile).filter(File::isFile)
						.filter(file -> file.lastModified() < limit.getTimeInMillis() && file.delete())
						.forEach(file -> logger.info(logger.format("SCHEDULE") + "> DELETED " + file));
			} catch (Exception e) {
				logger.info(logger.format("SCHEDULE") + "> EXCEPTION : " + e);
			}
		}
	}
}
