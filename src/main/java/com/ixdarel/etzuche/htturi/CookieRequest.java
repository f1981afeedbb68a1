/*
 * Wraps a Volley request whose form parameters and Cookie header are set before it is queued;
 * Volley reads them through getParams and getHeaders when it sends. The response body is decoded
 * as UTF-8 and parsed with fastjson, and the resulting object is passed to the listener through
 * deliverResponse.
 */
package com.ixdarel.etzuche.htturi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

/** 携带cookie的表单请求,返回UTF-8编码的JSON对象 */
public class CookieRequest extends Request<JSONObject> {

	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;
	private Map<String, String> headers = new HashMap<String, String>();

	public CookieRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	/** 设置表单参数 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/** 设置cookie,如 JSESSIONID=xxx */
	public void setCookie(String cookie) {
		// Calling this again replaces the earlier cookie, because the header map holds one value
		// per name.
		headers.put("Cookie", cookie);
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	public Map<String, String> getHeaders() {
		return headers;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			JSONObject json = JSON.parseObject(new String(response.data, "UTF-8"));
			return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}
}
