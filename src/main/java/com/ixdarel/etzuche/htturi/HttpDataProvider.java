/*
 * Sends the app's API calls as Volley POST requests and routes every reply through one shared
 * response path, and also loads images with Glide. Each public API method wraps its endpoint and
 * arguments in an HttpRequestMethodData and passes it to startHttpRequest, or to uploadFile for
 * multipart image uploads. Replies go to onDataResponse, which reads errCode, handles an expired
 * session (211) by logging out and redirecting to login, chains a successful login into a
 * user-info fetch, and saves user info before calling the caller's handler. Transport errors go
 * through showErrorInfo and reach the handler as failed(100, message). The queue starts in the
 * constructor and stays live until destroyHttpDataProvider cancels everything and stops it.
 */
package com.ixdarel.etzuche.htturi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ixdarel.app.ETApplication;
import com.ixdarel.etzuche.uiutil.ActivitySkipUtil;
import com.ixdarel.etzuche.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HttpDataProvider {

	/**
	 * The one queue this instance owns; it is built with no cache and started in the constructor,
	 * and every request from this class is added to it.
	 */
	private RequestQueue request_queue = null;
	/**
	 * Used for toasts, the connectivity service, Glide and the login redirect; the redirect casts
	 * it to Activity, so that path needs an Activity here.
	 */
	private Context context;
	private long logoutTime = -1;
	
	/**
	 * The queue is created and started here, so requests can be sent as soon as the object exists,
	 * and its dispatcher threads keep running until destroyHttpDataProvider is called.
	 */
	public HttpDataProvider(Context context) {
		this.context = context;
		request_queue = this.newRequestQueue(context);
	}

	/**
	 * The user agent is built first because only the HttpClientStack branch uses it; for package
	 * "com.x" with versionCode 12 it becomes "com.x/12".
	 */
	private RequestQueue newRequestQueue(Context context) {
		String userAgent = "volley/0";
		// If the package lookup throws NameNotFoundException, the empty catch keeps the default
		// "volley/0".
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		HttpStack stack;
		// On SDK 9 and above the HttpURLConnection-based HurlStack is used; older versions fall
		// back to the Apache client stack, which is the only place the user agent is applied.
		if (Build.VERSION.SDK_INT >= 9) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
		}
		Network network = new BasicNetwork(stack);
		// NoCache means nothing is ever stored or served from disk, so every call reaches the
		// server again.
		RequestQueue queue = new RequestQueue(new NoCache(), network);
		// start() must run before requests are added, or queued requests would never be
		// dispatched.
		queue.start();
		return queue;
	}
	
	/**
	 * Call this when the owner is finished with the provider; afterwards the stopped queue no
	 * longer processes requests.
	 */
	public void destroyHttpDataProvider(){
		// A filter that returns true for every request cancels all pending and in-flight requests,
		// so their listeners are not delivered.
		request_queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
		// Stopping after cancelling stops the cache and network dispatcher threads started in
		// newRequestQueue.
		request_queue.stop();
	}
	
	/**
	 * Only warns the user and returns nothing, so the caller's request is still sent even when no
	 * network is found.
	 */
	private void checkNetworkState(){
		ConnectivityManager connectivity =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivity != null){
	        NetworkInfo info = connectivity.getActiveNetworkInfo();
	        // The network counts as usable only when an active network exists, reports connected,
	        // and its state is CONNECTED; any other case falls through to the toast.
	        if(info != null && info.isConnected() == true &&  info.getState() == NetworkInfo.State.CONNECTED){
	            return;
	        }
        }
        // The toast says the network is currently unavailable.
        if(context!=null)
			Toast.makeText(context, "当前网络不可用", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Every request built here is a POST whose body is the parameters collected in
	 * HttpRequestMethodData, and both listeners capture request_data so the response path knows
	 * which endpoint answered.
	 */
	private void startHttpRequest(final HttpRequestMethodData request_data){
		checkNetworkState();
		Response.Listener<JSONObject> dataListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject data) {
				// Volley delivers this on the main thread by default, which is why onDataResponse
				// can show toasts and start an activity directly.
				onDataResponse(request_data, data);
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("异常名称:"+error.getClass().getName());
				// Transport failures skip onDataResponse entirely; only the handler from
				// request_data is used.
				onErrResponse(request_data.getHandler(), error);
			}
		};
		System.out.println(request_data.getRequestUrl());
		CookieRequest cookieRequest = new CookieRequest(Request.Method.POST, request_data.getUri(), dataListener, errListener);
			// Parameters are copied onto the request before it is queued, since the queue may send
			// it at once.
			cookieRequest.setParams(request_data.getParams());
			cookieRequest.setShouldCache(false);
			// The session cookie is attached only while logged in; the key comes from the login
			// branch of onDataResponse, so calls made before login go out without a cookie.
			if (ETApplication.isLogin()) {
				// For a session key "abc" this sends the header value "JSESSIONID=abc".
				String cookie = "JSESSIONID=" + ETApplication.getSessionKey();
				cookieRequest.setCookie(cookie);
			}
		// add() returns the same request, so this logs its cache flag, which is false because of
		// setShouldCache above.
		System.out.println("请求是否缓存:"+request_queue.add(cookieRequest).shouldCache());
	}
	
	/**
	 * Chooses a toast by the error's exact class name and returns the error's own message, which
	 * may be null, as the failure text.
	 */
	private String showErrorInfo(VolleyError error) {
		String error_info = error.getClass().getName();
		String errorInfo = error.getMessage();
		if (context != null) {
			// The comparison is on exact names, so subclasses match only their own branch; for
			// example, a NoConnectionError shows only the "no network connection" toast, and other
			// types such as server errors show no toast at all.
			if (error_info.equals(NoConnectionError.class.getName())) {
				Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
			} else if (error_info.equals(NetworkError.class.getName())) {
				Toast.makeText(context, "当前网络访问异常", Toast.LENGTH_SHORT).show();
			} else if (error_info.equals(TimeoutError.class.getName())) {
				Toast.makeText(context, "当前网络不好，连接服务器超时", Toast.LENGTH_SHORT).show();
			}
		}
		return errorInfo;
	}
	

	/**
	 * Central success path for both plain and multipart requests: it decides failure or success
	 * from errCode, applies session side effects for login, user-query and user-modify endpoints,
	 * then calls the handler exactly once.
	 */
	private void onDataResponse(HttpRequestMethodData request_data, JSONObject data){
		Long request_created_time = request_data.getCreateTime();
		Long request_finished_time = System.currentTimeMillis();
		// Logs the round-trip time from when HttpRequestMethodData was created to now, in
		// milliseconds.
		System.out.println("请求时间:" + (request_finished_time - request_created_time));
		HttpResponseHandler handler = request_data.getHandler();
		// A null body is reported as a data error, and the handler receives failed with code 100.
		if (data == null) {
			String showMsg = "数据异常";
			Toast.makeText(context, showMsg, Toast.LENGTH_LONG).show();
			handler.failed(100, showMsg);
		} else {
			// A missing errCode and an errCode of 0 both count as success; any other value is a
			// failure.
			Integer errCode = data.getInteger("errCode");
			if(errCode!=null && errCode!=0){//请求失败
				// Code 211 marks a login problem, so the local login state is cleared before the
				// message is shown.
				if(errCode == 211){//登录异常
					ETApplication.loginout();
					
					//距上次登出超过10秒才跳转登录页
					long logoutTimes = ETApplication.getLogoutTime();
					long currentTimes = System.currentTimeMillis();
					// Throttles the redirect when several requests fail with 211 together: with no
					// stored time (-1) it redirects; with a logout stored at 1000 and now 8000 the
					// gap is 7000 and it skips; at 12000 the gap is 11000 and it redirects again.
					if(logoutTimes<0||(currentTimes-logoutTimes)>10000){
						ActivitySkipUtil.requestLoginActivity((Activity)context, null);
						// The new time is stored only when a redirect happens, so the 10-second
						// window is counted from the last redirect.
						ETApplication.setLogoutTime(currentTimes);
					}
				}
				// Builds the shown text from the server message and the code, for example
				// "busy(5)"; if errMsg is absent, getString yields null and the text becomes
				// "null(5)".
				String showMsg = data.getString("errMsg")+"("+errCode+")";
				Toast.makeText(context, showMsg, Toast.LENGTH_LONG).show();
				data.getString("append");
				// Every server-side failure is reported with code 100 rather than errCode; the
				// code appears only inside the message text.
				handler.failed(100, showMsg);
			}else{
				// A successful login stores the session key, user id and password flag, then
				// fetches the user's details instead of completing immediately.
				if (request_data.isMatch(HttpUri.URI_LOGIN)) {//登录请求返回
					String uid = null;
					if (data != null && !data.isEmpty()) {
						// The SKey saved here becomes the JSESSIONID cookie on every later
						// request.
						ETApplication.setSessionKey(data.getString("SKey"));
						uid = data.getString("uid");
						ETApplication.setUserId(uid);
						Boolean password_mark = data.getBoolean("passwd_status");
						SharedPreferencesUtils.setBooleanByKey(context, "password_mark", password_mark);
					}
					// An empty object, or one without uid, leaves uid null and turns a successful
					// login into a failure.
					if (uid == null) {
						String showMsg = "登录异常(uid)";
						Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
						handler.failed(100, showMsg);
					} else {
						// Registers the uid, as a string, as the push alias so this device is tied
						// to the logged-in user.
						JPushInterface.setAliasAndTags(context.getApplicationContext(), ""+ uid, null,null);
						// Passes the caller's handler along, so a login caller gets complete or
						// failed from the user-info reply, not from the login reply itself.
						getUserInfoByUid(uid, handler);
					}
				} else if(request_data.isMatch(HttpUri.URI_QUERY_USER)){//获取用户信息
					// Stores the "entity" object from the reply as the locally saved user; the
					// handler still receives the whole reply.
					if (data != null && !data.isEmpty() && (errCode == null || errCode == 0)) {
						ETApplication.saveUserInfo(data.getJSONObject("entity"));
					}
					handler.complete(data);
				}else if(request_data.isMatch(HttpUri.URI_MODIFY_USER)){//更新用户信息
					// Same as the query branch, so the locally saved user matches the server after
					// an edit.
					if (data != null && !data.isEmpty() && (errCode == null || errCode == 0)) {
						ETApplication.saveUserInfo(data.getJSONObject("entity"));
					}
					handler.complete(data);
				}else{
					// All other endpoints get the raw reply with no extra processing.
					handler.complete(data);
				}
			}
		}
	}
	
	/**
	 * Shows the transport error toast, then hands the error message to the handler with the same
	 * code 100 used for server failures.
	 */
	private void onErrResponse(HttpResponseHandler handler, VolleyError error) {
		String code = showErrorInfo(error);
		handler.failed(100, code);
	}
	
	/**
	 * 上传文件方法
	 * @param request_data
	 */
	private void uploadFile(final HttpRequestMethodData request_data) {
		// Without a handler there is no way to report the result, so only a toast is shown and no
		// request is queued.
		final HttpResponseHandler handler = request_data.getHandler();
		if (handler == null) {
			String showMsg = "参数异常(image)";
			Toast.makeText(context, showMsg, Toast.LENGTH_SHORT).show();
		} else {
			Response.ErrorListener errListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onErrResponse(handler, error);
				}
			};
			// The multipart reply arrives as a String and is parsed with fastjson, so uploads pass
			// through the same errCode, login and session checks as plain requests.
			MutipartRequest mutiRequest = new MutipartRequest(Request.Method.POST,request_data.getUri(), new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							onDataResponse(request_data,JSON.parseObject(response));
						}
					}, errListener, (MutipartRequestParams) request_data.getExtras());
			// Uploads get the same session cookie rule as startHttpRequest.
			if (ETApplication.isLogin()) {
				String cookie = "JSESSIONID=" + ETApplication.getSessionKey();
				mutiRequest.setCookie(cookie);
			}
			request_queue.add(mutiRequest);
		}
	}

	
	/**
	 * Loads a URL into the view with a center crop, keeping both source and resized images in the
	 * disk cache, and shows def_res while loading; a null or empty URL loads def_res directly.
	 */
	@SuppressLint("NewApi")
	public void loadImages(int def_res,String image_url, ImageView image_view){
		// Nothing happens when the context or the view is null, so the view keeps whatever it
		// showed before.
		if(context != null && image_view != null){
            if(image_url != null && !image_url.isEmpty()){
            	Glide.with(context).load(image_url).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(def_res).into(image_view);
            }else{
            	Glide.with(context).load(def_res).into(image_view);
            }
		}
	}
	
	/**
	 * Same as loadImages, except that asBitmap decodes the URL as a still bitmap, and the fallback
	 * resource is center-cropped too.
	 */
	@SuppressLint("NewApi")
	public void loadBitmap(int def_res,String image_url, ImageView image_view){
		if(context != null && image_view != null){
            if(image_url != null && !image_url.isEmpty()){
            	Glide.with(context).load(image_url).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(def_res).into(image_view);
            }else{
            	Glide.with(context).load(def_res).centerCrop().into(image_view);
            }
		}
	}
	
	/**
	 * Re-encodes the bitmap as JPEG at quality 100 and loads the bytes through Glide so the same
	 * center crop applies as with URL images; a null bitmap leaves the view unchanged.
	 */
	public void loadBitmap(Bitmap bitmap, ImageView image_view) {
		if (context != null && bitmap != null && image_view != null) {
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outs);
			byte[] bytes = outs.toByteArray();
			Glide.with(context).load(bytes).asBitmap().centerCrop().into(image_view);
		}
	}
	/**
	 * 获取验证码
	 * @param phone 手机号
	 * @param datahandler 回调方法
	 */
	public void getVerifyCode(String phone, HttpResponseHandler datahandler){
		// The phone number is sent as its own field rather than inside a JSON "param" string.
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_VERIFY_CODE);
		httpData.addParam("phone", phone);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 请求登录
	 * @param paramObj
	 * @param datahandler
	 */
	public void login(JSONObject paramObj,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_LOGIN);
		// Most endpoints take the caller's JSONObject serialized into one "param" field; this
		// reply enters the login branch of onDataResponse.
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据用户id获取用户信息
	 * @param uid
	 * @param datahandler
	 */
	public void getUserInfoByUid(String uid,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_QUERY_USER);
		// The reply enters the user-query branch, which saves the "entity" object before
		// completing.
		httpData.addParam("id", uid);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 搜索车子
	 * @param paramObj
	 * @param datahandler
	 */
	public void searchCars(JSONObject paramObj,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_FIND_VOITURE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据车辆id，获取车辆详细信息。
	 * @param cid 车辆id
	 * @param datahandler
	 */
	public void getVoitureInfoByVid(Integer cid,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_QUERY_VOITURE_INFO);
		// The id goes as a plain "cid" field, not as JSON.
		httpData.addParam("cid", cid);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 查询车辆信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getVoitureByVid(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_QUERY_VOITURE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据车辆id，获取评价信息
	 * @param cid 车辆id
	 * @param datahandler
	 */
	public void getJudgesByVid(Integer cid,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_FIND_JUDGE_BY_CID);
		httpData.addParam("cid", cid);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 检查车子是否在订单当中
	 * @param paramObj
	 * @param datahandler
	 */
	public void checkVoitureInOder(JSONObject paramObj,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_CHECK_VOITURE_IN_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 个人提交订单
	 * @param paramObj
	 * @param datahandler
	 */
	public void createOrder(JSONObject paramObj,HttpResponseHandler datahandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(datahandler,HttpUri.URI_CREATE_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取车主车辆
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOwnerVoitures(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_OWNER_VOITURE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取所有车辆的品牌信息
	 * @param dataHandler 回调
	 */
	public void getVoitureBrands(HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler, HttpUri.URI_QUERY_VOITURE_BRAND);
		// The brand list is requested with id 0, whereas the model and series calls below pass a
		// caller-chosen id under the same key.
		httpData.addParam("id", 0);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据编号，获取车系信息
	 * @param id 编号
	 * @param dataHandler 回调
	 */
	public void getVoitureStyleById(Integer id,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler, HttpUri.URI_QUERY_VOITURE_MODEL);
		httpData.addParam("id", id);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据编号，获取车型信息
	 * @param id 编号
	 * @param dataHandler 回调
	 */
	public void getVoitureSeriesById(Integer id,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler, HttpUri.URI_QUERY_VOITURE_SERIES);
		httpData.addParam("id", id);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 更新车辆信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void modifyVoiture(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler, HttpUri.URI_MODIFY_VOITURE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 添加车辆信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void addVoiture(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler, HttpUri.URI_ADD_VOITURE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 上传图片到服务器
	 * @param path
	 */
	public void uploadImage(String path, HttpResponseHandler dataHandler) {
		// Sends the file at path under the form field "file" through the multipart path rather
		// than startHttpRequest.
		MutipartRequestParams params = new MutipartRequestParams();
		params.put("file", new File(path));
		HttpRequestMethodData method = new HttpRequestMethodData(dataHandler, HttpUri.URI_UPLOAD_IMAGE);
		method.setExtras(params);
		this.uploadFile(method);
	}
	
	/**
	 * 上传图片到服务器
	 * @param bitmap
	 */
	public void uploadImage(Bitmap bitmap,HttpResponseHandler dataHandler) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the bitmap as JPEG at quality 100 and names the part with the current
			// time in milliseconds, for example "1700000000000.jpg".
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			InputStream sbs = new ByteArrayInputStream(baos.toByteArray());
			MutipartRequestParams params = new MutipartRequestParams();
			params.put("file", sbs,System.currentTimeMillis() + ".jpg");
			HttpRequestMethodData method = new HttpRequestMethodData(dataHandler,
					HttpUri.URI_UPLOAD_IMAGE);
			// The same upload endpoint as the path overload; only how the file part is supplied
			// differs.
			method.setExtras(params);
			this.uploadFile(method);
			// The streams are flushed and closed right after the request is queued.
			baos.flush();
			baos.close();
			sbs.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (context != null)
				Toast.makeText(context, "上传图片失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 支付订单押金
	 * @param paramObj
	 * @param dataHandler
	 */
	public void payOrderRentCarDeposit(JSONObject paramObj, HttpResponseHandler dataHandler) {
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_DEPOSIT_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);

	}
	
	/**
	 * 支付订单违章押金
	 * @param paramObj
	 * @param dataHandler
	 */
	public void payOrderRentCarIllegalDeposit(JSONObject paramObj, HttpResponseHandler dataHandler) {
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ENSURE_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 修改用户信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void modifyUserInfo(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_MODIFY_USER);
		// The reply goes through the user-modify branch of onDataResponse, so the saved user info
		// is refreshed on success.
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 个人查看订单支付信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOrderPayInfo(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_GET_PAY_INFO);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取地图上的车辆信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getVoituresOnMap(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_VOITURE_MAP);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取短信验证码
	 * @param phone
	 * @param dataHandler
	 */
	public void getIdentifyingCode(String phone, HttpResponseHandler dataHandler){
		// Sends the same endpoint and "phone" field as getVerifyCode.
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_VERIFY_CODE);
		httpData.addParam("phone", phone);
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 用户注册
	 * @param paramObj
	 * @param dataHandler
	 */
	public void register(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_REGISTER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取用户的出行订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getRenterTravelOrders(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_QUERY_RENTAL_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取用户的出租订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOwnerRentVoitureOrders(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_QUERY_OWNER_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 租客确认取车完成
	 * @param paramObj
	 * @param dataHandler
	 */
	public void renterPickFinish(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_PICK_FINISH);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 租客确认准备还车
	 * @param paramObj
	 * @param dataHandler
	 */
	public void renterReturnReady(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_BACK_READY);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 车主确认准备发车
	 * @param paramObj
	 * @param dataHandler
	 */
	public void ownderPickReady(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_PICK_READY);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 车主确认还车完成
	 * @param paramObj
	 * @param dataHandler
	 */
	public void ownerReturnFinish(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_BACK_FINISH);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 计算油费
	 * @param paramObj
	 * @param dataHandler
	 */
	public void coastOil(JSONObject paramObj,HttpResponseHandler dataHandler) {
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_COAST_OIL);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 车主同意预订订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void ownerAcceptOrder(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ACCEPT_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 车主拒绝订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void ownerRefuseOrder(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_REFUSE_ORDER);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 按类型获取用户的出行订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getRenterTravelOrdersType(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_RENTER_TYPE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 按类型获取用户的出租订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOwnerRentVoitureOrdersType(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_OWNER_TYPE);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取绑定银行卡信息
	 * @param dataHandler
	 */
	public void getUserBindBankCard(HttpResponseHandler dataHandler){
		// No parameters are added; when logged in, the request carries only the session cookie
		// from startHttpRequest.
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_USER_BANKCARD);
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 用户增加绑定银行卡
	 * @param paramObj
	 * @param dataHandler
	 */
	public void addUserBankCard(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ADD_USER_BANKCARD);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 用户修改绑定银行卡
	 * @param paramObj
	 * @param dataHandler
	 */
	public void modifyUserBankCard(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_MODIFY_USER_BANKCARD);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 检查App更新
	 * @param dataHandler
	 */
	public void checkAppUpdate(HttpResponseHandler dataHandler){
		// Sent with no parameters and no login requirement; the cookie is added only if a session
		// exists.
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_CHECK_UPDATE);
		this.startHttpRequest(httpData);	
	}
	
	/**
	 * 根据订单id获取订单信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOrderByOrderId(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_ORDER_BY_OID);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取车主信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOwnerInfo(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_OWNER_INFO);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取租车用户信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getRenterInfo(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_RENTAL_INFO);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 提交反馈意见
	 * @param paramObj
	 * @param dataHandler
	 */
	public void userAdvice(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_USER_ADVICE);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 设置登录密码
	 * @param paramObj
	 * @param dataHandler
	 */
	public void setUserPassword(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_MODIFY_PASSWORD);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取系统计算的订单费用
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOrderCoast(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_CALCFEE);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 用户获取钱包余额信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getUserMoneys(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_USER_WALLET);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取财务收入
	 * @param dataHandler
	 */
	public void getUserFinanceIncome(HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_USER_TRADE_INCOME_INFO);
		// Like the bank card query, this sends no body fields and relies on the session cookie
		// when one exists.
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 用户申请提现
	 * @param paramObj
	 * @param dataHandler
	 */
	public void userApplyWidthDraw(JSONObject paramObj,HttpResponseHandler dataHandler) {
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_USER_APPLY_WIDTHDRAW);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取提现记录
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getWidthDrawRecords(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_WIDTHDRAW_RECORD);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取用户 匹配适合的车辆
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getMatchCars(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_FIND_MATCHCAR);
		httpData.addParam("param", paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 更新推荐订单
	 * @param paramObj
	 * @param dataHandler
	 */
	public void updateRecommendOrder(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ORDER_UPDATE_RECOMMEND_ORDER);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);		
	}
	
	/**
	 * 添加喜欢车辆
	 * @param paramObj
	 * @param dataHandler
	 */
	public void addUserFavoriteCar(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ADD_FAVORITE_CAR);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);		
	}
	
	/**
	 * 取消此车辆的喜欢记录
	 * @param paramObj
	 * @param dataHandler
	 */
	public void cancelUserFavoriteCar(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_CANCLE_FAVORITE_CAR);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);		
	}
	
	/**
	 * 获取车辆喜欢状态
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getFavoriteCarStateByUid(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_VOITURE_FAVORITE_STATE_BY_UID);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);		
	}
	
	/**
	 * 获取用户喜欢车辆
	 * @param dataHandler
	 */
	public void getUserFavoriteCars(HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_GET_USER_FAVORITE_CAR);
		// Sends no parameters; the cookie, when logged in, is all that accompanies the request.
		this.startHttpRequest(httpData);		
	}
	
	/**
	 * 添加租客评价信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void addRenterJudge(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ADD_RENTAL_JUDGE_ORDER);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 添加车主评价信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void addOwnerJudge(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_ADD_OWNER_JUDGE_ORDER);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据车辆id获取评价信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getVoitureJudges(JSONObject paramObj,HttpResponseHandler dataHandler){
		// Uses the same endpoint as getJudgesByVid, but the id is wrapped in the JSON "param"
		// field instead of a plain "cid" field.
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_JUDGE_BY_CID);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 根据订单id获取评价信息
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOrderJudges(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_JUDGE_BY_OID);
		// The order-id version of the judge lookups, using the same JSON "param" convention.
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取租车人评价信息列表
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getRenterJudges(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_JUDGE_BY_RENTER);
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
	
	/**
	 * 获取车主评价信息列表
	 * @param paramObj
	 * @param dataHandler
	 */
	public void getOwnerJudges(JSONObject paramObj,HttpResponseHandler dataHandler){
		HttpRequestMethodData httpData = new HttpRequestMethodData(dataHandler,HttpUri.URI_FIND_JUDGE_BY_OWNER);
		// Like every wrapper here, it queues the request and returns at once; the result arrives
		// only through dataHandler.
		httpData.addParam("param",paramObj.toJSONString());
		this.startHttpRequest(httpData);
	}
}
