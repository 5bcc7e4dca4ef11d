/*
 * Builds a multipart/form-data body by hand and writes it, with its HTTP/1.1 headers, straight to
 * a socket. The text parts and the file part's header are encoded up front so that Content-Length
 * is known before the file is streamed. Only the response's status line is read.
 */
package com.raldelor.farmsaga.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

public class SocketHttpRequester {

	/**
	 * Sends the params and the file as a multipart/form-data POST over a plain socket.
	 * @return true when the server answers 200
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// The boundary is repeated in the Content-Type header, before each part and in the closing
		// line, so the same string must be used in all of them.
		String boundary = "---------------------------" + System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
		}
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFile().getName()).append("\"\r\n");
		sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		byte[] head = sb.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
		// Sum of the three pieces actually sent, e.g. 300 + 5000 + 48 = 5348. The file must not
		// change size while it is being sent, or the declared length no longer matches.
		long length = head.length + file.getFile().length() + end.length;

		URL url = new URL(path);
		// A URL without a port uses 80, and the Host header then leaves the port out.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		// getFile keeps the query string, and an empty path becomes "/".
		String target = url.getFile().length() == 0 ? "/" : url.getFile();
		Socket socket = new Socket(url.getHost(), port);
		try {
			OutputStream out = socket.getOutputStream();
			out.write(("POST " + target + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + (port == 80 ? "" : ":" + port) + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
					+ "Content-Length: " + length + "\r\n"
					+ "Connection: close\r\n\r\n").getBytes("UTF-8"));
			out.write(head);
			InputStream in = new FileInputStream(file.getFile());
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.write(end);
			out.flush();
			// status line, e.g. "HTTP/1.1 200 OK"
			String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// Matches "HTTP/1.1 200 OK" or "HTTP/1.0 200" but not "HTTP/1.1 2000". A connection
			// closed before any line gives null, which returns false.
			return status != null && status.matches("HTTP/\\S+ 200( .*)?");
		} finally {
			// Runs on every path, including write errors, so the socket is always closed.
			socket.close();
		}
	}
}
