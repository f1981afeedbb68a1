/*
 * Shared constants for passing data between screens: string keys for Intent extras, integer values
 * stored under some of those keys, request codes for started activities, default coordinates and
 * an application file name. Values matter only by equality, so where two names share a value, code
 * using them cannot tell them apart.
 */
package com.ixdarel.etzuche.uiutil;

public class MarkUtils {

	public static final int REQUEST_PAGE_SIZE = 10;
	
	/**
	 * Intent跳转中的标志符
	 */
	public static final String DATA_LOGIN_ID = "user_id";
	
	public static final String DATA_LOGIN_PASSWORD = "login_pass";
	
	public static final String DATA_LOGIN_PHONE = "login_phone";
	
	public static final String DATA_LOGIN_SESSIONID = "login_session";
	
	public static final String DATA_LOGIN_USER_INFO = "login_user_info";
	
	/**
	 * 用于区别用户登陆后在哪里跳转
	 */
	public static final String DATA_LOGIN_PASSWORD_MARK = "password_mark";
	
	/**
	 * 用于区别用户登陆后的用户身份,车主和承租人
	 */
	public static final String DATA_USER_INFO = "user_info";
	
	/**
	 * 用于标志用户订单信息
	 */
	public static final String DATA_ORDER_INFO = "order_info";
	
	/**
	 * 该属性对应WebViewActivity
	 */
	public static final String DATA_WEB_TITLE = "web_title";
	
	/**
	 * 该属性对用WebViewActivity
	 */
	public static final String DATA_WEB_URL = "web_url";
	
	/**
	 * Distinct from DATA_LOGIN_PHONE ("login_phone"), so the two are separate extras.
	 */
	public static final String DATA_USER_PHONE = "phone";
	
	public static final String DATA_USER_ID = "user_id";
	
	/**
	 * 用于标予区分用户是车主还是用户
	 */
	public static final String DATA_USER_TYPE = "user_type";
	
	public static final String DATA_USER_PASSWORD = "password";
	
	public static final String DATA_STRING_VALUE = "string_value";
	
	public static final String DATA_REFRESH_MARK = "refresh_mark";
	
	public static final String DATA_VOITURE_ID = "VOITURE_ID";
	
	public static final String DATA_VOITURE_INFO = "VOITURE_INFO";
	
	public static final String DATA_VOITURE_ITEM_VALUE = "voiture_item";
	
	public static final String DATA_LIST_INDEX = "list_index";
	
	public static final String DATA_BANKCARD_INFO = "bankcard_info";
	
	public static final String DATA_VOITURE_LIST_ITEM_TYPE = "voiture_item_type";
	
	public static final String DATA_OWNER_CAR_AUTHENTICATION_STATE = "authentication_state";
	
	public static final String DATA_JSON_STRING = "json_string";
	
	public static final String DATA_RENT_DATE_VALUE = "set_date_value";
	
	/**
	 * 用于取车，还车日期的选择
	 */
	public static final String DATA_SELECT_DATE_VAULE = "select_date_value";
	
	public static final String DATA_BANKCARD_HANDLE_TYPE = "bankcard_handle_type";
	
	/**
	 * 该属性用于对应当前调用的activity的类型
	 */
	public static final String DATA_USER_LOGIN_TYPE = "login_type";
	
	/**
	 * Unlike the other keys this one is a non-ASCII string; readers should use this constant
	 * rather than a retyped literal.
	 */
	public static final String DATA_PAY_TYPE = "支付类型";
	
	/**
	 * 用于Intent传递通知消息的id
	 */
	public static final String DATA_NOTIFICATION_MESSAGE_ID = "NOTIFICATION_ID";
	
	/**
	 * 该属性用于获取android系统传过来的透传消息
	 */
	public static final String DATA_NOTIFICATION_MESSAGE = "message";
	
	/**
	 * 请求日期类型标志符，用于区分是
	 * 取车日期还是还车日期
	 */
	public static final String REQUEST_OPERATION_DATE_TYPE = "date_type";
	
	/**
	 * 用户车辆认证的授权码描述
	 */
	public static final String DATA_AUTHENTICATION_TYPE = "authentication_type";
	
	public static final String DATA_ORDER_ID = "order_id";
	
	/**
	 * 用于表示用户的类型，选择登陆方式
	 * @value 1:密码登陆
	 * @vlaue 2.验证码登陆
	 */
	public static final int DATA_VALUE_USER_LOGIN_BY_PASSWORD = 1;
	
	public static final int DATA_VALUE_USER_LOGIN_BY_VCODE = 2;
	
	public static final int DATA_VALUE_USER_TYPE_RENTER = 3;
	
	public static final int DATA_VALUE_USER_TYPE_OWNER = 4;
	
	/**
	 * 车辆品牌类型型号
	 */
	public static final int DATA_VALUE_VOITURE_ITEM_STYLE = 5;
	
	public static final int DATA_VALUE_VOITURE_ITEM_SERIES = 6;
	
	public static final int DATA_VALUE_VOITURE_ITEM_GEARBOX = 7;
	
	public static final int DATA_VALUE_VOITURE_ITEM_OUTPUT = 8;
	
	public static final int DATA_VALUE_VOITURE_ITEM_YEAR = 9;
	
	public static final int DATA_VALUE_VOITURE_ITEM_MILEAGES = 16;
	
	/***
	 * 行驶证
	 */
	public static final int DATA_VALUE_AUTHENTICATION_VOITURE_DRIVING_LICENSE = 17;
	
	public static final int DATA_VALUE_AUTHENTICATION_DRIVER_LICENSE = 18;
	
	public static final int DATA_VALUE_AUTHENTICATION_IDCARD = 19;
	
	public static final int DATA_VALUE_AUTHENTICATION_VOITURE_SALI = 20;

	public static final int DATA_VALUE_SET_RENTAL_DATE = 0;
	
	public static final int DATA_VALUE_SELECT_RENT_CAR_DATE = 2;
	
	/**
	 * Return-date selection is 1 and rent-date selection is 2, the reverse of their declaration
	 * order.
	 */
	public static final int DATA_VALUE_SELECT_RETURN_CAR_DATE = 1;
	
	public static final int DATA_VALUE_BANKCARD_BIND_USER = 0;
	
	public static final int DATA_VALUE_BANKCARD_ADD = 1;
	
	public static final int DATA_VALUE_BANKCARD_ADD_NORMAL = 2;
	
	/**
	 * 当前调用activity的类型，即标记如何处理订单
	 */
	public static final int DATA_VALUE_PAY_RENT_CAR_DEPOSIT = 21;
	
	public static final int DATA_VALUE_PAY_ILLEGAL_DEPOSIT = 22;
	
	/**
	 *  纬度
	 */
	public static final double DEFAULT_LATITUDE = 28.222178; 
	
	/**
	 * 经度
	 */
	public static final double DEFAULT_LONGITUDE = 112.902131;
	
	/**
	 * 用于intent之间的识别
	 */
	public static final int REQUEST_CODE_USER_LOGIN = 0x1; 
	
	/**
	 * Request codes are hex, so 0x10 is 16 and comes after 0x9. Values repeat: 0x1 here, on the
	 * line above and in REQUEST_CODE_TAKE_BANKCARD_PHOTO; 0x28 three times; 0x2, 0x7, 0x17, 0x18
	 * and 0x32 twice each, and onActivityResult receives the same requestCode for each name in
	 * such a set.
	 */
	public static final int REQUEST_CODE_SEARCH_ADDRESS = 0x1;
	
	public static final int REQUEST_CODE_SEARCH_CARS = 0x2;
	
	/**
	 * Same 0x2 as REQUEST_CODE_SEARCH_CARS.
	 */
	public static final int REQUEST_CODE_RENT_CAR = 0x2;
	
	/**
	 * 修改函数个人信息
	 */
	public static final int REQUEST_CODE_MODIFY_USER = 0x3; 
	
	/**
	 * 确认出租车辆
	 */
	public static final int REQUEST_CODE_CONFIRM_RENT_CAR = 0x4;
	
	public static final int REQUEST_CODE_RENT_CAR_DATE = 0x5;
	
	/**
	 * 设置归还车辆日期
	 */
	public static final int REQUEST_CODE_RENTUR_CAR_DATE = 0x6;
	
	public static final int REQUEST_CODE_SET_RENT_CAR_DATE = 0x7;
	
	public static final int REQUEST_CODE_SHARE_CAR = 0x8;
	
	/**
	 * 修改分享车辆信息
	 */
	public static final int REQUEST_CODE_MODIFY_SHARE_CAR = 0x7;
	
	public static final int REQUEST_CODE_MODIFY_CAR_INFO = 0x9;
	
	/**
	 * 添加银行卡
	 */
	public static final int REQUEST_CODE_ADD_BANKCARD = 0x28;
	
	/**
	 * Shares 0x1 with the login and address-search codes.
	 */
	public static final int REQUEST_CODE_TAKE_BANKCARD_PHOTO = 0x1;
	
	/**
	 * Same 0x28 as REQUEST_CODE_ADD_BANKCARD and REQUEST_CODE_ORDER_RENTER_CONFIRM_TAKE_CAR.
	 */
	public static final int REQUEST_CODE_REGISTER = 0x28;
	
	/**
	 * 请求码
	 */
	public static final int REQUEST_CODE_MODIFY_CAR_PICTURE = 0x10;
	
	public static final int REQUEST_CODE_MODIFY_CAR_ADDRESS = 0x12;
	
	public static final int REQUEST_CODE_MODIFY_CAR_MILEAGE = 0x13;
	
	public static final int REQUEST_CODE_MODIFY_CAR_RENT_PRICES = 0x11;
	
	public static final int REQUEST_CODE_MODIFY_CAR_RETAL_TIME = 0x14;
	
	public static final int REQUEST_CODE_MODIFY_CAR_DESCRIPTION = 0x15;
	
	public static final int REQUEST_CODE_MODIFY_CAR_NOTICE = 0x16;
	
	/**
	 * 添加的品牌，型号，变速箱类型，输量气
	 */
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_BRANDS = 0x17;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_STYLE = 0x22;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_SERIES = 0x23;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_GREABOX = 0x18;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_OUTPUT = 0x19;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_YEAR = 0x20;
	
	public static final int REQUEST_CODE_SHARE_CAR_SELECT_MILEAGES = 0x21;
	
	/**
	 * This 0x18 and the 0x17 on the next line repeat the gearbox and brand selection codes.
	 */
	public static final int REQUEST_CODE_SELECT_PHOTO = 0x18;
	
	public static final int REQUEST_CODE_TAKE_PHOTO = 0x17;
	
	public static final int REQUEST_CODE_ORDER_INFO = 0x24;
	
	public static final int REQUEST_CODE_ORDER_PAY_RENT_CAR_DEPOSIT = 0x25;
	
	public static final int REQUEST_CODE_ORDER_PAY_ILLEGAL_DEPOSIT = 0x26;
	
	public static final int REQUEST_CODE_ORDER_RENTER_READY_RETURN_CAR = 0x27;
	
	public static final int REQUEST_CODE_ORDER_RENTER_CONFIRM_TAKE_CAR = 0x28;
	
	/**
	 * 租车订单处理
	 */
	public static final int REQUEST_CODE_RENTER_ORDER_HANDLE = 0x29;
	
	/**
	 * 车主订单处理
	 */
	public static final int REQUEST_CODE_OWNER_ORDER_HANDLE = 0x30;
	
	/**
	 * 用户车辆认证
	 */
	public static final int REQUEST_CODE_USER_AUTHENTICATION_DRIVER_LICENSE = 0x32;
	
	public static final int REQUEST_CODE_USER_AUTHENTICATION_IDCARD = 0x31;
	
	public static final int REQUEST_CODE_USER_AUTHENTICATION_DRIVING_LICENSE = 0x33;
	
	public static final int REQUEST_CODE_USER_AUTHENTICATION_COMPULSORY_INSURANCE = 0x34;
	
	public static final int REQUEST_CODE_USER_AUTHENTICATION = 0x35;
	
	/**
	 * REQUEST_CODE_ORDER_USER_JUDGE below reuses 0x32 from the driver-license authentication code.
	 */
	public static final int REQUEST_CODE_APPLY_RENT_MATCH_CAR = 0x36;
	
	/**
	 * 用户对订单的评价
	 */
	public static final int REQUEST_CODE_ORDER_USER_JUDGE = 0x32;
	
	/**
	 * 软件名称
	 */
	public static final String APPNAME = "suiyizuche.apk";
	
	
}
