package com.quadebex.service;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

// Request type 0: runs the query QRY on database DBID and answers in the compressed record format.
public class DataRequestHandler extends RequestHandler {

	public DataRequestHandler(Socket socket, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(socket, config, params, logger);
	}

	public DataRequestHandler(OutputStream outputStream, ServiceConfig config, Hashtable params, ServiceLogger logger) {
		super(outputStream, config, params, logger);
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("not yet");
	}

	// Writes one query result as the records DataConnector.parseServerData reads: 0x50 with the dataset name;
	// per row, an image record (0x02) for each non-null binary cell, which then reads BLOB_<n> (n counts the image
	// records of the whole reply from 0), and the row record (0x01: the cells, each closed by coldim, so an empty
	// last cell survives); then the end record (0x00). The reply is the records of each query, zlib-compressed
	// (java.util.zip.DeflaterOutputStream). Returns the count of image records written so far.
	public static int writeResult(OutputStream out, String name, ResultSet rs, String coldim, int blobCount) throws SQLException, IOException {
		DataOutputStream data = new DataOutputStream(out);
		writeRecord(data, 0x50, name.getBytes(StandardCharsets.UTF_8));
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				int type = meta.getColumnType(i);
				if (type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY) {
					byte[] blob = rs.getBytes(i);
					if (blob != null) {
						writeRecord(data, 0x02, blob);
						row.append("BLOB_").append(blobCount++);
					}
				} else {
					String value = rs.getString(i);
					row.append(value == null ? "" : value);
				}
				row.append(coldim);
			}
			writeRecord(data, 0x01, row.toString().getBytes(StandardCharsets.UTF_8));
		}
		data.write(0);
		data.flush();
		return blobCount;
	}

	private static void writeRecord(DataOutputStream data, int tag, byte[] bytes) throws IOException {
		data.write(tag);
		data.writeInt(bytes.length);
		data.write(bytes);
	}
}
