package com.solvetra.o2o.business.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Writes a multipart/form-data body to a connection: text fields, then files.
 */
public class Multiparts {

	private static final String LINE = "\r\n";

	private final String boundary = "----Multiparts" + System.currentTimeMillis();

	private final String charset;

	private final DataOutputStream out;

	public Multiparts(HttpURLConnection conn, String charset) throws IOException {
		this.charset = charset;
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		out = new DataOutputStream(conn.getOutputStream());
	}

	/**
	 * One part a field, named by its key; a null value is sent as the text "null".
	 */
	public void addFormFields(Map<String, Object> fields) throws IOException {
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			write("--" + boundary + LINE);
			write("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE);
			write("Content-Type: text/plain; charset=" + charset + LINE + LINE);
			write(field.getValue() + LINE);
		}
	}

	/**
	 * One part a file, named by its key; the file name is names.get(key) when given, else the
	 * file's own name.
	 */
	public void addFileParts(Map<String, File> files, Map<String, String> names) throws IOException {
		for (Map.Entry<String, File> file : files.entrySet()) {
			String name = names != null && names.get(file.getKey()) != null ? names.get(file.getKey())
					: file.getValue().getName();
			write("--" + boundary + LINE);
			write("Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + name + "\"" + LINE);
			write("Content-Type: application/octet-stream" + LINE + LINE);
			InputStream in = new FileInputStream(file.getValue());
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			write(LINE);
		}
	}

	/**
	 * Closes the body with the last boundary.
	 */
	public void end() throws IOException {
		write("--" + boundary + "--" + LINE);
		out.flush();
		out.close();
	}

	private void write(String text) throws IOException {
		out.write(text.getBytes(charset));
	}
}
