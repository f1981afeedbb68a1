/*
 * Keeps two fastjson objects for the current session: the raw login result, whose SKey field
 * decides whether isLogin is true, and the user record taken from the entity field of a response.
 * loginout clears both, after which the phone and name getters return null and isLogin is false.
 */
package com.ixdarel.etzuche.entity;

import com.alibaba.fastjson.JSONObject;

/** 登录信息 */
public class LoginCacheInfo {
    JSONObject loginCache;
    JSONObject userCache;
    public JSONObject getLoginCache() {
        return loginCache;
    }
    public void setLoginCache(JSONObject loginCache) {
        this.loginCache = loginCache;
    }
    public JSONObject getUserCache() {
        return userCache;
    }
    public void setUserCache(JSONObject userCache) {
        // Only a non-null response whose errCode equals 0 replaces the stored record, and only its
        // entity object is kept; any other response leaves the previous record in place.
        if(null != userCache && userCache.getInteger("errCode") ==0 ){
            this.userCache = userCache.getJSONObject("entity");
        }

    }
    public String getSessionKey(){
        // A null or empty login object counts as logged out; otherwise the SKey value is returned,
        // which is itself null when the key is absent, so isLogin also reports false in that case.
        return(null == loginCache || loginCache.isEmpty())?null:loginCache.getString("SKey");
    }
    public boolean isLogin(){
        return null != getSessionKey();
    }
    public void loginout() {
        loginCache = null;
        userCache = null;
    }
    public Integer getUserId(){
        if(loginCache == null){
            return null;
        }
        System.out.println(loginCache.toString());
        return loginCache.getInteger("uid");
    }
    public String getUserPhone(){
        return(null == userCache) ? null:userCache.getString("phone");
    }
    public String getUserName(){
        return(null == userCache) ? null:userCache.getString("userName");
    }

}
