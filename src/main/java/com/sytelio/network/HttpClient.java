/*
 * Streams a multipart/form-data POST over HttpURLConnection. connectForMultipart opens the
 * connection and its output stream; each add call writes one part opened by the boundary;
 * finishMultipart writes the closing boundary and closes the stream; getResponse reads the whole
 * reply. Every step uses the shared con and os, so calls must come in that order.
 */
package com.sytelio.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST over HttpURLConnection: connectForMultipart, then the parts,
 * then finishMultipart and getResponse.
 */
public class HttpClient {

	private String url;
	private HttpURLConnection con;
	private OutputStream os;

	private String delimiter = "--";
	/**
	 * Fixed for the life of the instance, so the header and every part delimiter use the same
	 * value.
	 */
	private String boundary = "SyteLio" + Long.toString(System.currentTimeMillis());

	public HttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws Exception {
		con = (HttpURLConnection) (new URL(url)).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		// The server splits the body on this boundary, preceded by "--" in each delimiter.
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		os = con.getOutputStream();
	}

	public void addFormPart(String paramName, String value) throws Exception {
		os.write((delimiter + boundary + "\r\n").getBytes("utf-8"));
		os.write(("Content-Disposition: form-data; name=\"" + paramName + "\"\r\n\r\n").getBytes("utf-8"));
		os.write((value + "\r\n").getBytes("utf-8"));
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws Exception {
		os.write((delimiter + boundary + "\r\n").getBytes("utf-8"));
		os.write(("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"\r\n").getBytes("utf-8"));
		os.write(("Content-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
		os.write(data);
		os.write("\r\n".getBytes("utf-8"));
	}

	public void finishMultipart() throws Exception {
		// The final delimiter ends with an extra "--", marking the last part.
		os.write((delimiter + boundary + delimiter + "\r\n").getBytes("utf-8"));
		os.close();
	}

	public String getResponse() throws Exception {
		// HttpURLConnection throws here on an error status, so the stream and connection are then
		// left unclosed.
		InputStream is = con.getInputStream();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] bytes = new byte[1024];
		int count;
		while ((count = is.read(bytes)) != -1) {
			stream.write(bytes, 0, count);
		}
		is.close();
		con.disconnect();
		// The reply is decoded as UTF-8 only after all of it is read.
		return new String(stream.toByteArray(), "utf-8");
	}
}
