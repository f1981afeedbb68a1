/*
 * Collects files and streams under form field names and writes them out as one multipart/form-data
 * body, with one part per entry in the order the entries were first added. getContentType and
 * getBody must come from the same instance, because both use its boundary.
 */
package com.ixdarel.etzuche.htturi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** multipart/form-data 上传的文件参数 */
public class MutipartRequestParams {

	/**
	 * Fixed when the instance is created, so every part and the closing line use the same value.
	 */
	private String boundary = "----ETZuche" + System.currentTimeMillis();
	/**
	 * Values are File or InputStream; putting an existing key again replaces its content and name
	 * but keeps the entry in its first position.
	 */
	private Map<String, Object> files = new LinkedHashMap<String, Object>();
	private Map<String, String> fileNames = new LinkedHashMap<String, String>();

	public void put(String key, File file) {
		files.put(key, file);
		fileNames.put(key, file.getName());
	}

	public void put(String key, InputStream stream, String fileName) {
		files.put(key, stream);
		fileNames.put(key, fileName);
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/** 生成请求体,每个文件一个part */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> file : files.entrySet()) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
					+ fileNames.get(file.getKey()) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			out.write(head.getBytes("UTF-8"));
			// A File is opened and closed here, but a stream passed in by the caller is read to
			// its end and left open, so a second getBody call finds it already consumed.
			InputStream in = file.getValue() instanceof File ? new FileInputStream((File) file.getValue()) : (InputStream) file.getValue();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			if (file.getValue() instanceof File) {
				in.close();
			}
			// CRLF ends the part's data; with one entry the body is the boundary line, the part
			// headers, a blank line, the bytes, CRLF, and then the boundary followed by "--".
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
