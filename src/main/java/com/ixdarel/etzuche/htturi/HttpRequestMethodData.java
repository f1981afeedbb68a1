/*
 * Bundles one outgoing request: its target uri, the handler for the response, a String parameter
 * map and an optional extras object. Each constructor call stamps the map with a sequence number
 * from a static counter shared by all instances and with the creation time in milliseconds.
 * getRequestUrl and toString only format these values for display.
 */
package com.ixdarel.etzuche.htturi;

import java.util.HashMap;
import java.util.Map;

public class HttpRequestMethodData {

    private Map<String, String> params = new HashMap<String, String>();

    private String              uri;

    private HttpResponseHandler handler;

    private Long                createTime = System.currentTimeMillis();

    // 计数器
    private static Long         sequence;

    private Object              extras;

    static {
        sequence = 0l;
    }

    public HttpRequestMethodData(HttpResponseHandler handler, String uri) {
        this.handler = handler;
        this.uri = uri;
        // Post-increment stores the counter's current value and then advances it, so the first
        // request gets "0" and the second gets "1".
        params.put("sequence", (sequence++).toString());
        // The clock is read again so that the field and the "createTime" parameter hold the same
        // value.
        createTime = System.currentTimeMillis();
        params.put("createTime", createTime.toString());
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, Integer value) {
        // The value is converted with toString, so a null Integer throws a NullPointerException
        // here, while the String overload stores null.
        params.put(key, value.toString());
    }

    /**
     * Replacing the map discards the sequence and createTime entries the constructor added, unless
     * the new map contains them.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public String getUri() {
        return uri;
    }

    public HttpResponseHandler getHandler() {
        return handler;
    }

    /**
     * equals is called on the argument, so a null argument throws, while a null stored uri simply
     * never matches.
     */
    public boolean isMatch(String uri) {
        return uri.equals(this.uri);
    }

    @Override
    public String toString() {
        return "|uri:" + uri + "|handler:" + handler + "|param:" + params.toString();
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    /**
     * 获取请求url
     */
    public String getRequestUrl() {
        return "url" + uri + "&&" + params.toString();
    }

}
