/*
 * Uploads the parts built by a MutipartRequestParams through Volley and passes the response body,
 * decoded as text, to the listener. The content type and the body both come from the same params
 * object, so the boundary named in the header is the one used in the body. The body is built on
 * the first getBody call, and the same bytes are returned on every later call, including retries.
 */
package com.ixdarel.etzuche.htturi;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** 上传文件的multipart请求,返回字符串 */
public class MutipartRequest extends Request<String> {

	private Response.Listener<String> listener;
	private MutipartRequestParams params;
	/**
	 * getHeaders returns this map as is, so it holds only what setCookie puts in, and setCookie
	 * has to run before Volley reads the headers.
	 */
	private Map<String, String> headers = new HashMap<String, String>();
	/**
	 * Null until the first getBody call builds it from params.
	 */
	private byte[] body;

	public MutipartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			MutipartRequestParams params) {
		super(method, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	/** 设置cookie,如 JSESSIONID=xxx */
	public void setCookie(String cookie) {
		headers.put("Cookie", cookie);
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return params.getContentType();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// 流只能读一次,重试时沿用第一次生成的请求体
		if (body == null) {
			try {
				body = params.getBody();
			} catch (IOException e) {
				// Volley's getBody may only throw AuthFailureError, so a failure to read an upload
				// file or stream is wrapped in one and the request fails with it.
				throw new AuthFailureError("读取上传文件失败", e);
			}
		}
		return body;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header and falls back to UTF-8
			// when none is given.
			String data = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// Any decoding failure, such as an unknown charset name, reaches the error listener as
			// a ParseError.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley calls this with the parsed string of a successful response.
		listener.onResponse(response);
	}
}
