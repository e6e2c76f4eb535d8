package com.quadebex.viewer.report.preview;

import context.ViewerContext;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Vector;

// The viewer: the state of one report session that the connector and the document read.
public class UbiViewer {

    public ViewerContext context;

    public String logId = "";
    public String instanceId = "";
    public boolean isDebug;
    public boolean isVerbose;

    public Hashtable dataMap = new Hashtable();
    public Hashtable blobMap = new Hashtable();
    public Hashtable cacheMap = new Hashtable();
    public Hashtable extraMap = new Hashtable();

    public boolean isRuntimeReport;
    public String clientType = "";
    public Hashtable localDataMap;
    public Vector datasetInfoList;
    public String datasetInfos = "";
    public String jrfFileName = "";
    public String gatewayProtocolType = "";
    public String serviceApiUrl = "";
    public String serviceDatanodeName = "";
    public boolean isLocalData;
    public boolean isUTF8;
    public boolean resourceMode;
    public Connection sqlConnection;

    public String ubiServerURL = "";
    public String servletURL2 = "";
    public String session = "";
    public String sessionid = "";
    public String userHeader = "";
    public String coldim = "";
    public String rowdim = "";
    public boolean isDeflater;
    public boolean isUnicode;
    public boolean isBase64;

    public boolean useDataInfoFile;
    public String exportFileName = "";
    public String dataInfoFilePath = "";
    public volatile boolean dataInfoStarted;
    public volatile boolean dataInfoFinished;

    public boolean isVoiceye;
    public boolean isEForm;
    public boolean isRedbc;
    public boolean excelOrgItemType;
    public boolean excelExportLineItem;
    public boolean exportAsOrgImage;
    public double zoom = 1;
    public VoiceHelper voiceHelper;
    public DrmPainter drmPainter;

    // The session encoding of buildSessionParams: deflated (2), unicode-escaped (3, or 4 without the Base64 wrap),
    // else Base64-encrypted (0, or 1 without the Base64 wrap).
    public int getEncodingMode(boolean isDeflater, boolean isUnicode, boolean isBase64) {
        if (isDeflater) {
            return 2;
        }
        if (isUnicode) {
            return isBase64 ? 3 : 4;
        }
        return isBase64 ? 0 : 1;
    }

    public URLConnection openConnection(String url) throws IOException {
        return new URL(url).openConnection();
    }

    public boolean isResourceMode() {
        return resourceMode;
    }

    /**
     * An address with a scheme or an absolute file path stays as it is; a relative path resolves
     * against ubiServerURL (an http or file: address) when one is set.
     */
    public String resolveUrl(String path) {
        if(path.indexOf("://") >= 0 || path.startsWith("file:") || new File(path).isAbsolute() || ubiServerURL.equals("")) {
            return path;
        }

        try {
            return new URL(new URL(ubiServerURL), path).toString();
        } catch (MalformedURLException e) {
            return path;
        }
    }

    public VoiceHelper getVoiceHelper() {
        return voiceHelper;
    }
}
