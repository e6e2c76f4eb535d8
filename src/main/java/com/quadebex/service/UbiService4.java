/*
 * Runs a request service that loads a ServiceConfig, creates the logger and three RequestQueue
 * instances, and routes each request by its numeric REQTYPE to a handler placed on the data,
 * utility or report queue. In socket mode, start() opens a ServerSocket and starts a thread whose
 * run() loop accepts a connection, reads and checks the request through readRequest and parse, and
 * enqueues a socket-bound handler. In the other mode, initializeWithoutThread() skips the socket,
 * and callers pass already parsed requests to handleRequest, which writes to a stream and blocks
 * until the handler is done. One of the two setup methods must run before any dispatch, because
 * config, logger and the queues are all created there. printStartupInfo also logs the environment,
 * may probe S3 and load a profile through reflection, and starts the report timer.
 */
package com.quadebex.service;

import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.Utility;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;

/**
 * Dispatcher for both modes; it also extends RequestHandler, so it uses that class's parameter
 * readers and its error writers.
 */
public class UbiService4 extends RequestHandler implements Runnable {

	/**
	 * Created only by start(); it stays null after initializeWithoutThread, which makes run()
	 * return at once and lets shutdown() skip it.
	 */
	private ServerSocket serverSocket = null;
	/**
	 * Set by start(); a second call to start() sees it non-null and does nothing.
	 */
	private Thread serviceThread = null;
	/**
	 * Created in printStartupInfo and handed to every handler built here, so it must exist before
	 * any request is dispatched.
	 */
	private ServiceLogger logger = null;
	private ServiceConfig config = null;

	/**
	 * Receives request types 0 and 50.
	 */
	RequestQueue dataQueue = null;
	/**
	 * Receives request types 2, 3, 60, 61, 70, 93 and 94.
	 */
	RequestQueue utilityQueue = null;
	/**
	 * Receives request types 1, 91 and 99.
	 */
	RequestQueue reportQueue = null;

	/**
	 * Passed to logger.init; initializeWithoutThread sets it to false before the logger is
	 * created.
	 */
	private boolean threaded = true;

	/**
	 * Expects the config path as the first argument and exits with -1 without one; errors from
	 * start are printed rather than rethrown, and once started, the non-daemon listener thread
	 * keeps the JVM running.
	 */
	public static final void main(String[] args) {
		if ((args == null) || (args.length == 0)) {
			System.exit(-1);
		}
		UbiService4 service = new UbiService4();
		try {
			service.start(args[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: the port comes from config, the logger must exist before the queues and the
	 * thread use it, and the thread starts last so run() sees every field set; if the port cannot
	 * be bound, the IOException propagates and serviceThread stays null.
	 */
	public final void start(String a_Path) throws IOException {
		if (serviceThread == null) {
			// 환경파일 로드
			config = new ServiceConfig(a_Path);
			// The config object is built with the raw path but loaded from its normalized form.
			config.load(PathUtil.normalize(a_Path));
			config.normalize();

			// 소켓 모델
			serverSocket = new ServerSocket(config.port);

			// 정보 출력
			printStartupInfo();

			// 큐 모델
			dataQueue = new RequestQueue(config.dataPath, config.queueSize);
			utilityQueue = new RequestQueue(config.filePath, config.queueSize);
			reportQueue = new RequestQueue(config.reportPath, config.queueSize);

			// 리슨모드
			serviceThread = new Thread(this);
			serviceThread.start();
		}
	}

	// without thread - 쓰레드 없이 동작하도록 한다.
	public final void initializeWithoutThread(String a_ConfigRealPath, String a_ConfigPath) {
		threaded = false;
		// 환경파일 로드
		config = new ServiceConfig(a_ConfigRealPath);
		config.load(a_ConfigPath);
		config.normalize();

		// 정보 출력
		printStartupInfo();

		// 큐 모델
		dataQueue = new RequestQueue(config.dataPath, config.queueSize);
		utilityQueue = new RequestQueue(config.filePath, config.queueSize);
		reportQueue = new RequestQueue(config.reportPath, config.queueSize);
	}

	/**
	 * Every resource is null-checked, so this works after either setup method or after none; a
	 * failure to close the socket is ignored.
	 */
	public final void shutdown() {
		// closing the server socket ends the accept loop of run()
		if (serverSocket != null)
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
		if (dataQueue != null)
			dataQueue.close();
		if (utilityQueue != null)
			utilityQueue.close();
		if (reportQueue != null)
			reportQueue.close();
	}

	/**
	 * Builds each log section in one buffer, writes it with a single logger.info call, then clears
	 * the buffer for the next section; if logger.init throws, only the stack trace is printed and
	 * startup goes on.
	 */
	public final void printStartupInfo() {
		// 로그 초기화
		logger = new ServiceLogger();
		try {
			// The host name falls back to "" through nvl.
			String hostName = Utility.nvl(InetAddress.getLocalHost().getHostName(), "");
			logger.init(threaded, config.logPath, config.logName, config.logLimit, config.logCount, config.logLevel,
					hostName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer sb = new StringBuffer();

		// 환경 정보
		sb.append("################################################################################")
				.append(Separators.LINE);
		sb.append(logger.format("UBISERVICE")).append("[SYSTEM ENVIRONMENT INFO]").append(Separators.LINE);
		sb.append(logger.format("UBISERVICE")).append("> java.home=" + System.getProperty("java.home"))
				.append(Separators.LINE);
		sb.append(logger.format("UBISERVICE")).append("> java.version=" + System.getProperty("java.version"))
				.append(Separators.LINE);
		sb.append(logger.format("UBISERVICE")).append("> java.vm.version=" + System.getProperty("java.vm.version"))
				.append(Separators.LINE);
		sb.append(logger.format("UBISERVICE"))
				.append("> java.runtime.version=" + System.getProperty("java.runtime.version")).append(Separators.LINE);
		sb.append(logger.format("UBISERVICE"))
				.append("> sun.java2d.fontpath=" + System.getProperty("sun.java2d.fontpath")).append(Separators.LINE);
		// Heap in use in kilobytes: total minus free, divided by 1024; 512 MB total with 412 MB
		// free logs 102400.
		sb.append(logger.format("UBISERVICE"))
				.append("> Memory=" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L);
		logger.info(sb);
		sb.setLength(0);

		// 폰트 정보
		sb.append(logger.format("UBISERVICE")).append("[SYSTEM FONT INFO]").append(Separators.LINE);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Family names are sorted alphabetically; no separator follows the last one, so the
		// section ends without a trailing line break.
		String[] fontList = ge.getAvailableFontFamilyNames();
		Arrays.sort(fontList);
		for (int i = 0; i < fontList.length; i++) {
			sb.append(logger.format("UBISERVICE")).append("> " + fontList[i]);
			if (i < fontList.length - 1)
				sb.append(Separators.LINE);
		}
		logger.info(sb);
		sb.setLength(0);

		// AWS 정보
		if (config.awsEnabled) {
			if (!StrUtil.isNull(config.awsAccessKey) && !StrUtil.isNull(config.awsSecretKey)) {
				sb.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT START]").append(Separators.LINE);
				sb.append(logger.format("UBISERVICE")).append("> ACCESSKEY [" + config.awsAccessKey + "]")
						.append(Separators.LINE);

				// aws 정보가 유지되는 경우에만 접속 가능여부 체크
				try {
					// Loaded by name, so the class is needed only at runtime; both the class and
					// the client instance are stored on config for later use.
					config.s3ClientClass = Class.forName("com.quadebex.common.aws.S3ClientUtil");

					Class[] parameterTypes = { String.class, String.class };
					Object[] arguments = { config.awsAccessKey, config.awsSecretKey };
					Constructor constructor = config.s3ClientClass.getConstructor(parameterTypes);
					config.s3Client = constructor.newInstance(arguments);
					if (config.s3Client != null) {
						sb.append(logger.format("UBISERVICE")).append("> CONNECTION SUCCESS.").append(Separators.LINE);
						// getMethod throws instead of returning null when the method is absent, so
						// that case ends in the catch below.
						Method meth = config.s3ClientClass.getMethod("doesBucketExist", String.class);
						if (meth != null) {
							Object[] argObjs = new Object[1];
							argObjs[0] = config.awsBucket;
							Object r = meth.invoke(config.s3Client, argObjs);
							if (r != null) {
								// The result is read through its string form, so only "true",
								// ignoring case, counts as an existing bucket.
								if (!new Boolean(r.toString())) {
									sb.append(logger.format("UBISERVICE")).append("> BUCKET [" + config.awsBucket
											+ "] IS NOT EXISTS.").append(Separators.LINE);
									config.awsEnabled = false;
								}
							}
						}
					} else {
						config.awsEnabled = false;
						sb.append(logger.format("UBISERVICE")).append("> CONNECTION FAIL.").append(Separators.LINE);
					}
				} catch (Exception e) {
					config.awsEnabled = false;
					sb.append(logger.format("UBISERVICE")).append("> CONNECTION EXCEPTION : " + e.getMessage())
							.append(Separators.LINE);
				}
			}
			sb.append(logger.format("UBISERVICE")).append("[AWS S3 CONNECT END]");
			logger.info(sb);
			sb.setLength(0);
		}

		// bcqre 프로파일 로드
		if (!StrUtil.isNull(config.bcqreProfile)) {
			try {
				sb.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE START]").append(Separators.LINE);

				// The profile is loaded on a fresh instance by reflection; any failure is only
				// logged, and startup continues.
				Class clazz = Class.forName("com.bcqre.lib.EzIssuerJava");
				Object obj = clazz.newInstance();
				Method method = clazz.getMethod("LoadProfile1", String.class);

				Object[] methodArg = new Object[1];
				methodArg[0] = config.bcqreProfile;
				method.invoke(obj, methodArg);
				sb.append(logger.format("UBISERVICE")).append("> LOADPROFILE SUCCESS.").append(Separators.LINE);
			} catch (Exception e) {
				sb.append(logger.format("UBISERVICE")).append("> LOADPROFILE EXCEPTION : " + e.getMessage())
						.append(Separators.LINE);
			}
			sb.append(logger.format("UBISERVICE")).append("[BCQRE LOADPROFILE END]");
			logger.info(sb);
			sb.setLength(0);
		}

		// 예약 작업 (DAY, WEEK, MONTH, YEAR 인 경우에는 schedule_time 을 적용한다.)
		if (!config.scheduleTime.equals("")) {
			if (config.schedulePeriod.equals("DAY") || config.schedulePeriod.equals("WEEK")
					|| config.schedulePeriod.equals("MONTH") || config.schedulePeriod.equals("YEAR")) {
				// 예약작업 실행시간 설정
				Date d = new Date(); // 현재 시간
				String todayStr = new SimpleDateFormat("yyyy-MM-dd").format(d);

				// The schedule time is expected as HH:mm because seconds are appended; with
				// "09:00" and today's date this parses to today at 09:00:00.
				todayStr += " " + config.scheduleTime + ":00";

				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date timerDate = df.parse(todayStr); // 예약작업 실행 시간
					// A time already passed moves the first run to tomorrow: at 14:30 with a time
					// of 09:00 the first run is tomorrow at 09:00, and an exact match counts as
					// not passed.
					if (d.after(timerDate)) {
						Calendar c = Calendar.getInstance();
						c.setTime(timerDate);
						c.add(Calendar.DATE, 1);
						timerDate = c.getTime();
					}
					// 예약작업 시작
					if (config.scheduleInterval > 0) {
						// The interval is the repeat period in milliseconds; the period name only
						// decides whether the start time is used.
						new Timer().schedule(new ReportScheduleTask(config, logger), timerDate, config.scheduleInterval);
					}
				} catch (ParseException e) {
					// A time that does not parse starts no timer; only the stack trace is printed.
					e.printStackTrace();
				}
			} else {
				// 예약작업 시작
				if (config.scheduleInterval > 0)
					new Timer().schedule(new ReportScheduleTask(config, logger), 0L, config.scheduleInterval);
			}
		} else {
			// 예약작업 시작
			if (config.scheduleInterval > 0)
				new Timer().schedule(new ReportScheduleTask(config, logger), 0L, config.scheduleInterval);
		}
	}

	@Override
	public final void run() {
		StringBuffer sb = new StringBuffer();
		if (serverSocket != null) {
			try {
				while (true) {
					if (config.debug) {
						sb.append(
								"********************************************************************************")
								.append(Separators.LINE);
						sb.append(logger.format("UBISERVICE")).append("[SOCKET ACCEPT] > START").append(Separators.LINE);;
					}

					// 소켓 접속
					Socket socket = this.serverSocket.accept();

					if (config.debug) {
						sb.append(logger.format("UBISERVICE")).append("[SOCKET ACCEPT] > END");
						logger.info(sb);
						sb.setLength(0);
					}

					if (config.debug) {
						sb.append(logger.format("UBISERVICE")).append("[SOCKET INPUTDATA] > START").append(Separators.LINE);;
					}

					// 파라미터 수신
					Hashtable request = readRequest(socket);

					if (config.debug) {
						sb.append(logger.format("UBISERVICE")).append("[SOCKET INPUTDATA] > END");
						logger.info(sb);
						sb.setLength(0);
					}

					// 요청 수행
					if (request != null) {
						if (config.debug) {
							sb.append(logger.format("UBISERVICE")).append("[SOCKET RUNTASK] > START").append(Separators.LINE);;
						}

						int reqType = -1;
						String strReqType = getParameter(request, "REQTYPE");
						if (!StrUtil.isNull(strReqType)) {
							// readRequest has already rejected missing, non-numeric and unlisted
							// types, so reqType here always matches one of the cases below.
							reqType = new Integer(strReqType).intValue();
						}

						if (config.debug) {
							if (strReqType.equals(reqType + ""))
								sb.append(logger.format("UBISERVICE")).append("[SOCKET RUNTASK] > REQTYPE : " + reqType)
										.append(Separators.LINE);
							else
								sb.append(logger.format("UBISERVICE"))
										.append("[SOCKET RUNTASK] > REQTYPE : " + strReqType + ", " + reqType)
										.append(Separators.LINE);
						}

						// The socket goes to the handler; this loop never closes it.
						switch (reqType) {
						case 0:
							dataQueue.enqueue(new DataRequestHandler(socket, config, request, logger));
							break;
						case 2:
							utilityQueue.enqueue(new FileRequestHandler(socket, config, request, logger));
							break;
						case 3:
							utilityQueue.enqueue(new FileRequestHandler(socket, config, request, logger));
							break;
						case 60:
							utilityQueue.enqueue(new PrintRequestHandler(socket, config, request, logger));
							break;
						case 61:
							utilityQueue.enqueue(new PrintRequestHandler(socket, config, request, logger));
							break;
						case 93:
							utilityQueue.enqueue(new FileRequestHandler(socket, config, request, logger));
							break;
						case 94:
							utilityQueue.enqueue(new FileRequestHandler(socket, config, request, logger));
							break;
						case 1:
						case 91:
						case 99:
							reportQueue.enqueue(new ReportRequestHandler(socket, config, request, logger));
							break;
						case 50:
							dataQueue.enqueue(new ExportRequestHandler(socket, config, request, logger));
							break;
						case 70:
							utilityQueue.enqueue(new StatusRequestHandler(socket, config, request, logger));
							break;
						}

						if (config.debug) {
							sb.append(logger.format("UBISERVICE")).append("[SOCKET RUNTASK] > END");
							logger.info(sb);
							sb.setLength(0);
						}
					}
				}
			} catch (Exception e) {
				sb.append(
						"********************************************************************************")
						.append(Separators.LINE);
				sb.append(logger.format("UBISERVICE")).append("[RUN] > EXCEPTION : " + e.getMessage());
				logger.info(sb);
				sb.setLength(0);
				e.printStackTrace();
			}
		}
	}

	// without thread - 소켓통신이 아닌 메소드를 통해서 호출함.
	public final void handleRequest(OutputStream outputStream, Hashtable request) {
		try {
			if (request == null)
				return;

			int reqType = -1;

			String strReqType = getParameter(request, "REQTYPE");

			if (!StrUtil.isNull(strReqType))
				try {
					reqType = new Integer(strReqType).intValue();
				} catch (Exception e) {
				}

			// Same whitelist as readRequest; any other or unparsable type becomes -1 and is
			// rejected below.
			if (!(reqType == 0 || reqType == 2 || reqType == 3 || reqType == 91 || reqType == 99 || reqType == 70
					|| reqType == 1 || reqType == 50 || reqType == 60 || reqType == 61 || reqType == 94 || reqType == 93))
				reqType = -1;

			String resId = getParameterOrDefault(request, "RESID", "");
			String reqId = getParameterOrDefault(request, "LOGID", "");
			String jrfFile = getParameterOrDefault(request, "JRFFILE", "");
			
			String reqSubType = getParameter(request, "REQSUBTYPE");
			String reqImageType = getParameter(request, "REQIMAGETYPE");

			int subType = -1;
			
			if (!StrUtil.isNull(reqSubType)) {
				try {
					subType = new Integer(reqSubType).intValue();

				} catch (Exception e) {
				}
			}

			StringBuffer sb = new StringBuffer();
			String errMsg = "";
			// Checks run in a fixed order: resid missing, resid unknown, jrffile missing, reqtype
			// invalid, then image type missing; only the first failure is reported.
			ReportResource rr = config.findReport(resId);
			if (StrUtil.isNull(resId)) {
				errMsg = "ER0602#Parameter(resid) is none";
				sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);
				logger.info(sb);
				sb.setLength(0);

				this.writeError(null, outputStream, errMsg);
				return;
			}

			if (rr == null) {
				errMsg = "ER0604#Resid [" + resId + "] not exists";
				sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

				logger.info(sb);
				sb.setLength(0);

				this.writeError(null, outputStream, errMsg);
				return;
			}

			if (StrUtil.isNull(jrfFile)) {
				errMsg = "ER0603#Parameter(jrffile) is none";
				sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

				logger.info(sb);
				sb.setLength(0);

				this.writeError(null, outputStream, errMsg);
				return;
			}

			if (reqType == -1) {
				errMsg = "ER0605#Parameter(reqtype) is none";
				sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

				logger.info(sb);
				sb.setLength(0);

				this.writeError(null, outputStream, errMsg);
				return;
			}

			// Sub-type 10 is the only one that requires REQIMAGETYPE.
			if (subType == 10 && StrUtil.isNull(reqImageType)) {
				errMsg = "ER0606#Parameter(reqimagetype) is none";
				sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

				logger.info(sb);
				sb.setLength(0);

				this.writeError(null, outputStream, errMsg);
				return;
			}

			RequestHandler handler = null;

			switch (reqType) {
			case 0:
				handler = new DataRequestHandler(outputStream, config, request, logger);
				dataQueue.enqueue(handler);
				break;
			case 2:
				handler = new FileRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 3:
				handler = new FileRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 60:
				handler = new PrintRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 61:
				handler = new PrintRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 70:
				handler = new StatusRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 93:
				handler = new FileRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 94:
				handler = new FileRequestHandler(outputStream, config, request, logger);
				utilityQueue.enqueue(handler);
				break;
			case 1:
			case 91:
			case 99:
				handler = new ReportRequestHandler(outputStream, config, request, logger);
				reportQueue.enqueue(handler);
				break;
			case 50:
				handler = new ExportRequestHandler(outputStream, config, request, logger);
				dataQueue.enqueue(handler);
			}

			// 처리가 끝날 때까지 대기
			while ((handler != null) && ((!handler.isFinished()) || (!handler.isReleased()))) {
				Thread.sleep(50L);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.writeError(null, outputStream, "ER0607#" + e.getMessage());
		}
	}

	/**
	 * Takes the report name from the first data file, builds
	 * basePath/requestId/localFilePath/name/locale/urf/name.xml, and returns true only if that
	 * file exists inside basePath/requestId. With "forms/sales.jrf", "out" and "ko", the name is
	 * "sales" and the file is under out/sales/ko/urf/sales.xml.
	 */
	public final boolean hasReportXml(String requestId, String dataFilePath, String localFilePath, String locale) {
		boolean result = false;
		String requestName = "";
		String jrfFile = "";
		try {
			// The extension is cut at the last dot; a path without a dot or a null path throws and
			// is caught, giving false.
			if (dataFilePath.lastIndexOf(",") < 0) { // jrf 파일 1개
				jrfFile = dataFilePath.substring(0, dataFilePath.lastIndexOf("."));
			} else { // jrf 파일 2개 이상인경우
				jrfFile = dataFilePath.substring(0, dataFilePath.indexOf(",")).substring(0, dataFilePath.indexOf("."));
			}
			requestName = PathUtil.normalize(jrfFile);
			// Keeps only the last path segment, so "forms/sales" becomes "sales".
			if (requestName.lastIndexOf('/') >= 0) {
				requestName = requestName.substring(requestName.lastIndexOf('/') + 1);
			}
		} catch (Exception e) {
			result = false;
			return result;
		}

		String xmlFilePath = "";
		String xmlFileName = "";

		ReportResource rr = this.config.findReport(requestId);
		if (rr == null)
			return false;

		xmlFilePath = PathUtil.normalize(rr.basePath + "/" + requestId + "/" + localFilePath.trim()) + "/" + requestName
				+ "/" + locale;

		xmlFileName = xmlFilePath + "/" + "urf" + "/" + requestName + ".xml";

		File xmlFile = new File(xmlFileName);
		File baseDir = new File(PathUtil.normalize(rr.basePath + "/" + requestId));
		try {
			// Canonical paths are compared, so ".." segments or links that resolve outside the
			// base directory give false.
			if (!isWithin(baseDir, xmlFile)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		if (xmlFile.exists()) {
			result = true;
		}

		return result;
	}

	/**
	 * The separator is appended so that a sibling such as base/R10 does not pass as inside
	 * base/R1; the base directory itself also fails, because its canonical path lacks that
	 * trailing separator.
	 */
	private static boolean isWithin(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	/**
	 * Reads 1 MiB chunks, decoding everything received so far as UTF-8 after each chunk, until the
	 * text ends with the end marker or the peer closes the stream. The text before the first
	 * marker is parsed, then the fields are checked as in handleRequest; each failure logs, sends
	 * the error to the socket and returns null.
	 */
	private Hashtable readRequest(Socket socket) {
		int byteRead = 0;
		String strReqType = null;
		Hashtable request = null;
		String requestText = "";

		StringBuffer sb = new StringBuffer();
		String errMsg = "";

		ByteArrayOutputStream baos = null;

		try {
			baos = new ByteArrayOutputStream();
			InputStream input = socket.getInputStream();
			byte[] buf = new byte[1048576];
			while ((byteRead = input.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, byteRead);
				requestText = new String(baos.toByteArray(), "UTF-8");
				// Stops once the decoded text ends with the end marker; otherwise it keeps reading
				// until end of stream.
				if (requestText.lastIndexOf(Markers.END) == requestText.length() - Markers.END.length()) {
					break;
				}
			}
			if (baos.size() > 0) {
				// Only the text before the first end marker is parsed; anything after it is
				// dropped.
				int index = requestText.indexOf(Markers.END);
				if (index > -1) {
					request = parse(requestText.substring(0, index));
				}
			}
		} catch (Exception e) {
			request = null;
			errMsg = "ER0601#Error receiving request data";

			sb.append(logger.format("", "UBISERVICE")).append("[INPUT DATA] EXCEPTION : " + errMsg + " - " + e.getMessage())
					.append(Separators.LINE);
			sb.append(logger.format("", "UBISERVICE")).append("[INPUT DATA] DATA : " + requestText);

			logger.info(sb);
			sb.setLength(0);

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (Exception exe) {
					System.out.println(exe.getMessage());
				}
			}
		}

		// errMsg is still empty here when no exception occurred but no end marker arrived or
		// nothing was received, and that empty message is sent.
		if (request == null) {
			// 에러 발생시 에러메시지를 Client로 전달한다.
			sendError(socket, errMsg);
			return request;
		}

		int reqType = -1;
		int subType = -1;

		strReqType = getParameter(request, "REQTYPE");
		String resId = getParameterOrDefault(request, "RESID", "");
		String reqId = getParameterOrDefault(request, "LOGID", "");
		String jrfFile = getParameterOrDefault(request, "JRFFILE", "");
		String reqSubType = getParameter(request, "REQSUBTYPE");
		String reqImageType = getParameter(request, "REQIMAGETYPE");

		ReportResource rr = config.findReport(resId);

		if (!StrUtil.isNull(strReqType))
			try {
				reqType = new Integer(strReqType).intValue();
			} catch (Exception e) {
			}
		if (!StrUtil.isNull(reqSubType))
			try {
				subType = new Integer(reqSubType).intValue();
			} catch (Exception e) {
			}

		if (!(reqType == 0 || reqType == 2 || reqType == 3 || reqType == 91 || reqType == 99 || reqType == 70
				|| reqType == 1 || reqType == 50 || reqType == 60 || reqType == 61 || reqType == 94 || reqType == 93))
			reqType = -1;

		if (StrUtil.isNull(resId)) {
			errMsg = "ER0602#Parameter(resid) is none";
			sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);
			logger.info(sb);
			sb.setLength(0);

			sendError(socket, errMsg);
			return null;
		}

		if (rr == null) {
			errMsg = "ER0604#Resid [" + resId + "] not exists";
			sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

			logger.info(sb);
			sb.setLength(0);

			sendError(socket, errMsg);
			return null;
		}

		if (StrUtil.isNull(jrfFile)) {
			errMsg = "ER0603#Parameter(jrffile) is none";
			sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

			logger.info(sb);
			sb.setLength(0);

			sendError(socket, errMsg);
			return null;
		}

		if (reqType == -1) {
			errMsg = "ER0605#Parameter(reqtype) is none";
			sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

			logger.info(sb);
			sb.setLength(0);

			this.sendError(socket, errMsg);
			return null;
		}

		if (subType == 10 && StrUtil.isNull(reqImageType)) {
			errMsg = "ER0606#Parameter(reqimagetype) is none";
			sb.append(logger.format(reqId, "UBISERVICE")).append("[INPUT DATA] > ERROR : " + errMsg);

			logger.info(sb);
			sb.setLength(0);

			sendError(socket, errMsg);
			return null;
		}

		return request;
	}

	/**
	 * Reads pairs written as opening marker, key, closing marker, value, where a value runs to the
	 * next opening marker or the end. With O and C for the two markers, "OaCxObCy" gives a=x and
	 * b=y. Text before the first opening marker is ignored, and a repeated key keeps its last
	 * value.
	 */
	private Hashtable parse(String input_String) {
		Hashtable request = new Hashtable();

		String key = "";
		String value = "";
		String strToken = "";
		int pos1 = 0;
		int pos2 = 0;

		int isKey = 0;

		int marker1Len = "\u001b[\u001d".length();
		int marker2Len = "\u001b]\u001d".length();

		int searchPos = 0;
		int sPos = 0;
		int ePos = 0;
		int ePos1 = 0;

		while (true) {
			sPos = input_String.indexOf("\u001b[\u001d", searchPos);
			if (sPos < 0)
				break;

			ePos = input_String.indexOf("\u001b]\u001d", sPos);

			// Stores the value of the previous key, which ends where this opening marker begins;
			// on the first pass no key exists yet.
			if (isKey != 0)
				request.put(key, input_String.substring(ePos1, sPos));

			// An opening marker with no closing marker ends parsing; the key is cleared so the
			// final store below is skipped and the rest is dropped.
			if (ePos < 0) {
				key = "";
				value = "";
				break;
			}

			key = input_String.substring(sPos + marker1Len, ePos);
			value = "";
			isKey = 1;

			searchPos = ePos + marker2Len;
			ePos1 = searchPos;
		}

		// The last value runs from the last closing marker to the end; it is not stored when it is
		// empty, as in "OaC", or when no key was ever read.
		if ((ePos1 > 0) && (ePos1 < input_String.length()))
			if (!key.equals(""))
				request.put(key, input_String.substring(ePos1, input_String.length()));

		return request;
	}
}
