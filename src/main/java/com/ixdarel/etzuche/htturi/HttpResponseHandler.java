/*
 * Callback contract for a request: complete receives the parsed JSON result, and failed receives
 * an int response code and a String error code.
 */
package com.ixdarel.etzuche.htturi;

import com.alibaba.fastjson.JSONObject;

public interface HttpResponseHandler {

    void complete(JSONObject json );
    void failed(int respCode, String errCode);
}
