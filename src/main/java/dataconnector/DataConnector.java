/*
 * Loads the rows a report needs into the viewer's shared dataMap, blobMap, cacheMap and extraMap,
 * and reads them back for rendering. setData picks one source per call. The sources are client
 * local data through a local loader, a form body posted to the report server and split by
 * parseServerData, a REST URL, a live JDBC connection through executeSqlData and fillQueryRows, or
 * local file and stream text split by getDatum, parseStreamData and parseXmlDataset. Cells holding
 * BLOB content become "BLOB_n" keys whose payloads sit in blobMap until getBlobImage turns them
 * into images. In file mode receiveData writes the server answer to a datainfo file while
 * loadDataInfoFile, waiting on the dataInfoStarted and dataInfoFinished flags, reads it as it
 * grows.
 */
package dataconnector;

import dataset.UdsDataSource;
import base.ConnectorBase;
import base.SqlParser;
import base.ViewerLog;
import context.ViewerContext;
import context.ParamSource;
import loader.DatasetLocalLoader;
import loader.NexacroLocalLoader;
import loader.RestApiLoader;
import codec.UrlEncoder;
import codec.Base64Codec;
import sql.SqlStatement;
import sql.SqlResultReader;
import sql.SqlParamSet;
import dataset.ColumnInfo;
import dataset.DataSource;
import dataset.SqlInfo;
import dataset.DataSetInfo;
import util.ImageCodec;
import com.quadebex.common.util.StringUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import com.quadebex.common.util.DataSorter;
import com.quadebex.common.util.DelimTokenizer;
import com.quadebex.common.util.StrUtil;
import com.quadebex.common.util.StringReplacer;
import com.quadebex.common.util.StringTokenizer;
import com.quadebex.common.util.UnicodeFormatter;
import com.quadebex.common.util.Utility;
import com.quadebex.viewer.report.preview.UbiViewer;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * QuadeBex 뷰어의 Data Connector Class.
 */
public class DataConnector implements ConnectorBase {

    /**
     * Platform line separator placed between the parts of multi-line debug log entries.
     */
    public String lineSep = System.getProperty("line.separator");

    ///////////////////
    // Data 생성 부분 //
    ///////////////////
    public final void setData(ViewerContext ctx, Vector fields) {

        // Chooses one data source per call, tested in this order: runtime report, nexacro/grid
        // local data, xframe local data, dataset infos, service API URL, JDBC connection, then
        // local data or server queries; the first that applies fills the maps and returns. fields
        // lists the dataset member ids the report uses, and most branches skip datasets not in it.
        // Param datasets are sent or parsed unfiltered in the dataset-info, local-file and
        // per-dataset local-data paths. The buffer sb is reused for every log entry and cleared
        // after each write.
        StringBuffer sb = new StringBuffer();

        UbiViewer UbiViewer = ctx.viewer;

        // Most logging here follows one convention: an empty logId means no log file, so messages
        // go to standard output or printStackTrace; with a logId, info entries are written only
        // when isDebug is on and payloads only when isVerbose is also on.
        if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > START");
            ViewerLog.log(sb);
            sb.setLength(0);
        }

        // 런타임 리포트일 경우 테이블만 초기화하고 끝낸다.
        if (UbiViewer.isRuntimeReport) {
            // Runtime reports need no fetch here: blob, cache and extra maps are emptied, while
            // dataMap is left exactly as it was.
            ctx.viewer.blobMap = new Hashtable();
            ctx.viewer.cacheMap = new Hashtable();
            ctx.viewer.extraMap = new Hashtable();
            return;
        }
        String nexacroLocalData = null;
        String xframeLocalData = null;
        // For nexacro or grid clients the local data travels under the key "nexacro_localdata" in
        // localDataMap; when it is present the whole load is served from it and the method
        // returns, so no later source is consulted, even if the loader throws.
        if (UbiViewer.clientType.equals("nexacro") || UbiViewer.clientType.equals("grid")) {
            if (UbiViewer.localDataMap != null) {
                nexacroLocalData = (String) UbiViewer.localDataMap.get("nexacro_localdata");

                if (nexacroLocalData != null) {
                    if (UbiViewer.isDebug) {
                        if ("".equals(UbiViewer.logId)) {
                            System.out.println("nexacroLocalData : " + nexacroLocalData);
                        } else {
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > NEXACRO LOCAL_DATASET DATA");
                            if (UbiViewer.isVerbose) {
                                sb.append(lineSep);
                                sb.append("[").append(lineSep);
                                sb.append(nexacroLocalData).append(lineSep);
                                sb.append("]");
                            }
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                    }
                    // The maps are replaced before loading so rows from an earlier run cannot
                    // survive; putAll runs only on success, so a throwing loader leaves dataMap
                    // empty.
                    UbiViewer.dataMap = new Hashtable();
                    UbiViewer.blobMap = new Hashtable();
                    UbiViewer.cacheMap = new Hashtable();
                    UbiViewer.extraMap = new Hashtable();

                    NexacroLocalLoader localLoader = new NexacroLocalLoader();
                    try {
                        Hashtable localDataset = localLoader.getDatum(ctx, fields, nexacroLocalData);
                        if (localDataset != null) {
                            ctx.viewer.dataMap.putAll(localDataset);
                        }


                    } catch (Exception e) {
                        if ("".equals(UbiViewer.logId)) {
                            e.printStackTrace();
                        } else {
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[E]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > NEXACRO LOCAL_DATASET DATA EXCEPTION : " + e.getMessage());
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                    }
                    if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                        sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > END");
                        ViewerLog.log(sb);
                        sb.setLength(0);
                    }
                    return;
                }
            }
        } else if (UbiViewer.clientType.equals("xframe")) {
            // xframe clients follow the same pattern with the key "xframe_localdata" and
            // DatasetLocalLoader in place of the nexacro loader.
            if (UbiViewer.localDataMap != null) {
                xframeLocalData = (String) UbiViewer.localDataMap.get("xframe_localdata");
                if (xframeLocalData != null) {
                    if (UbiViewer.isDebug) {
                        if ("".equals(UbiViewer.logId)) {
                            System.out.println("xframeLocalData : " + xframeLocalData);
                        } else {
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > XFRAME LOCAL_DATASET DATA");
                            if (UbiViewer.isVerbose) {
                                sb.append(lineSep);
                                sb.append("[").append(lineSep);
                                sb.append(xframeLocalData).append(lineSep);
                                sb.append("]");
                            }
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                    }
                    UbiViewer.dataMap = new Hashtable();
                    UbiViewer.blobMap = new Hashtable();
                    UbiViewer.cacheMap = new Hashtable();
                    UbiViewer.extraMap = new Hashtable();

                    DatasetLocalLoader localLoader = new DatasetLocalLoader();
                    try {
                        Hashtable localDataset = localLoader.getDatum(ctx, fields, xframeLocalData);
                        if (localDataset != null) {
                            ctx.viewer.dataMap.putAll(localDataset);
                        }


                    } catch (Exception e) {
                        if ("".equals(UbiViewer.logId)) {
                            e.printStackTrace();
                        } else {
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[E]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > XFRAME LOCAL_DATASET DATA EXCEPTION : " + e.getMessage());
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                    }
                    if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                        sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > END");
                        ViewerLog.log(sb);
                        sb.setLength(0);
                    }
                    return;
                }
            }
        }

        // A non-empty datasetInfoList sends the viewer's datasetInfos text together with each
        // requested dataset's sql id to the server as one form body. Apart from the literal values
        // DATA and nexacro and the paramType key, each key and value is UTF-8 bytes passed through
        // UrlEncoder and then URLEncoder, so the receiver sees two encoding layers.
        if (UbiViewer.datasetInfoList != null && UbiViewer.datasetInfoList.size() > 0) {
            UbiViewer.dataMap = new Hashtable();
            UbiViewer.blobMap = new Hashtable();
            UbiViewer.cacheMap = new Hashtable();
            UbiViewer.extraMap = new Hashtable();

            if (UbiViewer.isDebug) {
                if ("".equals(UbiViewer.logId)) {
                    System.out.println("ubiviewer.datasetInfos : " + UbiViewer.datasetInfos);
                } else {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > NEXACRO DATASET_INFO DATA");
                    if (UbiViewer.isVerbose) {
                        sb.append(lineSep);
                        sb.append("[").append(lineSep);
                        sb.append(UbiViewer.datasetInfos).append(lineSep);
                        sb.append("]");
                    }
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }

            UrlEncoder encoder = new UrlEncoder();
            String dsinfos = UbiViewer.datasetInfos;

            try {
                // If the UTF-8 step fails, dsinfos keeps its raw text and is still URL-encoded
                // below, so that value goes out with only one encoding layer.
                byte[] dsil = dsinfos.getBytes("UTF-8");
                dsinfos = encoder.encode(dsil);
            } catch (Exception e) {
                if (!"".equals(UbiViewer.logId)) {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > URL ENCODING EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }
            String dsinfosEncode = URLEncoder.encode(dsinfos);
            //procid=dsinfos&dsinfos=Query
            StringBuffer parambuf = new StringBuffer();
            // The procid key is encoded like the others but its value DATA is written as is; the
            // catch below repeats the logId and jrfFileName pairs with platform-default bytes when
            // UTF-8 conversion fails.
            parambuf.append(URLEncoder.encode(encoder.encode("procid".getBytes())));
            parambuf.append("=DATA&");

            try {
                parambuf.append(URLEncoder.encode(encoder.encode("logId".getBytes()))).append("=");
                parambuf.append(URLEncoder.encode(encoder.encode(UbiViewer.logId.getBytes("UTF-8")))).append("&");
                parambuf.append(URLEncoder.encode(encoder.encode("jrfFileName".getBytes()))).append("=");
                parambuf.append(URLEncoder.encode(encoder.encode(UbiViewer.jrfFileName.getBytes("UTF-8")))).append("&");
            } catch (Exception e) {
                parambuf.append(URLEncoder.encode(encoder.encode("logId".getBytes()))).append("=");
                parambuf.append(URLEncoder.encode(encoder.encode(UbiViewer.logId.getBytes()))).append("&");
                parambuf.append(URLEncoder.encode(encoder.encode("jrfFileName".getBytes()))).append("=");
                parambuf.append(URLEncoder.encode(encoder.encode(UbiViewer.jrfFileName.getBytes()))).append("&");
            }
            parambuf.append("paramType=nexacro&");
            parambuf.append(URLEncoder.encode(encoder.encode("dsinfos".getBytes()))).append("=");
            parambuf.append(dsinfosEncode).append("&");

            Hashtable datasources = ctx.getDataSources();

            // The sqlids and sqlcolumns keys are encoded once and repeated, giving one pair per
            // dataset in enumeration order; for two datasets A and B on one source the body gains
            // sqlids=A&sqlcolumns=T&sqlids=B&sqlcolumns=T&, where A, B and T are the encoded sql
            // ids and type, so each sql id is followed by the type of its own data source.
            String sqlidsKey = URLEncoder.encode(encoder.encode("sqlids".getBytes()));
            String sqlcolumnsKey = URLEncoder.encode(encoder.encode("sqlcolumns".getBytes()));

            Enumeration dblist = datasources.keys();
            while (dblist.hasMoreElements()) {
                String dbid = (String) dblist.nextElement();
                // Every data source in this branch must be a UdsDataSource; the cast is unchecked.
                UdsDataSource dsSource = (UdsDataSource) datasources.get(dbid);
                // The column spec loses its first character before encoding, so it must be at
                // least one character long; an empty spec throws StringIndexOutOfBoundsException,
                // which nothing in setData catches.
                String dbType = dsSource.getColumnSpec();
                dbType = dbType.substring(1);

                // A failed encoding leaves dbType as plain text; the error is dropped without
                // logging, as are the query encodings below.
                try {
                    byte[] dbTypeb = dbType.getBytes("UTF-8");
                    dbType = encoder.encode(dbTypeb);
                    dbType = URLEncoder.encode(dbType);
                } catch (Exception e) {
                }

                Hashtable datasets = ctx.getDatasets(dbid);
                Enumeration fieldlist = datasets.keys();
                while (fieldlist.hasMoreElements()) {
                    String memberid = (String) fieldlist.nextElement();

                    // Dataset members the report did not ask for are not sent.
                    if (fields.indexOf(memberid) == -1) {
                        continue;
                    }
                    DataSetInfo dsinfoObj = (DataSetInfo) datasets.get(memberid);
                    String query = dsinfoObj.getSqlId();
                    try {
                        byte[] qryb = query.getBytes("UTF-8");
                        query = encoder.encode(qryb);
                        query = URLEncoder.encode(query);
                    } catch (Exception e) {
                    }
                    parambuf.append(sqlidsKey).append("=");
                    parambuf.append(query).append("&");
                    parambuf.append(sqlcolumnsKey).append("=");
                    parambuf.append(dbType).append("&");
                }
                // Param datasets of the same source are always appended, whether or not their ids
                // appear in fields.
                Hashtable param = ctx.getParamDatasets(dbid);
                Enumeration paramlist = param.keys();
                while (paramlist.hasMoreElements()) {
                    String memberid = (String) paramlist.nextElement();
                    DataSetInfo dsinfoObj = (DataSetInfo) param.get(memberid);
                    String query = dsinfoObj.getSqlId();
                    try {
                        byte[] qryb = query.getBytes("UTF-8");
                        query = encoder.encode(qryb);
                        query = URLEncoder.encode(query);
                    } catch (Exception e) {
                    }
                    parambuf.append(sqlidsKey).append("=");
                    parambuf.append(query).append("&");
                    parambuf.append(sqlcolumnsKey).append("=");
                    parambuf.append(dbType).append("&");
                }
            }
            // Without a logId the full body is printed on every debug run; with a logId it is
            // logged only in verbose mode.
            if (UbiViewer.isDebug) {
                if ("".equals(UbiViewer.logId)) {
                    System.out.println(parambuf.toString());
                } else if (UbiViewer.isVerbose) {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > NEXACRO DATASET_INFO DATA").append(lineSep);
                    sb.append("[").append(lineSep);
                    sb.append(parambuf.toString()).append(lineSep);
                    sb.append("]");
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }

            // gatewayProtocolType "2" posts to servletURL2 through receiveData2; any other value
            // uses receiveData and ubiServerURL. Either way the returned table replaces dataMap as
            // a whole, so an empty answer leaves no datasets.
            if (ctx.viewer.gatewayProtocolType.equals("2")) {
                ctx.viewer.dataMap = receiveData2(UbiViewer, parambuf.toString());
            } else {
                ctx.viewer.dataMap = receiveData(UbiViewer, parambuf.toString());
            }
            if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > END");
                ViewerLog.log(sb);
                sb.setLength(0);
            }
            return;
        } else if (UbiViewer.serviceApiUrl != null && !UbiViewer.serviceApiUrl.equals("")) {
            UbiViewer.dataMap = new Hashtable();
            UbiViewer.blobMap = new Hashtable();
            UbiViewer.cacheMap = new Hashtable();
            UbiViewer.extraMap = new Hashtable();

            UrlEncoder encoder = new UrlEncoder();

            RestApiLoader localLoader = new RestApiLoader();
            try {
                String url = UbiViewer.serviceApiUrl;
                String paramInfo = "";
                ParamSource paramSource = ctx.getParamSource();
                int innerLen = paramSource.getCount();

                for (int i = 0; i < innerLen; i++) {
                    paramInfo = paramInfo + URLEncoder.encode(paramSource.getName(i)) + "=" + URLEncoder.encode(paramSource.getValue(paramSource.getName(i))) + "&";

                }
                Hashtable localDataset = localLoader.getDatum(ctx, url, paramInfo, UbiViewer.serviceDatanodeName);
                if (localDataset != null) {
                    ctx.viewer.dataMap.putAll(localDataset);
                }
                // isLocalData is set only after the loader returned without throwing; on an
                // exception the maps stay empty and the flag is unchanged.
                UbiViewer.isLocalData = true;

            } catch (Exception e) {
                if ("".equals(UbiViewer.logId)) {
                    e.printStackTrace();
                } else {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > RESTAPI LOCAL_DATASET DATA EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }
            return;
        } else if (UbiViewer.sqlConnection != null) {
            if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > SQL DATA");
                ViewerLog.log(sb);
                sb.setLength(0);
            }

            executeSqlData(UbiViewer.sqlConnection, ctx, fields, UbiViewer.instanceId, UbiViewer.logId, UbiViewer.isDebug, UbiViewer.isVerbose);

            if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > END");
                ViewerLog.log(sb);
                sb.setLength(0);
            }
            return;
        }

        // Fallback path: fresh maps, then either the local-data branch or server queries built
        // from each data source. headerField and delFlagText are reused across stream entries.
        Hashtable datasources = ctx.getDataSources();
        ctx.viewer.dataMap = new Hashtable();
        ctx.viewer.blobMap = new Hashtable();
        ctx.viewer.cacheMap = new Hashtable();
        ctx.viewer.extraMap = new Hashtable();

        String dbCharset = "";
        dbCharset = ctx.getCharset();

        String headerField = null;
        String delFlagText = null;

        String sqls = "";
        ParamSource paramCtx = ctx.getParamSource();

        // With isLocalData set, servletURL2 selects the mode: an LDfile or LRfile prefix reads
        // each dataset's own localData text, and an empty value reads the stream map.
        if (UbiViewer.isLocalData) {
            if (UbiViewer.servletURL2 != null && !UbiViewer.servletURL2.equals("")) {
                // The length test guards the six-character substring; both prefixes lead to the
                // same handling of each dataset's localData text.
                if (UbiViewer.servletURL2.length() > 6 && (UbiViewer.servletURL2.substring(0, 6).equals("LDfile") || UbiViewer.servletURL2.substring(0, 6).equals("LRfile"))) {
                    if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                        sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > LOCAL FILE DATA");
                        ViewerLog.log(sb);
                        sb.setLength(0);
                    }
                    Enumeration dblist = datasources.keys();
                    while (dblist.hasMoreElements()) {
                        String dbid = (String) dblist.nextElement();
                        DataSource dsSource = (DataSource) datasources.get(dbid);

                        Hashtable datasets = ctx.getDatasets(dbid);
                        Enumeration fieldlist = datasets.keys();
                        while (fieldlist.hasMoreElements()) {
                            String memberid = (String) fieldlist.nextElement();
                            if (fields.indexOf(memberid) == -1) {
                                continue;
                            }
                            DataSetInfo dsinfoObj = (DataSetInfo) datasets.get(memberid);
                            // Each dataset's localData text first has its BLOB segments moved into
                            // blobMap by decodeAndReplaceBlobs, then is split into rows and cells
                            // by getDatum with the delimiters of its data source.
                            ctx.viewer.dataMap.put(memberid, getDatum(UbiViewer, dsSource, dsinfoObj, decodeAndReplaceBlobs(UbiViewer, dsinfoObj.getLocalData())));
                        }

                        Hashtable param = ctx.getParamDatasets(dbid);
                        Enumeration paramlist = param.keys();
                        while (paramlist.hasMoreElements()) {
                            String memberid = (String) paramlist.nextElement();
                            DataSetInfo dsinfoObj = (DataSetInfo) param.get(memberid);
                            ctx.viewer.dataMap.put(memberid, getDatum(UbiViewer, dsSource, dsinfoObj, decodeAndReplaceBlobs(UbiViewer, dsinfoObj.getLocalData())));
                        }
                    }

                } else {
                    if (UbiViewer.servletURL2.equalsIgnoreCase("array")) {
                    } else if (UbiViewer.servletURL2.equalsIgnoreCase("vector")) {
                    }
                }
            } else {
                if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > LOCAL STREAM DATA");
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
                // Without a stream map, each dataset's own localData is parsed exactly as in the
                // file branch above.
                Hashtable streamdata = UbiViewer.localDataMap;

                if (streamdata == null || "".equals(streamdata)) {
                    Enumeration dblist = datasources.keys();
                    while (dblist.hasMoreElements()) {
                        String dbid = (String) dblist.nextElement();
                        DataSource dsSource = (DataSource) datasources.get(dbid);

                        Hashtable datasets = ctx.getDatasets(dbid);
                        Enumeration fieldlist = datasets.keys();
                        while (fieldlist.hasMoreElements()) {
                            String memberid = (String) fieldlist.nextElement();
                            if (fields.indexOf(memberid) == -1) {
                                continue;
                            }
                            DataSetInfo dsinfoObj = (DataSetInfo) datasets.get(memberid);
                            ctx.viewer.dataMap.put(memberid, getDatum(UbiViewer, dsSource, dsinfoObj, decodeAndReplaceBlobs(UbiViewer, dsinfoObj.getLocalData())));
                        }

                        Hashtable param = ctx.getParamDatasets(dbid);
                        Enumeration paramlist = param.keys();
                        while (paramlist.hasMoreElements()) {
                            String memberid = (String) paramlist.nextElement();
                            DataSetInfo dsinfoObj = (DataSetInfo) param.get(memberid);
                            ctx.viewer.dataMap.put(memberid, getDatum(UbiViewer, dsSource, dsinfoObj, decodeAndReplaceBlobs(UbiViewer, dsinfoObj.getLocalData())));
                        }
                    }
                } else {
                    // Stream map keys are dataset member ids and values the raw text; entries not
                    // requested, null or empty are skipped.
                    Enumeration dblist = streamdata.keys();
                    while (dblist.hasMoreElements()) {
                        String memberid = (String) dblist.nextElement();
                        if (fields.indexOf(memberid) == -1) {
                            continue;
                        }
                        String outers = (String) streamdata.get(memberid);
                        if (outers != null && !"".equals(outers)) {
                            int start = 0;
                            int end = 0;
                            int j = 0;
                            String dataType = "SETDATASET_STREAM";
                            // 0x1e로 감싼 머리말이 있으면 데이터 형식을 읽는다.
                            if (outers.charAt(0) == 0x1e) {
                                start = 1;
                                end = outers.indexOf(0x1e, start);
                                headerField = outers.substring(start, end);
                                for (j = 0; j < DATA_TYPES.length; j++) {
                                    if (DATA_TYPES[j].equals(headerField)) {
                                        dataType = DATA_TYPES[j];
                                        break;
                                    }
                                }
                                start = end + 1;
                            } else {
                                dataType = "SETDATASET_STREAM";
                            }
                            if (dataType.equals("FILE")) {
                                dataType = "SETDATASET_STREAM";
                                end = outers.indexOf(0x1e, start);
                                headerField = outers.substring(start, end);
                                delFlagText = outers.substring(end + 1, outers.indexOf(0x1e, end + 1));
                                boolean delFlag = false;
                                if ("1".equals(delFlagText)) {
                                    delFlag = true;
                                }

                                for (j = 0; j < DATA_TYPES.length; j++) {
                                    if (DATA_TYPES[j].equals(headerField)) {
                                        dataType = DATA_TYPES[j];
                                        break;
                                    }
                                }

                                headerField = outers.substring(outers.indexOf(0x1e, end + 1) + 1);
                                outers = readFileText(UbiViewer, headerField, delFlag);
                            } else {
                                outers = outers.substring(start);
                            }
                            // Only STREAM and TOBEXML produce rows; a null result keeps the member
                            // out of dataMap.
                            String[][] data = parseStreamData(UbiViewer, memberid, outers, dataType);

                            if (data != null) {
                                ctx.viewer.dataMap.put(memberid, data);
                            }
                        }
                    }
                }
            }
        } else {
            // Server path: one URL fragment per pre-SQL, requested dataset and requested param
            // dataset of every data source is appended to sqls. Each fragment ends with "&", so
            // the concatenation is a single form body carrying repeated keys, posted once after
            // the loop. Fragment order follows Hashtable enumeration and is therefore unspecified.
            SqlParser helper;
            Enumeration dblist = datasources.keys();
            while (dblist.hasMoreElements()) {
                String dbType = "DB";
                String urlName = "";
                String dbid = (String) dblist.nextElement();
                DataSource dsSource = (DataSource) datasources.get(dbid);
                // Without a configured data source name the dbid itself is sent.
                String dsName = dsSource.getDataSource();
                if (dsName == null) {
                    dsName = dbid;
                }
                String realCharset = dsSource.getCharset();
                // A UDS source gets an address only when its UDS type is Servlet or
                // XPlatform(Ajax); UDS sources with no address are skipped entirely by the check
                // below, including their pre-SQLs.
                if (dsSource.getType().equals("UDS")) {
                    if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                        sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > SERVLET UDS DATA");
                        ViewerLog.log(sb);
                        sb.setLength(0);
                    }
                    dbType = "UDS";

                    // UDS방식이 Servlet 방식 일때 url 이름 가져오기
                    if (((UdsDataSource) dsSource).getUdsType().equals("Servlet") || ((UdsDataSource) dsSource).getUdsType().equals("XPlatform(Ajax)")) {
                        urlName = ((UdsDataSource) dsSource).getUrlName();
                    }
                }
                if ("UDS".equals(dbType) && "".equals(urlName)) {
                    continue;
                }
                if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > DB DATA");
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
                // Pre-SQLs are sent with type "prehandle" and an empty dburl even for UDS sources,
                // and are not filtered by fields.
                String queryType = "prehandle";

                Hashtable pre = ctx.getPreSqls(dbid);
                Enumeration prelist = pre.keys();
                while (prelist.hasMoreElements()) {
                    String memberid = (String) prelist.nextElement();

                    SqlInfo sqlinfoObj = (SqlInfo) pre.get(memberid);
                    String query = sqlinfoObj.getSql();
                    // getSql runs SQL tag processing and escapes "#" before SqlParser.bindParams
                    // substitutes parameter values from paramCtx; the dataset queries below take
                    // the same two steps.
                    query = getSql(query);
                    helper = new SqlParser();
                    query = helper.bindParams(query, paramCtx);
                    sqls += buildUrlInfo(UbiViewer, dbid, dbType, queryType, memberid, realCharset, dsName, query, "");
                }
                queryType = "sql";
                Hashtable datasets = ctx.getDatasets(dbid);
                Enumeration fieldlist = datasets.keys();
                while (fieldlist.hasMoreElements()) {
                    String memberid = (String) fieldlist.nextElement();
                    if (fields.indexOf(memberid) == -1) {
                        continue;
                    }
                    DataSetInfo dsinfoObj = (DataSetInfo) datasets.get(memberid);
                    String query = dsinfoObj.getQuerySql();
                    query = getSql(query);
                    helper = new SqlParser();
                    query = helper.bindParams(query, paramCtx);
                    sqls += buildUrlInfo(UbiViewer, dbid, dbType, queryType, memberid, realCharset, dsName, query, urlName);
                }

                Hashtable param = ctx.getParamDatasets(dbid);
                Enumeration paramlist = param.keys();
                while (paramlist.hasMoreElements()) {
                    String memberid = (String) paramlist.nextElement();
                    if (fields.indexOf(memberid) == -1) {
                        continue;
                    }
                    DataSetInfo dsinfoObj = (DataSetInfo) param.get(memberid);
                    String query = dsinfoObj.getQuerySql();

                    query = getSql(query);
                    helper = new SqlParser();
                    query = helper.bindParams(query, paramCtx);

                    sqls += buildUrlInfo(UbiViewer, dbid, dbType, queryType, memberid, realCharset, dsName, query, urlName);
                }
            }

            // The last fragment's trailing "&" is removed before posting. When no fragment was
            // built, nothing is sent and dataMap stays the empty table created above.
            if (sqls.length() != 0) {
                try {
                    if (sqls.substring(sqls.length() - 1, sqls.length()).equals("&")) {
                        sqls = sqls.substring(0, sqls.length() - 1);
                    }
                } catch (Exception e) {
                }
                if (ctx.viewer.gatewayProtocolType.equals("2")) {
                    ctx.viewer.dataMap = receiveData2(UbiViewer, sqls);
                } else {
                    ctx.viewer.dataMap = receiveData(UbiViewer, sqls);
                }
            }

            if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][SET DATA] > END");
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        }
    }

    /**
     * Runs everything on the given JDBC connection: for each data source its pre-SQLs execute
     * first, each in its own statement closed right after, then fillQueryRows loads the datasets
     * and the param datasets. An exception aborts the rest of that data source only; it is logged
     * and the loop moves to the next dbid, keeping rows already stored.
     */
    public final void executeSqlData(Connection SqlConn, ViewerContext ctx, Vector fields, String instanceId, String logId, boolean isDebug, boolean isVerbose) {

        Hashtable datasources = ctx.getDataSources();
        ctx.viewer.dataMap = new Hashtable();
        ctx.viewer.blobMap = new Hashtable();
        ctx.viewer.cacheMap = new Hashtable();
        ctx.viewer.extraMap = new Hashtable();
        String dbCharset = "";
        dbCharset = ctx.getCharset();
        // DB Data Set
        Enumeration dblist = datasources.keys();

        SqlStatement stmt = null;
        String dbid;
        while (dblist.hasMoreElements()) {
            try {
                dbid = (String) dblist.nextElement();
                DataSource dsSource = (DataSource) datasources.get(dbid);

                // Pre-SQL statements are only executed; nothing is read from them.
                Hashtable pre = ctx.getPreSqls(dbid);
                Enumeration prelist = pre.keys();
                SqlInfo sqlinfoObj = null;
                String prekey = null;
                stmt = null;
                String realCharset = dsSource.getCharset();
                ParamSource paramCtx = ctx.getParamSource();
                String query = "";
                while (prelist.hasMoreElements()) {
                    prekey = (String) prelist.nextElement();
                    sqlinfoObj = (SqlInfo) pre.get(prekey);
                    query = sqlinfoObj.getSql();
                    try {
                        // Null or empty pre-SQL text is skipped; continue still runs the finally
                        // block, which finds stmt null.
                        if (query == null || query.equals("")) {
                            continue;
                        }
                        SqlParser helper = new SqlParser();
                        helper.parse(query, paramCtx);

                        stmt = new SqlStatement(SqlConn, helper.getSql());
                        if (helper.getParamCount() > 0) {
                            Vector params = helper.getParamNames();
                            int count = 0;
                            while (count < helper.getParamCount()) {
                                int indexnum;
                                String param = "";
                                param = params.get(count).toString();

                                // Parameter names come back from parse in order; the first is
                                // bound to position 1, the next to 2, and so on, each value looked
                                // up by name in paramCtx and converted by helper.getValue using
                                // the type paramCtx records for it.
                                indexnum = paramCtx.indexOf(param);
                                param = helper.getValue(paramCtx.getType(indexnum), paramCtx.getValue(indexnum));
                                stmt.setString(count + 1, param);
                                count++;
                            }
                        }
                        stmt.execute();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Exception e) {
                            }
                        }
                        stmt = null;
                    }
                }

                // Datasets load before param datasets, both on the same connection with the same
                // parameters.
                fillQueryRows(ctx, fields, SqlConn, realCharset, dbCharset, paramCtx, ctx.getDatasets(dbid));
                fillQueryRows(ctx, fields, SqlConn, realCharset, dbCharset, paramCtx, ctx.getParamDatasets(dbid));
            } catch (Exception e) {
                if ("".equals(logId)) {
                    ViewerLog.error("DataConnector : " + e.getMessage());
                } else {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ViewerLog.format(logId, "UBIVIEWLIB"))
                            .append("[E]" + instanceId + "[DATA CONNECTOR][SET DATA] > SQL DATA EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }
        }
    }

    /**
     * Runs each requested dataset query of the table ht and stores its rows in dataMap under the
     * member id, one String per column. The statement and reader are given realCharset and
     * dbCharset, and CLOB text is converted between them. SQL or IO errors propagate to
     * executeSqlData, which then stops the remaining datasets of that source.
     */
    private void fillQueryRows(ViewerContext ctx, Vector fields, Connection SqlConn, String realCharset, String dbCharset, ParamSource paramCtx,
                               Hashtable ht)
            throws IOException, SQLException {
        String qry = "";
        DataSetInfo dsinfoObj;
        SqlStatement stmt = null;
        SqlResultReader sqlr = null;

        String[][] datarows = null;

        Enumeration datasetlist = ht.keys();
        while (datasetlist.hasMoreElements()) {
            String memberId = (String) datasetlist.nextElement();
            if (fields.indexOf(memberId) == -1) {
                continue;
            }
            dsinfoObj = (DataSetInfo) ht.get(memberId);
            datarows = null;
            qry = dsinfoObj.getQuerySql();
            try {
                // parse yields the statement text and the ordered parameter names bound below.
                SqlParser helper = new SqlParser();
                helper.parse(qry, paramCtx);

                stmt = new SqlStatement(SqlConn, helper.getSql(), realCharset, dbCharset);

                if (helper.getParamCount() > 0) {
                    Vector params = helper.getParamNames();
                    int count = 0;
                    int batidx = 1;
                    int indexnum;
                    String param = "";
                    String paramValue = "";
                    // When the statement already carries batch parameters, positions marked as set
                    // are skipped. If positions 1 and 3 are set, three names bind to 2, 4 and 5:
                    // batidx moves from 1 to 2, binds 2, reaches 3, moves to 4, binds 4, then
                    // binds 5.
                    SqlParamSet binds = stmt.getBatchParams();

                    while (count < helper.getParamCount()) {
                        param = "";
                        param = params.get(count).toString();
                        indexnum = paramCtx.indexOf(param);
                        param = paramCtx.getType(indexnum);
                        paramValue = paramCtx.getValue(indexnum);
                        //batch-----------------------------------
                        if (binds != null) {
                            // 이미 설정된 파라미터 위치는 건너뛴다.
                            while (binds.isSet(batidx)) {
                                batidx++;
                            }
                            stmt.setString(batidx++, helper.getValue(param, paramValue));

                        } else {
                            stmt.setString(count + 1, helper.getValue(param, paramValue));
                        }
                        count++;
                    }
                }
                // The metadata's column count fixes the width of every row this query produces.
                sqlr = new SqlResultReader(stmt, realCharset, dbCharset);
                ResultSetMetaData rsmd = sqlr.getMetaData();
                int colcnt = rsmd.getColumnCount();

                String[] rows = null;

                ArrayList list = new ArrayList();
                // BLOB keys continue from the current size of blobMap, and the counter is raised
                // before use; with three entries already present, the first BLOB here becomes
                // "BLOB_4". The cell holds only that key.
                int blobidx = ctx.viewer.blobMap.size();
                while (sqlr.next()) {
                    // Cancellation stops reading; rows read so far are still stored.
                    if (ctx.isCancelled) {
                        break;
                    }
                    rows = new String[colcnt];

                    for (int col = 0; col < colcnt; col++) {
                        rows[col] = null;
                        switch (rsmd.getColumnType(col + 1)) {

                            // CLOB text is read through its character stream in 10240-character
                            // chunks, then converted between realCharset and dbCharset.
                            case java.sql.Types.CLOB:
                                Clob clob = sqlr.getClob(col + 1);
                                StringBuffer retVal = new StringBuffer();
                                if (clob != null) {
                                    Reader reader = clob.getCharacterStream();
                                    char[] buffer = new char[10240];
                                    int readcount = 0;
                                    while ((readcount = reader.read(buffer)) != -1) {
                                        retVal.append(buffer, 0, readcount);
                                    }
                                    reader.close();
                                    rows[col] = StrUtil.convertCharSet(retVal.toString(), realCharset, dbCharset);
                                }
                                break;
                            // BLOB bytes are kept as an ISO-8859-1 string, one char per byte, so
                            // every byte value is representable; getBlobImage later turns the
                            // stored text back into an image.
                            case java.sql.Types.BLOB:

                                Blob masterDataBlob = sqlr.getBlob(col + 1);
                                InputStream in = null;
                                if (masterDataBlob != null) {
                                    in = masterDataBlob.getBinaryStream();
                                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                                    byte[] tmpBuf = new byte[10240];
                                    int rd = 0;
                                    while ((rd = in.read(tmpBuf)) > 0) {
                                        data.write(tmpBuf, 0, rd);
                                    }
                                    data.close();
                                    in.close();
                                    blobidx++;
                                    rows[col] = "BLOB_" + blobidx;
                                    ctx.viewer.blobMap.put("BLOB_" + blobidx, data.toString("ISO-8859-1"));
                                }
                                break;
                            default:
                                rows[col] = sqlr.getString(col + 1);
                                break;

                        }

                        // SQL NULL values and null LOBs become empty strings, so every stored cell
                        // is non-null.
                        if (rows[col] == null) {
                            rows[col] = "";
                        }
                    }
                    list.add(rows);
                }

                // If cancellation strikes during this copy, the remaining entries of datarows stay
                // null.
                datarows = new String[list.size()][];

                for (int i = 0; i < datarows.length; i++) {
                    if (ctx.isCancelled) {
                        break;
                    }
                    datarows[i] = (String[]) list.get(i);
                }
            } finally {
                // Reader and statement are closed in reverse order of opening; nulling both lets
                // the next iteration start clean and keeps a later finally from closing them
                // twice.
                if (sqlr != null) {
                    try {
                        sqlr.close();
                    } catch (Exception e) {
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                    }
                }
                stmt = null;
                sqlr = null;
            }
            // Reached only when the query succeeded; a query with no rows stores an empty array.
            ctx.viewer.dataMap.put(memberId, datarows);
        }
    }

    //////////////////////////////////
    // QUADEBEX 서버로 내보내는 부분 //
    /////////////////////////////////

    private String buildUserHeader(UbiViewer ubiViewer, String userHeader) {
        // Builds "&userHeader=<value>&" with key and value encoded in two layers like other pairs;
        // the leading "&" separates it from the pairs already in the body.
        StringBuffer buf = new StringBuffer();
        UrlEncoder ed = new UrlEncoder();
        try {
            buf.append("&" + URLEncoder.encode(ed.encode("userHeader".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(userHeader.getBytes("UTF-8")))).append("&");
        } catch (Exception e) {
            buf.append("&" + URLEncoder.encode(ed.encode("userHeader".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(userHeader.getBytes()))).append("&");
        }

        return buf.toString();
    }

    public final String buildSessionParams(UbiViewer ubiViewer, String session, String sessionID) {

        // Encodes session and sessionID by getEncodingMode: modes 0 and 1 use StrUtil.encrypt,
        // mode 2 encrypt2, modes 3 and 4 UnicodeFormatter.saveConvert, any other mode leaves both
        // unchanged. Modes 0, 3 and 5 then add a UrlEncoder layer to session only; sessionID never
        // gets one. Both are finally URL-encoded into "&session=...&sessionid=...&". For mode 3,
        // session goes through saveConvert, UrlEncoder and URLEncoder, while sessionID goes
        // through saveConvert and URLEncoder.
        StringBuffer buf = new StringBuffer();
        int mode = ubiViewer.getEncodingMode(ubiViewer.isDeflater, ubiViewer.isUnicode, ubiViewer.isBase64);

        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                session = StrUtil.encrypt2(session);
                sessionID = StrUtil.encrypt2(sessionID);
            } else if (mode == 3 || mode == 4) {
                session = UnicodeFormatter.saveConvert(session, true);
                sessionID = UnicodeFormatter.saveConvert(sessionID, true);
            }
        } else {
            session = StrUtil.encrypt(session);
            sessionID = StrUtil.encrypt(sessionID);
        }

        if (mode == 0 || mode == 3 || mode == 5) {
            session = new UrlEncoder().encode(session.getBytes());
        }

        buf.append("&session=").append(URLEncoder.encode(session));
        buf.append("&sessionid=").append(URLEncoder.encode(sessionID));
        buf.append("&");

        return buf.toString();
    }

    /**
     * Builds one fragment of twelve key/value pairs, procid through coldim, each key and value
     * passed as UTF-8 bytes through UrlEncoder and then URLEncoder, except procid's literal value
     * DATA. It ends in "&", so fragments can be concatenated into one body.
     */
    public final String buildUrlInfo(UbiViewer ubiViewer, String dbid, String dbType,
                                     String queryType, String memberID, String realCharset, String dsName,
                                     String query, String urlName) {

        StringBuffer buf = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][getUrlInfo] > START");
        }
        String retStr = "";
        UrlEncoder ed = new UrlEncoder();
        String originaljrfFileName = ubiViewer.jrfFileName;
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][getUrlInfo] > START 2");
        }
        try {

            buf.append(URLEncoder.encode(ed.encode("procid".getBytes()))).append("=DATA&");
            buf.append(URLEncoder.encode(ed.encode("logId".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(ubiViewer.logId.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("jrfFileName".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(originaljrfFileName.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbid".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dbid.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbtype".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dbType.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("type".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(queryType.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("sqlid".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(memberID.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbCharset".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(realCharset.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dataSource".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dsName.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("qry".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(query.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dburl".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(urlName.getBytes("UTF-8")))).append("&");
            buf.append(URLEncoder.encode(ed.encode("coldim".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(ubiViewer.coldim.getBytes("UTF-8")))).append("&");

        } catch (Exception e) {
            e.printStackTrace();
            buf = new StringBuffer();
            buf.append(URLEncoder.encode(ed.encode("procid".getBytes()))).append("=DATA&");
            buf.append(URLEncoder.encode(ed.encode("logId".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(ubiViewer.logId.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("jrfFileName".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(originaljrfFileName.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbid".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dbid.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbtype".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dbType.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("type".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(queryType.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("sqlid".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(memberID.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dbCharset".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(realCharset.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dataSource".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(dsName.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("qry".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(query.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("dburl".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(urlName.getBytes()))).append("&");
            buf.append(URLEncoder.encode(ed.encode("coldim".getBytes()))).append("=");
            buf.append(URLEncoder.encode(ed.encode(ubiViewer.coldim.getBytes()))).append("&");

        }
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][getUrlInfo] >" + buf.toString() + "\n");
        }
        retStr = buf.toString();
        return retStr;

    }

    /**
     * Posts the form body to ubiServerURL and returns the parsed answer; being synchronized, calls
     * on one connector run one at a time. Session parameters, a session cookie and headers taken
     * from session and userHeader are added first. The answer is a compressed stream either parsed
     * in memory by parseServerData or written to the datainfo file for loadDataInfoFile, in which
     * case an empty table is returned. Every failure is logged and also yields an empty table.
     */
    private synchronized Hashtable receiveData(UbiViewer ubiViewer, String sqls) {

        Hashtable dataMap = new Hashtable();
        StringBuffer sb = new StringBuffer();
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > START").append(lineSep);
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > UBISERVER URL : " + ubiViewer.ubiServerURL);
            ViewerLog.log(sb);
            sb.setLength(0);
        }
        try {
            // An empty body sends nothing; the finally block still runs and marks the datainfo
            // file finished.
            if (sqls.equals("")) {
                return new Hashtable();
            }

            // Session parameters go into the body before the connection is opened.
            if (ubiViewer.session != null && !ubiViewer.session.equals("")) {
                sqls += buildSessionParams(ubiViewer, ubiViewer.session, ubiViewer.sessionid);
            }
            // The connection comes from the viewer's own openConnection for ubiServerURL.
            URLConnection ubiServerConnection = ubiViewer.openConnection(ubiViewer.ubiServerURL);

            StringBuffer headerSb = new StringBuffer();
            if (ubiViewer.session != null && !"".equals(ubiViewer.session)) {
                // The session id also travels as a JSESSIONID cookie; the debug log masks it.
                ubiServerConnection.setRequestProperty("Cookie", "JSESSIONID=" + ubiViewer.sessionid);
                if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                    headerSb.append("Cookie, JSESSIONID=****]").append(lineSep);
                }
                // The session text is also read as headers: records split on "^n", each record on
                // "^t"; the first token is the header name and the last later token its value, so
                // a record with one token sets that header to an empty value.
                String delim = "^n";
                StringTokenizer st = new StringTokenizer(ubiViewer.session, delim);
                int headerCol = st.countTokens();
                for (int i = 0; i < headerCol; i++) {
                    String colValue = (st.nextToken()).toString();
                    StringTokenizer st2 = new StringTokenizer(colValue, "^t");
                    int cnt = st2.countTokens();
                    String header = "";
                    String headerValue = "";
                    for (int j = 0; j < cnt; j++) {
                        if (j == 0) {
                            header = (st2.nextToken()).toString();
                        } else {
                            headerValue = (st2.nextToken()).toString();
                        }
                    }
                    ubiServerConnection.setRequestProperty(header, headerValue);
                    if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                        headerSb.append(header + ", " + headerValue).append(lineSep);
                    }
                }
            }
            // userHeader must be non-null. Its records become request headers like the session
            // ones, and the raw text is also appended to the body through buildUserHeader.
            if (!ubiViewer.userHeader.equals("")) {
                String delim = "^n";
                StringTokenizer st = new StringTokenizer(ubiViewer.userHeader, delim);
                int headerCol = st.countTokens();
                for (int i = 0; i < headerCol; i++) {
                    String colValue = (st.nextToken()).toString();
                    StringTokenizer st2 = new StringTokenizer(colValue, "^t");
                    int cnt = st2.countTokens();
                    String header = "";
                    String headerValue = "";
                    for (int j = 0; j < cnt; j++) {
                        if (j == 0) {
                            header = (st2.nextToken()).toString();
                        } else {
                            headerValue = (st2.nextToken()).toString();
                        }
                    }
                    ubiServerConnection.setRequestProperty(header, headerValue);
                    if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                        headerSb.append(header + ", " + headerValue).append(lineSep);
                    }
                }
                sqls += buildUserHeader(ubiViewer, ubiViewer.userHeader);
            }

            // Output must be enabled before getOutputStream is called, and caching is off so each
            // request reaches the server.
            ubiServerConnection.setDoOutput(true);
            ubiServerConnection.setDoInput(true);
            ubiServerConnection.setUseCaches(false);

            if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > REQUEST PROPERTY").append(lineSep);
                sb.append("[").append(lineSep);
                sb.append(headerSb.toString());
                sb.append("]");

                if (ubiViewer.isVerbose) {
                    sb.append(lineSep);
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > PARAMETER INFO").append(lineSep);
                    sb.append("[").append(lineSep);
                    sb.append(" > ORG_INFO : " + sqls).append(lineSep);
                    // Verbose log of the body: each pair is split on "=", its parts decoded with
                    // Utility.urlDecode after "%3D" is turned back into "="; procid's value is
                    // shown raw since it was never encoded.
                    String[] tmp = sqls.split("&");
                    String key, value;
                    for (int i = 0, n = tmp.length; i < n; i++) {
                        key = tmp[i];
                        key = Utility.urlDecode(key.split("=")[0].replaceAll("%3D", "="));
                        if (key.equals("procid")) {
                            value = tmp[i].split("=")[1];
                        } else {
                            value = Utility.urlDecode(tmp[i].split("=", -1)[1].replaceAll("%3D", "="));
                        }
                        sb.append(" > " + key.toUpperCase() + " : " + value).append(lineSep);
                    }
                    sb.append("]");
                }
                ViewerLog.log(sb);
                sb.setLength(0);
            }

            // A failed write is only logged; the code still tries to read an answer.
            try {
                DataOutputStream printout = new DataOutputStream(ubiServerConnection.getOutputStream());
                // writeBytes keeps the low byte of each char, which is enough because the body is
                // built from URL-encoded pairs and ASCII literals.
                printout.writeBytes(sqls);
                printout.flush();
                printout.close();
            } catch (Exception e) {
                if ("".equals(ubiViewer.logId)) {
                    e.printStackTrace();
                } else {
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > REQUEST EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                    e.printStackTrace();
                }
            }

            InputStream isrtmp = ubiServerConnection.getInputStream();

            byte[] b;
            ByteArrayOutputStream dftDatainfoSb = null;
            OutputStream sw = null;
            // In file mode the datainfo path is exportFileName with its extension swapped:
            // "out/report.pdf" becomes "out/report.datainfo". exportFileName must contain a dot;
            // otherwise substring throws, the outer catch logs it and the finally marks the file
            // finished.
            if (ubiViewer.useDataInfoFile) {
                int idx = ubiViewer.exportFileName.lastIndexOf(".");

                ubiViewer.dataInfoFilePath = ubiViewer.exportFileName.substring(0, idx) + "." + "datainfo";

                File dataInfoFile = new File(ubiViewer.dataInfoFilePath);
                sw = new FileOutputStream(dataInfoFile);
            } else {
                dftDatainfoSb = new ByteArrayOutputStream();
            }

            // The answer is zlib-compressed; InflaterInputStream undoes it in 8192-byte reads.
            InflaterInputStream ism = new InflaterInputStream(isrtmp, new Inflater());
            int bufSize = 8192;
            int len;
            try {
                if (ubiViewer.useDataInfoFile) {
                    // dataInfoStarted is raised only after the path is stored and the file
                    // created, so loadDataInfoFile, which waits for this flag, finds the file
                    // ready to open.
                    ubiViewer.dataInfoStarted = true;
                }
                StringBuffer dataInfo = new StringBuffer();
                // Each chunk goes either to the datainfo file, where loadDataInfoFile may already
                // be reading it, or to the in-memory buffer.
                while ((len = ism.read(b = new byte[bufSize], 0, bufSize)) != -1) {
                    if (ubiViewer.useDataInfoFile) {
                        sw.write(b, 0, len);
                    } else {
                        dftDatainfoSb.write(b, 0, len);
                    }
                    if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                        if (ubiViewer.isVerbose) {
                            dataInfo.append(new String(b));
                        }
                    }
                }
                if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                    if (ubiViewer.isVerbose) {
                        sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                                .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > DATA INFO").append(lineSep);
                        sb.append("[").append(lineSep);
                        sb.append(dataInfo.toString()).append(lineSep);
                        sb.append("]");
                        ViewerLog.log(sb);
                        sb.setLength(0);
                    }
                    dataInfo = null;
                }

                b = null;
                ism.close();
                try {
                    isrtmp.close();
                } catch (Exception e) {
                    if ("".equals(ubiViewer.logId)) {
                        e.printStackTrace();
                    } else {
                        sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                                .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > CLOSING EXCEPTION : " + e.getMessage());
                        ViewerLog.log(sb);
                        sb.setLength(0);
                        e.printStackTrace();
                    }
                }
                // The file is closed before dataInfoFinished is raised, so the writer is done when
                // the reader is told no more will come. In file mode dataMap stays empty; rows
                // reach the report only through loadDataInfoFile.
                if (ubiViewer.useDataInfoFile) {
                    sw.close();
                    ubiViewer.dataInfoFinished = true;
                } else {
                    dftDatainfoSb.close();
                    dataMap = parseServerData(ubiViewer, dftDatainfoSb.toByteArray());
                }
            } catch (Exception e) {
                if ("".equals(ubiViewer.logId)) {
                    e.printStackTrace();
                } else {
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > READING EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                    e.printStackTrace();
                }
            } finally {
                ism.close();
                if (sw != null) {
                    sw.close();
                }
            }
        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                e.printStackTrace();
            } else {
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > CONNECTING EXCEPTION : " + e.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
                e.printStackTrace();
            }
        } finally {
            // a failed request ends the data-info file too, so loadDataInfoFile stops waiting
            if (ubiViewer.useDataInfoFile) {
                ubiViewer.dataInfoStarted = true;
                ubiViewer.dataInfoFinished = true;
            }
        }
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA] > END");
            ViewerLog.log(sb);
            sb.setLength(0);
        }
        return dataMap;
    }

    /**
     * Same exchange as receiveData, but it opens servletURL2 directly with URL.openConnection,
     * sends no userHeader headers or pair, and always parses the answer in memory; it never
     * touches the datainfo flags. Any failure is logged and returns an empty table.
     */
    private synchronized Hashtable receiveData2(UbiViewer ubiViewer, String sqls) {

        StringBuffer sb = new StringBuffer();
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > START");
            ViewerLog.log(sb);
            sb.setLength(0);
        }
        Hashtable dataMap = new Hashtable();
        try {
            if (sqls.equals("")) {
                return new Hashtable();
            }
            if (ubiViewer.session != null && !ubiViewer.session.equals("")) {
                sqls = sqls + buildSessionParams(ubiViewer, ubiViewer.session, ubiViewer.sessionid);
            }
            // servletURL2 is used here as the full address, not as the mode word read in setData's
            // local-data branch.
            URLConnection con = new URL(ubiViewer.servletURL2).openConnection();

            StringBuffer headerSb = new StringBuffer();
            if (ubiViewer.session != null && !"".equals(ubiViewer.session)) {
                con.setRequestProperty("Cookie", "JSESSIONID=" + ubiViewer.sessionid);
                if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                    headerSb.append("Cookie, JSESSIONID=****]").append(lineSep);
                }
                String delim = "^n";
                StringTokenizer st = new StringTokenizer(ubiViewer.session, delim);
                int headerCol = st.countTokens();
                for (int i = 0; i < headerCol; i++) {
                    String colValue = (st.nextToken()).toString();
                    StringTokenizer st2 = new StringTokenizer(colValue, "^t");
                    int cnt = st2.countTokens();
                    String header = "";
                    String headerValue = "";
                    for (int j = 0; j < cnt; j++) {
                        if (j == 0) {
                            header = (st2.nextToken()).toString();

                        } else {
                            headerValue = (st2.nextToken()).toString();
                        }
                    }
                    con.setRequestProperty(header, headerValue);
                    if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                        headerSb.append(header + ", " + headerValue).append(lineSep);
                    }
                }
            }
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > REQUEST PROPERTY").append(lineSep);
                sb.append("[").append(lineSep);
                sb.append(headerSb.toString());
                sb.append("]");
                if (ubiViewer.isVerbose) {
                    sb.append(lineSep);
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > PARAMETER INFO").append(lineSep);
                    sb.append("[").append(lineSep);
                    sb.append(" > ORG_INFO : " + sqls).append(lineSep);
                    String[] tmp = sqls.split("&");
                    String key, value;
                    for (int i = 0, n = tmp.length; i < n; i++) {
                        key = tmp[i];
                        key = Utility.urlDecode(key.split("=")[0].replaceAll("%3D", "="));
                        if (key.equals("procid")) {
                            value = tmp[i].split("=")[1];
                        } else {
                            value = Utility.urlDecode(tmp[i].split("=", -1)[1].replaceAll("%3D", "="));
                        }
                        sb.append(" > " + key.toUpperCase() + " : " + value).append(lineSep);
                    }
                    sb.append("]");
                }
                ViewerLog.log(sb);
                sb.setLength(0);
            }
            try {
                DataOutputStream printout = new DataOutputStream(con.getOutputStream());
                printout.writeBytes(sqls);
                printout.flush();
                printout.close();
            } catch (Exception e) {
                if ("".equals(ubiViewer.logId)) {
                    e.printStackTrace();
                } else {
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > REQUEST EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                    e.printStackTrace();
                }
            }

            StringBuffer dataInfo = new StringBuffer();

            byte[] b;
            ByteArrayOutputStream dftDatainfoSb = null;
            InputStream isrtmp = con.getInputStream();
            InflaterInputStream ism = new InflaterInputStream(isrtmp, new Inflater());
            int len;
            int bufSize = 8192;

            dftDatainfoSb = new ByteArrayOutputStream();

            while ((len = ism.read(b = new byte[bufSize], 0, bufSize)) != -1) {
                dftDatainfoSb.write(b, 0, len);
            }
            ism.close();
            dftDatainfoSb.close();
            // The answer is parsed only after the stream has been fully read and closed.
            dataMap = parseServerData(ubiViewer, dftDatainfoSb.toByteArray());

        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                e.printStackTrace();
            } else {
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > EXCEPTION : " + e.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
                e.printStackTrace();
            }
        }
        if (!"".equals(ubiViewer.logId) && ubiViewer.isDebug) {
            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + ubiViewer.instanceId + "[DATA CONNECTOR][RECEIVE DATA2] > END");
            ViewerLog.log(sb);
            sb.setLength(0);
        }
        return dataMap;
    }

    /////////////////////////////////////
    // BLOB Data 바인드 변수 처리쿼리 빌드 //
    /////////////////////////////////////

    private String decodeAndReplaceBlobs(UbiViewer ubiViewer, String data) {

        // Prepares local text for getDatum. With isUTF8 the text first goes through
        // UnicodeFormatter.decodeUnicode. Each <UBI^BLOB>…</UBI^BLOB> segment is then moved into
        // blobMap under the next BLOB_n key, numbered from the map's size, and replaced by that
        // key. With two entries stored, "a|<UBI^BLOB>xyz</UBI^BLOB>|b" stores BLOB_3 = "xyz" and
        // returns "a|BLOB_3|b". An empty segment vanishes but still uses up a number; an unclosed
        // start marker ends the scan, leaving the rest unchanged; null returns null.
        if (data != null) {
            if (ubiViewer.isUTF8) {
                data = UnicodeFormatter.decodeUnicode(data);
            }
        }

        String blobStart = "<UBI^BLOB>";
        String blobEnd = "</UBI^BLOB>";
        if (data != null && data.indexOf(blobStart) != -1) {
            int startidx = 0;
            int endidx = 0;
            int endidx2 = 0;
            int curidx = ubiViewer.blobMap.size();
            int stringlen = blobStart.length();
            int endstringlen = blobEnd.length();
            String tmp = "";
            StringBuffer sb = new StringBuffer();
            while ((startidx = data.indexOf(blobStart, endidx2)) != -1) {
                if ((endidx = data.indexOf(blobEnd, startidx)) != -1) {
                    curidx++;
                    sb.append(data.substring(endidx2, startidx));
                    tmp = data.substring(startidx + stringlen, endidx);
                    if (tmp != null && !tmp.equals("")) {
                        //blob
                        ubiViewer.blobMap.put("BLOB_" + curidx, tmp);
                        sb.append("BLOB_" + curidx);
                    }
                    tmp = null;
                    // The next search starts just past this end marker, so segments are taken left
                    // to right without overlap.
                    endidx2 = endidx + endstringlen;
                } else {
                    break;
                }
            }
            sb.append(data.substring(endidx2));
            data = sb.toString();
        }

        return data;
    }

    private String replaceBlobs(UbiViewer ubiViewer, String data) {

        // Same replacement as decodeAndReplaceBlobs without the Unicode step, applied to row text
        // from the server or the datainfo file; data must not be null.
        String blobStart = "<UBI^BLOB>";
        String blobEnd = "</UBI^BLOB>";
        if (data.indexOf(blobStart) != -1) {
            int startidx = 0;
            int returnidx = 0;
            int endidx = 0;
            int endidx2 = 0;
            int stringlen = blobStart.length();
            int endstringlen = blobEnd.length();
            String tmp = "";
            StringBuffer sb = new StringBuffer();
            int curidx = ubiViewer.blobMap.size();
            while ((startidx = data.indexOf(blobStart, endidx2)) != -1) {
                if ((endidx = data.indexOf(blobEnd, startidx)) != -1) {
                    curidx++;
                    sb.append(data.substring(endidx2, startidx));
                    tmp = data.substring(startidx + stringlen, returnidx = endidx);

                    if (tmp != null && !tmp.equals("")) {

                        //blob
                        ubiViewer.blobMap.put("BLOB_" + curidx, tmp);
                        sb.append("BLOB_" + curidx);
                    }
                    tmp = null;
                    endidx2 = returnidx + endstringlen;
                } else {
                    break;
                }
            }
            sb.append(data.substring(endidx2));
            data = sb.toString();
        }

        return data;
    }

    ///////////////////
    // DataSet 추출 //
    //////////////////
    public final String[][] getDatasetRows(ViewerContext ctx, String dsName, Vector fields) {
        // Returns the named dataset sorted by DataSorter with the sort spec in fields. The clone
        // is shallow: the outer array is new, but the row arrays are the ones held in dataMap. A
        // missing dataset returns null; if sorting throws, the unsorted copy is returned.
        String[][] datarows = null;
        try {
            datarows = (String[][]) ctx.viewer.dataMap.get(dsName);
            datarows = (String[][]) datarows.clone();
            DataSorter ms = new DataSorter(datarows, fields);
            return ms.getDatum();
        } catch (Exception e) {
            return datarows;
        }
    }

    ///////////////////////////////////////////////
    // caching된 dataset rows(sumdata rows)를 추출 //
    //////////////////////////////////////////////
    public final String[][] getCachedDatasetRows(String cacheName, ViewerContext ctx, String dsName, Vector fields) {
        // A cached result under cacheName wins and gets the same copy-and-sort handling; otherwise
        // the plain dataset is used.
        if (ctx.viewer.cacheMap.containsKey(cacheName)) {
            String[][] datarows = null;
            try {
                datarows = (String[][]) ctx.viewer.cacheMap.get(cacheName);
                datarows = (String[][]) datarows.clone();
                DataSorter ms = new DataSorter(datarows, fields);
                return ms.getDatum();
            } catch (Exception e) {
                return datarows;
            }
        }
        return getDatasetRows(ctx, dsName, fields);
    }

    //////////////////////////
    // DataSet 추출(for group) //
    /////////////////////////
    public final Vector getGroupedRows(String dsName, ViewerContext ctx, DocGraphics doc, String groupKey, Vector fields) {
        // Flattens a sorted dataset into render rows for grouping: each entry is a Vector whose
        // first element is "BND", marking a group break, or "DA" followed by the row's cells.
        // Group fields are looked up through doc.getColumnIndex and passed to the sorter as
        // ascending keys. An empty groupKey yields an empty Vector; groupKey also names the cache
        // entry tried first.
        Vector groupRows = new Vector();
        if (groupKey == null || groupKey.equals("")) {
            return groupRows;
        }

        Vector groupFields = new Vector();
        Vector indexOf = new Vector();
        int idx = 0;
        int particularColIdx = 0;
        String ASC = "";
        for (int i = 0; i < fields.size(); i++) {
            idx = doc.getColumnIndex(ctx, (String) fields.elementAt(i));
            indexOf.addElement(new Integer(idx));
            particularColIdx = idx;
            ASC = "ASC";
            String[] parags = {particularColIdx + "", ASC};
            groupFields.addElement(parags);
        }
        String[][] sumRows = getCachedDatasetRows(groupKey, ctx, dsName, groupFields);
        int innerloop2 = fields.size();
        Vector newRow = null;
        try {
            // With any group field, the output opens with a BND entry even when no rows follow.
            if (innerloop2 > 0) {
                newRow = new Vector();
                newRow.addElement("BND");
                groupRows.addElement(newRow);
            }
            if (sumRows == null || sumRows.length < 1) {
                return groupRows;
            }
            int columnCount = sumRows[0].length;
            for (int rowloop = 0; rowloop < sumRows.length; rowloop++) {
                if (groupRows.size() > 0) {
                    Vector tmpRow = (Vector) groupRows.lastElement();
                    int innerloop = fields.size();
                    // The size test picks out DA entries, so the leading BND is not compared.
                    // Column indexes are treated as 1-based: minus one for the raw row, unchanged
                    // for the DA vector whose element 0 is the tag. Sorted rows [A,1], [A,2],
                    // [B,3] grouped on the first column give BND, DA A 1, DA A 2, BND, DA B 3.
                    if (tmpRow.size() == columnCount + 1) {
                        for (int j = 0; j < innerloop; j++) {
                            String field = (String) fields.elementAt(j);
                            String value1 = sumRows[rowloop][doc.getColumnIndex(ctx, field) - 1];
                            String value2 = (String) tmpRow.elementAt(doc.getColumnIndex(ctx, field));
                            if (!value1.equals(value2)) {
                                newRow = new Vector();
                                newRow.addElement("BND");
                                groupRows.addElement(newRow);
                                break;
                            }
                        }
                    }
                }
                // Null cells become empty strings; a row with no columns is dropped.
                newRow = new Vector();
                newRow.addElement("DA");
                for (int i = 0; i < columnCount; i++) {
                    String columnValue = sumRows[rowloop][i];
                    if (columnValue == null) {
                        columnValue = "";
                    }
                    newRow.addElement(columnValue);
                }
                if (columnCount > 0) {
                    groupRows.addElement(newRow);
                }
            }
        } catch (Exception e) {
            return groupRows;
        }
        return groupRows;
    }

    ///////////////////////////
    // SQL Tag로 처리된 부분 처리 //
    ///////////////////////////
    public final String getSql(String oldqry) {
        // Normalizes report SQL before it is sent: a newline is appended, a space follows every
        // newline, SqlParser.processTags handles the SQL tags, tabs become spaces, and each "#"
        // becomes "\b\b". Before processTags, "a\tb#c" becomes "a\tb#c\n "; the last two steps
        // then replace any tab and "#" left. parseServerData, loadDataInfoFile and parseDataHash
        // turn "\b\b" back into "#".
        oldqry += "\n";
        oldqry = StringUtil.replace(oldqry, "\n", "\n ");
        SqlParser ed = new SqlParser();
        String newqry = ed.processTags(oldqry);
        newqry = StringUtil.replace(newqry, "\t", " ");
        newqry = StringUtil.replace(newqry, "#", "\b\b");
        return newqry;
    }

    //////////////////////////////////////
    // 지정한 파일의 내용 Hashtable로 파싱 처리 //
    //////////////////////////////////////
    public final Hashtable parseDataHash(UbiViewer ubiViewer, String filePath, boolean delFlag) {
        // Reads the file with readFileText, optionally deleting it, and parses the text with
        // parseDataHash; any failure returns an empty table.
        Hashtable rethash = new Hashtable();
        try {
            String originalData = readFileText(ubiViewer, filePath, delFlag);
            rethash = parseDataHash(ubiViewer, originalData);
        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                ViewerLog.error("DataConnector : " + e.getMessage());
            } else {
                if (ubiViewer.isDebug) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][MAKE DATA_FROM_FILE] > EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }
        }
        return rethash;
    }

    //////////////////////////////
    // 지정한 파일의 내용을 읽어온다. //
    //////////////////////////////
    public final String readFileText(UbiViewer ubiViewer, String filePath, boolean delFlag) {
        String text = "";
        try {
            InputStream isr;
            BufferedReader bf;
            File file = null;
            int len;
            int bufSize = 8192;
            char[] cbuf;

            if (ubiViewer.isResourceMode()) {
                isr = ubiViewer.getClass().getResourceAsStream(filePath);
            } else {
                if (filePath.length() >= 7 && filePath.substring(0, 7).equalsIgnoreCase("HTTP://")) {
                    isr = new URL(filePath).openStream();
                } else {
                    file = new File(filePath);
                    // A missing file is reported here; the FileInputStream below then throws, and
                    // the outer catch returns "".
                    if (!file.exists()) {
                        if ("".equals(ubiViewer.logId)) {
                            System.out.println(filePath + " File not found");
                        } else if (ubiViewer.isDebug) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                                    .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][MAKE STRING_FROM_FILE] > ERROR : " + filePath
                                            + " File not found");
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                    }
                    isr = new FileInputStream(file);
                }
            }
            // The reader uses the platform default charset for every source.
            bf = new BufferedReader(new InputStreamReader(isr));
            StringBuffer sb = new StringBuffer();
            try {
                while ((len = bf.read(cbuf = new char[bufSize], 0, bufSize)) != -1) {
                    sb.append(cbuf, 0, len);
                }
            } finally {
                bf.close();
            }
            // delFlag deletes the local file only after it has been read completely; delete errors
            // are ignored.
            if (delFlag) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
            text = sb.toString();
        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                ViewerLog.error("DataConnector : " + e.getMessage());
            } else {
                if (ubiViewer.isDebug) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                            .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][MAKE STRING_FROM_FILE] > EXCEPTION : " + e.getMessage());
                    ViewerLog.log(sb);
                    sb.setLength(0);
                }
            }
        }
        return text;
    }

    //////////////////////////
    // 지정한 구분값으로 파싱 처리 //
    //////////////////////////
    public final Hashtable parseDataHash(UbiViewer ubiViewer, String txtData) {
        // Parses "key#value#key#value" text into a table. Values must be quoted, empty, or a bare
        // pair of quotes; a quoted value containing "#" spans several tokens, joined back with "#"
        // until one ends in a quote. If the tokenizer yields name | "a | b" | x | "", name maps to
        // a#b and x to an empty string. "\b\b" in values becomes "#". A quoted value starting with
        // LDfile or LRfile is replaced by the contents of the file named from its eighth
        // character; LDfile also deletes that file.
        Hashtable rethash = new Hashtable();
        if (txtData == null || txtData.equals("")) {
            return rethash;
        }

        DelimTokenizer st = new DelimTokenizer(txtData, "#");
        int nodeCnt = st.countTokens();
        String tmp = "";
        String value1 = "";
        String value2 = "";
        boolean keyFlag = false;
        int cnt = 0;
        for (int i = 0; i < nodeCnt; i++) {
            value1 = (st.nextElement()).toString();
            if (i == 0) {
                keyFlag = true;
            }
            // keyFlag alternates: a key token is stored, then value tokens are gathered until the
            // value closes, which flips keyFlag back so the next token is a key.
            if (keyFlag) {
                keyFlag = (keyFlag == true) ? false : true;
                tmp = value1;
                value2 = "";
                cnt = 0;
            } else {
                while (value1.indexOf("\b\b") != -1) {
                    value1 = value1.substring(0, value1.indexOf("\b\b")) + "#"
                            + value1.substring(value1.indexOf("\b\b") + 2, value1.length());
                }
                if (cnt > 0) {
                    value2 += "#";
                }
                value2 += value1;
                cnt++;
                if (value2.length() > 2 && value2.substring(0, 1).equals("\"")
                        && value2.substring(value2.length() - 1, value2.length()).equals("\"")) {
                    keyFlag = (keyFlag == true) ? false : true;
                    value2 = value2.substring(1, value2.length() - 1);
                    if (value2.length() > 6
                            && (value2.substring(0, 6).equalsIgnoreCase("LDfile") || value2.substring(0, 6).equalsIgnoreCase("LRfile"))) {
                        boolean delFlag = false;
                        if (value2.substring(0, 6).equalsIgnoreCase("LDfile")) {
                            delFlag = true;
                        }
                        // substring(7) skips the six-letter prefix plus one separator character,
                        // so "LDfile:d.txt" reads d.txt.
                        value2 = readFileText(ubiViewer, value2.substring(7), delFlag);
                    }
                    rethash.put(tmp, value2);

                    tmp = null;
                    value2 = null;
                } else if (value2.equals("") || value2.equals("\"\"")) {
                    keyFlag = (keyFlag == true) ? false : true;
                    value2 = "";
                    rethash.put(tmp, value2);

                    tmp = null;
                    value2 = null;
                }
            }

            value1 = null;
        }

        return rethash;
    }

    /////////////////////////////
    // QUADEBEX 서버로 부터 전달받은데이터 //
    /////////////////////////////
    public final Hashtable parseServerData(UbiViewer ubiViewer, byte[] str) {
        // Splits the server answer into datasets. Records start with one marker byte: 0x50 plus a
        // 4-byte big-endian length and UTF-8 name starts a dataset and clears the row list; 0x01
        // plus length and UTF-8 text adds a row split on coldim; 0x00 stores the collected rows
        // under the name; 0x02 plus length and bytes adds a blob; 0x63 ends parsing. With coldim
        // "|", bytes 50 00000002 "D1" 01 00000003 "a|b" 00 yield D1 mapped to [["a","b"]]. Other
        // marker values are skipped byte by byte.
        if (str == null) {
            return null;
        }
        Hashtable n;
        n = new Hashtable();
        String KEY = "";
        String VALUE = "";
        int len = str.length;
        int blobidx = 0;
        ArrayList list = new ArrayList();
        InputStream is = new ByteArrayInputStream(str);
        try {
            String dimChar = ubiViewer.coldim;
            int data = 0;// read until end of stream
            byte[] b = new byte[1];

            // Each branch consumes its record's remaining bytes before the next marker is read.
            while ((data = is.read()) != -1) {
                if (data == 0x63) {
                    // message
                    b = new byte[len - 1];
                    is.read(b);
                    String message = new String(b, "UTF-8");
                    break;
                } else {
                    if (data == 0x50) {
                        //protocol
                        b = new byte[4];
                        is.read(b);
                        int protocolLen = bytesToInt(b);
                        // A zero, negative or too-long name length stops parsing, keeping datasets
                        // already stored.
                        if (protocolLen > 0 && protocolLen <= is.available()) {
                            b = new byte[protocolLen];
                            is.read(b);
                            KEY = new String(b, "UTF-8");
                            list = new ArrayList();
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        if (data == 0) {
                            //end of query
                            if (list.size() > 0) {
                                // The first row only sizes the allocation; each slot is then
                                // replaced by its own row, so rows keep their own lengths. A
                                // dataset whose 0x00 arrives with no rows is not stored at all.
                                String[][] retStrArr = new String[list.size()][((String[]) list.get(0)).length];
                                for (int i = 0; i < list.size(); i++) {
                                    retStrArr[i] = (String[]) list.get(i);
                                }
                                n.put(KEY, retStrArr);
                            }
                            continue;
                        } else {
                            if (data == 0x01) {
                                // row data
                                b = new byte[4];
                                is.read(b);
                                int rowDataLen = bytesToInt(b);
                                // A length longer than the remaining bytes stops parsing; a zero
                                // length adds no row.
                                if (rowDataLen > is.available()) {
                                    break;
                                }
                                if (rowDataLen > 0) {
                                    b = new byte[rowDataLen];
                                    is.read(b);
                                    VALUE = replaceBlobs(ubiViewer, new String(b, "UTF-8"));
                                    DelimTokenizer st3 = new DelimTokenizer(VALUE, dimChar);
                                    int nodeCnt = st3.countTokens();
                                    String[] data0 = new String[nodeCnt];
                                    for (int i = 0; i < nodeCnt; i++) {
                                        data0[i] = st3.nextElement().toString();
                                        // Line endings become "\n" and "\b\b" returns to "#",
                                        // undoing getSql.
                                        data0[i] = StringReplacer.replace(data0[i], "\r\n", "\n");
                                        data0[i] = StringReplacer.replace(data0[i], "\r", "\n");
                                        data0[i] = StringReplacer.replace(data0[i], "\b\b", "#");
                                    }
                                    list.add(data0);
                                }
                                continue;
                            } else {
                                if (data == 0x02) {
                                    // Blob data
                                    b = new byte[4];
                                    is.read(b);
                                    int blobLen = bytesToInt(b);
                                    if (blobLen > is.available()) {
                                        break;
                                    }
                                    if (blobLen > 0) {
                                        b = new byte[blobLen];
                                        is.read(b);
                                        // Blob bytes are first tried as an image. Failing that,
                                        // they are read as text: text with a "BASE64_" marker is
                                        // decoded from Base64 after the marker, any other text is
                                        // turned back into bytes as ISO-8859-1, and the image is
                                        // tried again.
                                        Object tmpobj = ImageCodec.createImage(b);

                                        if (tmpobj == null) {
                                            String blobRaw = new String(b);
                                            // BASE64_ 접두어가 있으면 디코딩한다.
                                            if (blobRaw.indexOf("BASE64_") > -1) {
                                                blobRaw = blobRaw.substring(blobRaw.indexOf("BASE64_") + 7);
                                                b = new Base64Codec().decode(blobRaw);
                                            } else {
                                                b = blobRaw.getBytes("ISO-8859-1");
                                            }

                                            tmpobj = ImageCodec.createImage(b);
                                        }
                                        // Blob keys here start at BLOB_0 and count every blob
                                        // record, including empty or unreadable ones, so the n-th
                                        // blob record keeps key BLOB_(n-1) whatever its neighbours
                                        // hold.
                                        if (tmpobj != null) {
                                            ubiViewer.blobMap.put("BLOB_" + blobidx++, tmpobj);
                                        } else {
                                            blobidx++;
                                        }
                                    } else {
                                        blobidx++;
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                e.printStackTrace();
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][MAKE DATA_HASH2] > EXCEPTION : " + e.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        }
        return n;

    }

    ////////////////
    // Data 추출 부분 //
    ////////////////
    public final String[][] getDatum(UbiViewer UbiViewer, DataSource dsSource, DataSetInfo dsinfoObj, String Data) {
        // Splits local text into rows on rowdim and cells on coldim. For a UDS source its own
        // delimiters, named through toDelimiter, override the viewer's, and a skip flag of "YES"
        // trims every cell. A UDS dataset whose SQL has a WHERE clause is also filtered: rows are
        // kept only when the cells of columns named in it equal the bound parameter values. The
        // first row's cell count fixes the width of every row.
        String[][] datarows = null;
        DelimTokenizer st = null;
        String rowdim = "";
        String coldim = "";

        boolean isUDS = false;
        boolean isUDSSkip = false;
        if (dsSource.getType().equals("UDS")) {
            isUDS = true;
            UdsDataSource uds = (UdsDataSource) dsSource;
            if (uds.getSkipFlag() != null) {
                isUDSSkip = uds.getSkipFlag().equals("YES") ? true : false;
            }
            // Delimiter names are resolved by toDelimiter, so "TAB" becomes a tab while "|" stays
            // literal.
            if (uds.getRowDelimiter() != null) {
                rowdim = toDelimiter(uds.getRowDelimiter());
            } else {
                rowdim = UbiViewer.rowdim;
            }
            if (uds.getColDelimiter() != null) {
                coldim = toDelimiter(uds.getColDelimiter());
            } else {
                coldim = UbiViewer.coldim;
            }
        } else {
            rowdim = UbiViewer.rowdim;
            coldim = UbiViewer.coldim;
        }
        Vector vec = null;
        boolean isRowSkip = false;
        boolean[] isSkip = null;
        String[] skipValue = null;
        String[] parag = null;
        if (isUDS) {
            if (UbiViewer.isVerbose) {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB")).append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][GET UDS DATA]");
                ViewerLog.log(sb);
                sb.setLength(0);
            }
            dsinfoObj.getSqlId();
            vec = dsinfoObj.getColumns();
            isSkip = new boolean[vec.size()];
            skipValue = new String[vec.size()];
            parag = new String[vec.size()];

            for (int i = 0; i < vec.size(); i++) {
                String blobparam = ((ColumnInfo) vec.get(i)).getType();
                isSkip[i] = false;
                parag[i] = ((ColumnInfo) vec.get(i)).getName();
                if (blobparam.equals("BLOB")) {
                    isSkip[i] = true;
                } else {
                    isSkip[i] = false;
                }
            }
            int skipColumnCounts = 0;
            String arguments = "";
            int whereIdx = 0;
            String sql2 = "";
            // "WHERE" is matched case-sensitively; the text after it, plus a trailing space, is
            // searched below.
            whereIdx = dsinfoObj.getSql().indexOf("WHERE");
            if (whereIdx >= 0) {
                skipColumnCounts = 1;
                sql2 = dsinfoObj.getSql().substring(whereIdx + 5) + " ";
            }
            if (UbiViewer.isVerbose) {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB")).append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][UDS WHERE]" + sql2);
                ViewerLog.log(sb);
                sb.setLength(0);
            }
            int bindstridx = -1;
            isRowSkip = false;
            isSkip = new boolean[vec.size()];
            for (int i = 0; i < isSkip.length; i++) {
                isSkip[i] = false;
            }
            skipValue = new String[vec.size()];
            if (skipColumnCounts == 1) {
                int idx1 = -1;
                int idx2 = -1;
                String idx3 = "";

                // WHERE 절에서 "컬럼 = :인자" 형태를 찾아 비교할 값을 구한다.
                for (int i = 0; i < parag.length; i++) {
                    // A column name counts only when surrounded by spaces; the token after the
                    // next "= " is the bind name, its first character dropped before the lookup.
                    // For " DEPT = :dept " with DEPT a column, idx1 is 0, idx2 is 6, the token is
                    // ":dept", and the value of parameter "dept", say 10, becomes that column's
                    // required value.
                    idx1 = sql2.indexOf(" " + parag[i] + " ");

                    if (idx1 >= 0) {
                        bindstridx = i;
                        idx2 = sql2.indexOf("= ", idx1);

                        int idx3arg = sql2.indexOf(" ", idx2 + 2);
                        idx3 = sql2.substring(idx2 + 2, idx3arg);

                        arguments = UbiViewer.context.getParamSource().getValue(idx3.substring(1).trim());
                        if (UbiViewer.isVerbose) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][UDS WHERE ARGUMENT] > [" + idx3 + "]");
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][UDS WHERE ARGUMENT MOD] > [" + idx3.substring(1).trim() + "]");
                            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][UDS WHERE ARGUMENT VALUE] > [" + arguments + "]");
                            ViewerLog.log(sb);
                            sb.setLength(0);
                        }
                        isSkip[i] = true;
                        skipValue[i] = arguments;
                    }
                }
                // A WHERE clause naming none of the columns returns null instead of rows.
                if (bindstridx < 0) {
                    return datarows;
                }
            }
        }

        st = new DelimTokenizer(Data, rowdim);
        int nodeCnt = st.countTokens();
        String value2 = "";
        int total = 0;

        ArrayList list = new ArrayList();
        for (int row = 0; row < nodeCnt; row++) {
            isRowSkip = false;
            value2 = (st.nextElement()).toString();
            DelimTokenizer st1 = new DelimTokenizer(value2, coldim);

            // Later rows are read with this same width, however many cells they hold.
            if (row == 0) {
                total = st1.countTokens();
            }
            String[] fieldData = new String[total];

            for (int i = 0; i < total; i++) {
                fieldData[i] = st1.nextElement().toString();

                fieldData[i] = StringReplacer.replace(fieldData[i], "\r\n", "\n");
                fieldData[i] = StringReplacer.replace(fieldData[i], "\r", "\n");
                // Trimming happens before the filter comparison, so padded cells can still match.
                if (isUDSSkip) {
                    fieldData[i] = fieldData[i].toString().trim();
                }

                // Only cells within the dataset's declared column count are checked; the first
                // mismatch drops the row.
                if (isUDS) {
                    if (i < dsinfoObj.getColumns().size()) {
                        if (isSkip != null) {
                            if (isSkip[i]) {
                                if (!fieldData[i].equals(skipValue[i])) {

                                    isRowSkip = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (isRowSkip == false) {
                list.add(fieldData);
            }
        }
        value2 = null;
        st = null;
        datarows = new String[list.size()][];
        for (int i = 0; i < datarows.length; i++) {
            datarows[i] = (String[]) list.get(i);
        }
        skipValue = null;
        return datarows;
    }

    /**
     * Splits text on the viewer's rowdim and coldim with no filtering; unlike the UDS variant each
     * row keeps its own cell count, and line endings become "\n".
     */
    public final String[][] getDatum(UbiViewer UbiViewer, String Data) {
        String[][] datarows = null;
        String rowdim = UbiViewer.rowdim;
        String coldim = UbiViewer.coldim;
        DelimTokenizer st = new DelimTokenizer(Data, rowdim);
        int nodeCnt = st.countTokens();
        String value2 = "";

        ArrayList list = new ArrayList();
        for (int row = 0; row < nodeCnt; row++) {
            value2 = (st.nextElement()).toString();
            DelimTokenizer st1 = new DelimTokenizer(value2, coldim);
            int total = st1.countTokens();

            String[] data = new String[total];
            for (int i = 0; i < total; i++) {
                data[i] = st1.nextElement().toString();

                data[i] = StringReplacer.replace(data[i], "\r\n", "\n");
                data[i] = StringReplacer.replace(data[i], "\r", "\n");
            }
            list.add(data);
        }
        datarows = new String[list.size()][];
        for (int i = 0; i < datarows.length; i++) {
            datarows[i] = (String[]) list.get(i);
        }

        return datarows;
    }

    /**
     * Dispatches stream text by format: STREAM is split by getDatum with the dataset's data
     * source, TOBEXML is parsed by parseXmlDataset, and any other type returns null.
     */
    public final String[][] parseStreamData(UbiViewer ubiViewer, String memberID, String outers, String dataType) {
        String[][] datarows = null;
        DataSetInfo dsinfoObj = null;
        if (dataType.equals("STREAM")) {
            dsinfoObj = ubiViewer.context.getDatasetInfo(memberID);

            return getDatum(ubiViewer, ubiViewer.context.getDataSourceById(ubiViewer.context.getDatasetInfo(memberID).getDbid()), dsinfoObj, outers);
        } else if (dataType.equals("TOBEXML")) {
            return parseXmlDataset(ubiViewer, memberID, outers);
        }
        return datarows;
    }

    // Dataset XML(ColumnInfo/ConstColumn, Rows/Row/Col)을 행 배열로 만든다.
    public final String[][] parseXmlDataset(UbiViewer ubiViewer, String memberID, String outers) {
        // Builds rows ordered by the dataset's declared columns. ConstColumn entries under
        // ColumnInfo give a fixed value, by id, to every row; otherwise a row's Col element with
        // the matching id supplies the text, and a column with neither stays null. When the
        // context has a condition for the member, the WHERE clause of its SQL filters rows as in
        // getDatum, except the bind name is not trimmed.
        String[][] datarows = null;
        DataSetInfo dsinfoObj = ubiViewer.context.getDatasetInfo(memberID);
        ubiViewer.context.getDataSourceById(dsinfoObj.getDbid());

        Document doc = readDocument(outers, ubiViewer.instanceId, ubiViewer.logId, ubiViewer.isDebug, ubiViewer.isVerbose);
        if (doc != null) {
            Element root = doc.getRootElement();
            if (root == null) {
                return null;
            }
            // The root may be the Dataset element itself or contain one as a direct child;
            // anything else returns null.
            if (!"Dataset".equals(root.getName())) {
                root = root.getChild("Dataset");
            }
            if (root == null) {
                return null;
            }
            List columninfos = null;
            columninfos = root.getChild("ColumnInfo").getChildren("ConstColumn");
            Vector vec = dsinfoObj.getColumns();

            String[] parag = null;
            boolean[] isSkip = null;
            String[] dsConstColumnName = null, dsConstColumnValue = null;
            parag = new String[vec.size()];
            isSkip = new boolean[vec.size()];
            for (int i = 0; i < vec.size(); i++) {
                String blobparam = "";

                blobparam = ((ColumnInfo) vec.get(i)).getType();

                isSkip[i] = false;
                parag[i] = ((ColumnInfo) vec.get(i)).getName();

                if (blobparam.equals("BLOB")) {
                    isSkip[i] = true;
                } else {
                    isSkip[i] = false;
                }
            }

            if (columninfos != null && columninfos.size() > 0) {
                dsConstColumnName = new String[columninfos.size()];
                dsConstColumnValue = new String[columninfos.size()];
                for (int i = 0; i < columninfos.size(); i++) {
                    Element oncedata = (Element) columninfos.get(i);
                    dsConstColumnName[i] = oncedata.getAttributeValue("id");
                    dsConstColumnValue[i] = oncedata.getAttributeValue("value");
                }
            }
            // xml에서 해당되는 데이터 가져오기
            List rowCols = root.getChild("Rows").getChildren("Row");
            List colCols = null;
            // No Row elements returns null rather than an empty array.
            if (rowCols != null && rowCols.size() > 0) {

                String sql2 = "";
                int whereIdx = 0;
                boolean isSkip2 = false;
                // Filtering applies only when the context holds a condition for this member.
                if (ubiViewer.context.getCondition(memberID) != null) {
                    whereIdx = dsinfoObj.getSql().indexOf("WHERE");
                    if (whereIdx >= 0) {
                        isSkip2 = true;
                        sql2 = dsinfoObj.getSql().substring(whereIdx + 5) + " ";
                    }
                }
                String arguments = "";
                int idx1 = -1;
                boolean[] isSkip3 = new boolean[vec.size()];
                for (int i = 0; i < isSkip3.length; i++) {
                    isSkip3[i] = false;
                }

                String[] skipValue = new String[vec.size()];
                if (isSkip2) {
                    int idx2 = -1;
                    int idx3 = -1;
                    String idx4 = "";
                    for (int i = 0; i < parag.length; i++) {
                        idx1 = sql2.indexOf(" " + parag[i] + " ");
                        if (idx1 >= 0) {
                            idx2 = i;
                            idx3 = sql2.indexOf("= ", idx1);
                            idx4 = sql2.substring(idx3 + 2, sql2.indexOf(" ", idx3 + 2));
                            arguments = ubiViewer.context.getParamSource().getValue(idx4.substring(1));
                            isSkip3[i] = true;
                            skipValue[i] = arguments;
                        }
                    }
                    if (idx2 < 0) {
                        return datarows;
                    }
                }
                Element onecol = null;
                String colid = "";
                int rowCnt = rowCols.size();
                // Rows are filled in place and marked when a filtered cell differs; a marked row
                // stops at the first mismatch.
                datarows = new String[rowCnt][vec.size()];
                boolean[] colCntarr = new boolean[rowCnt];
                int skipCnt = 0;

                for (int i = 0; i < rowCnt; i++) {
                    colCntarr[i] = false;
                    boolean isRowSkip = false;
                    Element tmpCol = (Element) rowCols.get(i);
                    colCols = tmpCol.getChildren("Col");
                    int colCnt = vec.size();

                    for (int j = 0; j < colCnt; j++) {
                        boolean isCName = false;
                        // Constant columns take precedence over the row's own Col values.
                        if (dsConstColumnName != null) {
                            for (int ptl = 0; ptl < dsConstColumnName.length; ptl++) {
                                if (parag[j].equals(dsConstColumnName[ptl])) {
                                    datarows[i][j] = dsConstColumnValue[ptl];
                                    isCName = true;
                                    break;
                                }
                            }
                        }
                        if (isCName == false) {
                            for (int cntCol = 0; cntCol < colCols.size(); cntCol++) {
                                onecol = (Element) colCols.get(cntCol);
                                colid = onecol.getAttributeValue("id");//name
                                if (parag[j].equals(colid)) {
                                    datarows[i][j] = onecol.getText();
                                    break;
                                }
                            }
                        }
                        // A filtered column compares its cell with the required value; the first
                        // difference marks the row for removal.
                        if (isSkip3[j] == true) {
                            if (!datarows[i][j].equals(skipValue[j])) {
                                isRowSkip = true;
                                break;
                            }
                        }
                    }
                    if (isRowSkip == true) {
                        skipCnt++;
                        colCntarr[i] = true;
                    }
                }
                // Kept rows are copied in order into a shorter array; without skipped rows the
                // full array is returned.
                if (skipCnt > 0) {
                    String[][] datarows1 = new String[rowCnt - skipCnt][vec.size()];
                    int k0 = 0;
                    for (int k = 0; k < rowCnt; k++) {
                        if (!colCntarr[k]) {
                            datarows1[k0++] = datarows[k];
                        }
                    }
                    return datarows1;
                }
            }
        }
        return datarows;
    }

    ////////////////////////////
    // XML 문자열을 Document로 파싱 //
    ////////////////////////////
    public final Document readDocument(String xmlname, String instanceId, String logId, boolean isDebug, boolean isVerbose) {
        // Parses XML text into a JDOM Document, returning null on any failure. The first DOCTYPE
        // declaration, up to its first ">", and the first xmlns="..." attribute are removed
        // beforehand so elements end up in no namespace and plain-name lookups such as
        // getChild("Dataset") match. '<Root xmlns="urn:x"><Dataset/>' becomes '<Root ><Dataset/>'.
        Document doc = null;
        String retCharset = "";
        try {
            String tmpXmlData = xmlname;
            int xmlDataStart = 0;

            if (tmpXmlData.indexOf("<!DOCTYPE") >= 0) {
                StringBuffer sb = new StringBuffer();
                int tmpIdx = tmpXmlData.indexOf("<!DOCTYPE");
                sb.append(tmpXmlData.substring(0, tmpIdx));
                tmpIdx = tmpXmlData.indexOf(">", tmpIdx) + 1;
                sb.append(tmpXmlData.substring(tmpIdx, tmpXmlData.length()));
                tmpXmlData = sb.toString();
            }

            if ((xmlDataStart = tmpXmlData.indexOf("xmlns=")) >= 0) {
                StringBuffer sb2 = new StringBuffer();

                sb2.append(tmpXmlData.substring(0, xmlDataStart));
                xmlDataStart = tmpXmlData.indexOf("\"", xmlDataStart + 1) + 1;
                xmlDataStart = tmpXmlData.indexOf("\"", xmlDataStart) + 1;
                sb2.append(tmpXmlData.substring(xmlDataStart, tmpXmlData.length()));
                tmpXmlData = sb2.toString();
            }
            BufferedReader strReader = new BufferedReader(new StringReader(tmpXmlData));
            // false turns off validation, and the two features stop external entities from being
            // loaded.
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            doc = builder.build(strReader);
        } catch (StringIndexOutOfBoundsException stre) {
            if ("".equals(logId)) {
                System.out.println(" XMLManager.readDocument : " + stre.toString());
            } else if (isDebug) {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(logId, "UBIVIEWLIB"))
                        .append("[E]" + instanceId + "[DATA CONNECTOR][READ DOCUMENT] > STRING_INDEX_OUT_OF_BOUNDS_EXCEPTION : " + stre.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        } catch (Exception exp) {
            if ("".equals(logId)) {
                System.out.println(" XMLManager.readDocument : " + exp.toString());
            } else if (isDebug) {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(logId, "UBIVIEWLIB"))
                        .append("[E]" + instanceId + "[DATA CONNECTOR][READ DOCUMENT] > EXCEPTION : " + exp.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        }
        return doc;
    }

    ///////////////////////////////////////////
    // DataSet의 Meta 데이터 (단일) 추출 부분
    ///////////////////////////////////////////
    public final Object getMetaValue(ViewerContext ctx, String dsName, String fieldName) {

        // Returns one cell from the first row of a dataset. A field name like "[ds]COL" is cut
        // after the first "]" to "COL"; the rows are fetched with no sort spec. Returns "" when
        // the dataset has no rows, the column is unknown or the cell is null, and null when the
        // dataset info is missing.
        DataSetInfo dsinfo = null;
        Object retval = null;

        dsinfo = ctx.getDatasetInfo(dsName);

        int rowIdx = 0;
        if (dsinfo != null) {
            fieldName = fieldName.substring(fieldName.indexOf("]") + 1);
            String[][] datarows = getDatasetRows(ctx, dsName, null);

            if (datarows == null || datarows.length < 1) {
                return "";
            }

            // Column indexes come from the dataset info, so they follow the declared column order.
            int idx = dsinfo.getColumnIndex(fieldName);
            if (idx >= 0) {
                retval = datarows[rowIdx][idx];
            }
            if (retval == null) {
                return "";
            }
        }

        return retval;
    }

    //////////////////////
    // MultiLanguage 변환  //
    /////////////////////
    public final String getMetaValueNls(UbiViewer UbiViewer, String memberId, String type) {
        // Asks the server for a translated value: procid=METAVALUENLS with arg1 the member id and
        // arg2 the type, both values encoded in two layers, plus session parameters and headers as
        // in receiveData; session must be non-null. The inflated answer is decoded as UTF-8 and
        // returned whole. An empty memberId returns "" without a request, and any failure also
        // leaves "".
        String sqls = "";
        String sqls2 = "";
        StringBuffer sb = new StringBuffer();
        if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
            sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                    .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][GETMETAVALUENLS] > START");
            ViewerLog.log(sb);
            sb.setLength(0);
        }
        try {
            if ("".equals(memberId)) {
                return sqls2;
            }
            StringBuffer buf = new StringBuffer();
            UrlEncoder ed = new UrlEncoder();
            try {
                buf.append(URLEncoder.encode(ed.encode("procid".getBytes()))).append("=METAVALUENLS&");
                buf.append("arg1").append("=");
                buf.append(URLEncoder.encode(ed.encode(memberId.getBytes("UTF-8")))).append("&");
                buf.append("arg2").append("=");
                buf.append(URLEncoder.encode(ed.encode(type.getBytes("UTF-8")))).append("&");
            } catch (Exception e) {
                buf = new StringBuffer();
                buf.append(URLEncoder.encode(ed.encode("procid".getBytes()))).append("=METAVALUENLS&");
                buf.append("arg1").append("=");
                buf.append(URLEncoder.encode(ed.encode(memberId.getBytes()))).append("&");
                buf.append("arg2").append("=");
                buf.append(URLEncoder.encode(ed.encode(type.getBytes()))).append("&");
            }
            sqls = buf.toString();

            if (!UbiViewer.session.equals("")) {
                sqls += buildSessionParams(UbiViewer, UbiViewer.session, UbiViewer.sessionid);
            }

            // Same endpoint and connection factory as receiveData.
            URLConnection con = UbiViewer.openConnection(UbiViewer.ubiServerURL);

            StringBuffer headerSb = new StringBuffer();
            if (UbiViewer.session != null && !"".equals(UbiViewer.session)) {
                con.setRequestProperty("Cookie", "JSESSIONID=" + UbiViewer.sessionid);
                if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                    headerSb.append("Cookie, JSESSIONID=****]").append(lineSep);
                }
                String delim = "^n";
                StringTokenizer st = new StringTokenizer(UbiViewer.session, delim);
                int headerCol = st.countTokens();
                for (int i = 0; i < headerCol; i++) {
                    String colValue = (st.nextToken()).toString();
                    StringTokenizer st2 = new StringTokenizer(colValue, "^t");
                    int cnt = st2.countTokens();
                    String header = "";
                    String headerValue = "";
                    for (int j = 0; j < cnt; j++) {
                        if (j == 0) {
                            header = (st2.nextToken()).toString();
                        } else {
                            headerValue = (st2.nextToken()).toString();
                        }
                    }
                    con.setRequestProperty(header, headerValue);
                    if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                        headerSb.append(header + ", " + headerValue).append(lineSep);
                    }
                }

            }

            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);

            if (!"".equals(UbiViewer.logId) && UbiViewer.isDebug) {
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][GET METAVALUENLS] > REQUEST PROPERTY").append(lineSep);
                sb.append("[").append(lineSep);
                sb.append(headerSb.toString());
                sb.append("]");
                if (UbiViewer.isVerbose) {
                    sb.append(lineSep);
                    sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                            .append("[I]" + UbiViewer.instanceId + "[DATA CONNECTOR][GET METAVALUENLS] > PARAMETER INFO").append(lineSep);
                    sb.append("[").append(lineSep);
                    sb.append(sqls).append(lineSep);
                    sb.append("]");
                }
                ViewerLog.log(sb);
                sb.setLength(0);
            }

            DataOutputStream printout = new DataOutputStream(con.getOutputStream());

            printout.writeBytes(sqls);

            printout.flush();
            printout.close();

            InputStream tout = con.getInputStream();
            ByteArrayOutputStream tmpbara = new ByteArrayOutputStream();
            // The answer is zlib-compressed like the data answers and is inflated in 8192-byte
            // reads.
            InflaterInputStream tins = new InflaterInputStream(tout, new Inflater());
            int toffSet = 8192;
            int tlen;
            try {
                byte[] tbarr;
                while ((tlen = tins.read(tbarr = new byte[toffSet], 0, toffSet)) != -1) {
                    tmpbara.write(tbarr, 0, tlen);
                }
                tins.close();
                tbarr = null;
                try {
                    tout.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                tmpbara.close();

                byte[] tbarr2 = tmpbara.toByteArray();
                int underlenGth = tbarr2.length;
                ArrayList underviewerList = new ArrayList();
                InputStream tis = new ByteArrayInputStream(tbarr2);

                byte[] barr2 = new byte[underlenGth];
                tis.read(barr2);

                String tmpVal = new String(barr2, "UTF-8");

                sqls2 = tmpVal;
                tis.close();
                tbarr2 = null;
                tmpVal = null;
                tins = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                tout.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sqls2;
    }

    ////////////////////////
    // 구분자 관련 Method //
    ///////////////////////
    public final String toDelimiter(String token) {
        // Turns a delimiter name into its character, ignoring case: ENTER, TAB, SPACE, COLON,
        // SEMICOLON and COMMA map to "\n", "\t", " ", ":", ";" and ","; any other token is used
        // literally, so "tab" gives "\t" and "|" stays "|".
        String dem = "";
        if (token.toUpperCase().equals("ENTER")) {
            dem = "\n";
        } else if (token.toUpperCase().equals("TAB")) {
            dem = "\t";
        } else if (token.toUpperCase().equals("SPACE")) {
            dem = " ";
        } else if (token.toUpperCase().equals("COLON")) {
            dem = ":";
        } else if (token.toUpperCase().equals("SEMICOLON")) {
            dem = ";";
        } else if (token.toUpperCase().equals("COMMA")) {
            dem = ",";
        } else {
            dem = token;
        }
        return dem;
    }

    ////////////////////////////////
    // BLOB 바인드 변수 처리 지원 method //
    ////////////////////////////////
    public final Image getBlobImage(UbiViewer UbiViewer, String bindKey) {
        // Resolves a BLOB_n key to an image and caches it. A stored Image is returned as is;
        // stored text is decoded, via Base64 after a "BASE64_" marker or otherwise through
        // decodeUnicode and ISO-8859-1 bytes, and a successful result replaces the text in blobMap
        // so the next call skips decoding. Null or empty keys, missing entries, undecodable data
        // and errors all give null.
        if (bindKey == null || bindKey.equals("")) {
            return null;
        }
        Image retImg = null;
        try {
            Object tmpobj = UbiViewer.blobMap.get(bindKey);
            if (tmpobj == null) {
                return null;
            }

            if (tmpobj instanceof java.awt.Image) {
                return (Image) tmpobj;
            }

            String blobRaw = tmpobj.toString();
            byte[] b = null;
            if (blobRaw.indexOf("BASE64_") > -1) {
                blobRaw = blobRaw.substring(blobRaw.indexOf("BASE64_") + 7);
                b = new Base64Codec().decode(blobRaw);
            } else {
                b = UnicodeFormatter.decodeUnicode(blobRaw).getBytes("ISO-8859-1");
            }
            retImg = ImageCodec.createImage(b);

            if (retImg != null) {
                UbiViewer.blobMap.put(bindKey, retImg);
                return retImg;
            }

            return null;

        } catch (Exception e) {
            if ("".equals(UbiViewer.logId)) {
                System.out.println("DataConnector getBlobImage : " + e.toString());
            } else if (UbiViewer.isDebug) {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(UbiViewer.logId, "UBIVIEWLIB"))
                        .append("[E]" + UbiViewer.instanceId + "[DATA CONNECTOR][GET BLOBIMAGE] > EXCEPTION : " + e.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        }
        return retImg;
    }

    ////////////////////////////////
    // 쿼리를 통한 해쉬 데이터 만들기 //
    ////////////////////////////////
    public final String[][] querySqlData(ViewerContext ctx, String dbid, String qry) {

        // Runs one ad hoc query through the server, always by receiveData, under the member id
        // "sqlscript", and returns those rows, or null when the answer holds none. When dbid has
        // no data source, the context charset and the dbid serve as charset and source name, the
        // lookup error being ignored.
        String realCharset = ctx.getCharset();

        String dsName = dbid;
        try {
            DataSource ds = (DataSource) ctx.getDataSourceMap().get(dbid);
            realCharset = ds.getCharset();
            dsName = ds.getDataSource();
        } catch (Exception e) {
        }

        String dbType = "DB";
        String urlName = "";
        String queryType = "sql";
        String memberID = "sqlscript";

        qry = getSql(qry);
        // The query passes through getSql like report queries and is labelled type "sql" and
        // dbtype "DB".
        String urlInfo = buildUrlInfo(ctx.viewer, dbid, dbType, queryType, memberID, realCharset, dsName, qry, urlName);

        Hashtable sqldata = receiveData(ctx.viewer, urlInfo);
        String[][] result = (String[][]) sqldata.get("sqlscript");
        return result;

    }

    ////////////////////////////////
    // Cached Data Set 추가 method //
    ////////////////////////////////
    public final void putCachedDataset(ViewerContext ctx, String cacheName, String[][] datarows) {
        // A null row set is ignored; otherwise any earlier entry under cacheName is replaced.
        if (datarows == null) {
            return;
        }
        ctx.viewer.cacheMap.put(cacheName, datarows);
    }

    ////////////////////////////////
    // DataSet의 Row Data 복사     //
    ////////////////////////////////
    public final String[][] copyDatasetRows(ViewerContext ctx, String dsName) {
        // Returns a copy whose outer and row arrays are new while the String cells are shared;
        // null when the dataset is absent or an error occurs.
        String[][] datarows = null;
        String[][] datarows2 = null;
        try {
            if (ctx.viewer.dataMap.get(dsName) != null) {
                datarows = (String[][]) ctx.viewer.dataMap.get(dsName);
                datarows = (String[][]) datarows.clone();

                // Each row gets a new array of its own length, so ragged rows are copied as they
                // are.
                datarows2 = new String[datarows.length][];

                for (int i = 0; i < datarows.length; i++) {
                    datarows2[i] = new String[datarows[i].length];
                    for (int j = 0; j < datarows[i].length; j++) {
                        datarows2[i][j] = datarows[i][j];
                    }
                }
            }
        } catch (Exception e) {

        }

        return datarows2;
    }

    // 바이트 배열(big endian 4바이트)을 int로 리턴
    public final int bytesToInt(byte[] b) {
        // Reads the first four bytes as a big-endian int: {0, 0, 1, 2} gives 258. Fewer than four
        // bytes throws BufferUnderflowException.
        int bytelen = 0;
        ByteBuffer bbuf = ByteBuffer.allocate(4);
        bbuf = ByteBuffer.wrap(b);
        bbuf.order(ByteOrder.BIG_ENDIAN);
        bytelen = bbuf.getInt();
        return bytelen;
    }

    // 파일 쓰기가 끝나지 않았으면 필요한 바이트가 쌓일 때까지 기다린다.
    private void waitForBytes(UbiViewer viewer, RandomAccessFile raf, int byteCount) {
        // Polls every 5 ms until byteCount bytes lie beyond the file pointer or the writer has set
        // dataInfoFinished. Returning on the finished flag does not mean enough bytes exist, so
        // callers recheck the length. Interruptions and IO errors end the wait silently.
        try {
            while (true) {
                if (viewer.dataInfoFinished) {
                    break;
                }

                // The bytes still unread are the file length minus the file pointer.
                if (raf.getFilePointer() + byteCount > raf.length()) {
                    Thread.currentThread();
                    Thread.sleep(5);
                    continue;
                }

                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Datainfo가 저장된 임시 파일을 읽어 각 행을 sink로 전달한다.
     *
     * @param ubiViewer
     * @param sink
     */
    public final void loadDataInfoFile(UbiViewer ubiViewer,
                                       DataRowSink sink) {
        // Streams the datainfo file to sink while receiveData may still be writing it, using the
        // record layout of parseServerData. Each row reaches sink.addRow as a Vector of "DA"
        // followed by its cells, in file order; dataset names are read but not used, so rows of
        // all datasets arrive as one sequence. Blob records fill blobMap from BLOB_0. Does nothing
        // unless useDataInfoFile is set.
        if (!ubiViewer.useDataInfoFile) {
            return;
        }
        try {
            // Waits, without limit, for receiveData to set dataInfoStarted.
            while (true) {
                if (ubiViewer.dataInfoStarted) {
                    break;
                }
                Thread.currentThread();
                Thread.sleep(5);
            }
        } catch (Exception e) {
        }
        // No recorded path means there is no file to read.
        if (StrUtil.isNull(ubiViewer.dataInfoFilePath)) {
            return;
        }
        RandomAccessFile raf = null;

        int tindex = 0;
        int blobIndex = 0;
        try {
            String dimChar = ubiViewer.coldim;
            int data = 0;// read until end of stream
            byte[] b = new byte[1];

            // Opened read-only while receiveData may still be appending to the file.
            raf = new RandomAccessFile(ubiViewer.dataInfoFilePath, "r");

            while (true) {
                waitForBytes(ubiViewer, raf, 1);
                data = raf.read();
                // read returns -1 only once the writer has finished and the file is exhausted,
                // since waitForBytes otherwise blocks until a byte arrives.
                if (data == -1) {
                    break;
                }

                // A message record ends reading; the rest of the file is consumed as its text.
                if (data == 0x63) {
                    // message
                    b = new byte[(int) (raf.length() - raf.getFilePointer())];
                    raf.read(b);
                    String message = new String(b, "UTF-8");
                    break;
                } else {
                    if (data == 0x50) {
                        //protocol
                        waitForBytes(ubiViewer, raf, 4);
                        b = new byte[4];
                        raf.read(b);
                        int protocolLen = bytesToInt(b);
                        if (protocolLen > 0) {
                            waitForBytes(ubiViewer, raf, protocolLen);
                            // After waiting, a length still beyond the file means the writer
                            // finished with a truncated record, so reading stops.
                            if (protocolLen > raf.length() - raf.getFilePointer()) {
                                break;
                            }
                            b = new byte[protocolLen];
                            raf.read(b);
                            String KEY = new String(b, "UTF-8");
                            continue;
                        } else {
                            break;
                        }
                    } else {
                        // End-of-dataset markers need no action, since rows are handed on as they
                        // arrive.
                        if (data == 0) {
                            //end of query
                            continue;
                        } else {
                            if (data == 0x01) {
                                // row data
                                waitForBytes(ubiViewer, raf, 4);
                                b = new byte[4];
                                raf.read(b);
                                int rowDataLen = bytesToInt(b);
                                if (rowDataLen > 0) {

                                    // Each row vector starts with the "DA" tag that getGroupedRows
                                    // also uses for data rows.
                                    Vector vec = new Vector();
                                    vec.addElement("DA");

                                    waitForBytes(ubiViewer, raf, rowDataLen);
                                    if (rowDataLen > raf.length() - raf.getFilePointer()) {
                                        break;
                                    }
                                    b = new byte[rowDataLen];
                                    raf.read(b);
                                    // Row text gets the same BLOB replacement, line-ending and "#"
                                    // restoration as in parseServerData.
                                    String VALUE = replaceBlobs(ubiViewer, new String(b, "UTF-8"));
                                    DelimTokenizer st3 = new DelimTokenizer(VALUE, dimChar);
                                    int nodeCnt = st3.countTokens();

                                    for (int i = 0; i < nodeCnt; i++) {
                                        String data0 = st3.nextElement().toString();
                                        data0 = StringReplacer.replace(data0, "\r\n", "\n");
                                        data0 = StringReplacer.replace(data0, "\r", "\n");
                                        data0 = StringReplacer.replace(data0, "\b\b", "#");
                                        vec.addElement(data0);

                                    }

                                    sink.addRow(vec);
                                }
                                continue;
                            } else {
                                if (data == 0x02) {
                                    // Blob data
                                    waitForBytes(ubiViewer, raf, 4);
                                    b = new byte[4];
                                    raf.read(b);
                                    int blobLen = bytesToInt(b);
                                    if (blobLen > 0) {
                                        waitForBytes(ubiViewer, raf, blobLen);
                                        if (blobLen > raf.length() - raf.getFilePointer()) {
                                            break;
                                        }
                                        b = new byte[blobLen];
                                        raf.read(b);
                                        Object tmpobj = ImageCodec.createImage(b);

                                        // Unlike parseServerData, no text fallback is tried; a
                                        // blob that is not an image just consumes its number.
                                        if (tmpobj != null) {
                                            ubiViewer.blobMap.put("BLOB_" + blobIndex++, tmpobj);
                                        } else {
                                            blobIndex++;
                                        }
                                    } else {
                                        blobIndex++;
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            if ("".equals(ubiViewer.logId)) {
                e.printStackTrace();
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(ViewerLog.format(ubiViewer.logId, "UBIVIEWLIB"))
                        .append("[E]" + ubiViewer.instanceId + "[DATA CONNECTOR][MAKE DATA_HASH2] > EXCEPTION : " + e.getMessage());
                ViewerLog.log(sb);
                sb.setLength(0);
            }
        } finally {
            // The file handle is closed whatever ended the loop.
            if (ubiViewer.useDataInfoFile) {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
