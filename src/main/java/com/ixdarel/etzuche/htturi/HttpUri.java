/*
 * Holds every endpoint URL the app calls as a string constant. Most are built by appending a path
 * to getHostUrl(), which returns the main server root with "/carrental" added. The brand, series,
 * model and parameter lookups instead append to a separate brand-server prefix that already ends
 * in a slash, so their paths add none. Two judge endpoints use an "/OrderManager?action=" query
 * form rather than a plain path. All constants are static finals set once in declaration order
 * when the class is loaded.
 */
package com.ixdarel.etzuche.htturi;

/** app同服务器交互url集合 */
public class HttpUri {

	/* 服务器地址(慎重修改) */
	private static final String DATA_SERVER_ADDR = "https://www.rental-server.example";
	/** 服务根路径 */
	public static final String DATA_SERVER_PREFIX = DATA_SERVER_ADDR + "/carrental";
	/** 请求品牌服务器域名前缀 uri */
	public static final String DATA_BRAND_SERVER_PREFIX = "http://oa.brand-server.example:8384/car/";

	/** 获取当前服务器地址 */
	public static String getHostUrl() {
		// DATA_SERVER_PREFIX is a compile-time constant, so this returns the full root even while
		// the class is still initializing. For example, URI_LOGIN becomes the server address
		// followed by "/carrental/user/login". Each URI below is computed once at class load, so
		// changing what this method returns at run time does not update them. If the method were
		// made to read a non-constant static field declared further down, the URIs built from it
		// would start with "null".
		return DATA_SERVER_PREFIX;
	}

	/* App Http Interface 相关 */
	public static final String URI_CHECK_UPDATE = getHostUrl() + "/update/version";
	/** 注册url */
	public static final String URI_REGISTER = getHostUrl() + "/user/register";
	/** 登录url */
	public static final String URI_LOGIN = getHostUrl() + "/user/login";
	/** 获取验证码 url */
	public static final String URI_VERIFY_CODE = getHostUrl() + "/user/vcode";
	/** 修改用户信息 */
	public static final String URI_MODIFY_USER = getHostUrl() + "/user/modify";
	/** 修改密码 */
	public static final String URI_MODIFY_PASSWORD = getHostUrl() + "/user/passwd/modify";
	/** 上传图片 */
	public static final String URI_UPLOAD_IMAGE = getHostUrl() + "/image/add";

	/**
	 * Built like its neighbours from the host root plus "/user/findincome", but with no
	 * description beside it. From here the constants are grouped by path segment: /user for the
	 * wallet, bank cards and withdrawals; /voiture for vehicles, tracks, rental rules and
	 * favourites; /order for the order lifecycle and fees; and /judge for judgements.
	 * URI_QUERY_VOITURE_INFO and URI_QUERY_VOITURE share a description but point to different
	 * paths, "/voiture/view" and "/voiture/query".
	 */
	public static final String URI_USER_TRADE_INCOME_INFO = getHostUrl() + "/user/findincome";

	/** 查看个人钱包 */
	public static final String URI_USER_WALLET = getHostUrl() + "/user/lookWallet";
	/** 查询所有银行卡 */
	public static final String URI_GET_USER_BANKCARD = getHostUrl() + "/user/bankcards";
	/** 添加银行卡 */
	public static final String URI_ADD_USER_BANKCARD = getHostUrl() + "/user/bankcard/add";
	/** 修改银行卡 */
	public static final String URI_MODIFY_USER_BANKCARD = getHostUrl() + "/user/bankcard/modify";

	/** 申请提现 */
	public static final String URI_USER_APPLY_WIDTHDRAW = getHostUrl() + "/user/addwithdraw";
	/** 提现记录查询 */
	public static final String URI_GET_WIDTHDRAW_RECORD = getHostUrl() + "/user/getwithdraw";
	/** 搜索车辆 */
	public static final String URI_FIND_VOITURE = getHostUrl() + "/voiture/search";
	/** 获取车 */
	public static final String URI_QUERY_VOITURE_INFO = getHostUrl() + "/voiture/view";
	/** 获取车 */
	public static final String URI_QUERY_VOITURE = getHostUrl() + "/voiture/query";
	/** 修改指定车信息 */
	public static final String URI_MODIFY_VOITURE = getHostUrl() + "/voiture/modify";
	/** 添加车 */
	public static final String URI_ADD_VOITURE = getHostUrl() + "/voiture/add";
	/** 删除指定车 */
	public static final String URI_DELETE_VOITURE = getHostUrl() + "/voiture/delete";
	/** 根据用户id获取相应的车 */
	public static final String URI_FIND_OWNER_VOITURE = getHostUrl() + "/voiture/findOwnerVoiture";
	/** 根据车辆id查询车辆轨迹 */
	public static final String URI_GET_VOITURE_PATH = getHostUrl() + "/voiture/getMotionTrail";
	/** 查询车辆实时位置 */
	public static final String URI_GET_VOITURE_LOCATION = getHostUrl() + "/voiture/getLocation";
	/** 设置车辆租车规则 */
	public static final String URI_SET_RENTAL_POLICY = getHostUrl() + "/voiture/setRentalPolicy";
	/** 查询车辆租车规则 */
	public static final String URI_GET_RENTAL_POLICY = getHostUrl() + "/voiture/getRentalPolicy";
	/** 查询车辆覆盖物 */
	public static final String URI_FIND_VOITURE_MAP = getHostUrl() + "/voiture/flags";
	/** 用户添加收藏车 */
	public static final String URI_ADD_FAVORITE_CAR = getHostUrl() + "/voiture/addFavorite";
	/** 取消收藏车 */
	public static final String URI_CANCLE_FAVORITE_CAR = getHostUrl() + "/voiture/cancelFavorite";
	/** 获取用户收藏车 */
	public static final String URI_GET_USER_FAVORITE_CAR = getHostUrl() + "/voiture/getUserFavorite";
	/** 获取车辆收藏状态 */
	public static final String URI_GET_VOITURE_FAVORITE_STATE_BY_UID = getHostUrl() + "/voiture/getVoitureFavorite";
	/** 查询车主信息 */
	public static final String URI_GET_OWNER_INFO = getHostUrl() + "/user/getOwnerIntro";
	/** 查询租客信息 */
	public static final String URI_GET_RENTAL_INFO = getHostUrl() + "/user/getRentalIntro";

	/** 查询所有品牌 */
	public static final String URI_QUERY_VOITURE_BRAND = DATA_BRAND_SERVER_PREFIX + "queryBrand";
	/** 查询指定车系所有车型 */
	public static final String URI_QUERY_VOITURE_MODEL = DATA_BRAND_SERVER_PREFIX + "queryCar";
	/** 查询所有品牌下所有车系 */
	public static final String URI_QUERY_VOITURE_SERIES = DATA_BRAND_SERVER_PREFIX + "queryCarset";
	/** 查询车型参数 */
	public static final String URI_QUERY_VOITURE_PARAM = DATA_BRAND_SERVER_PREFIX + "queryParam";

	/** 创建订单 */
	public static final String URI_CREATE_ORDER = getHostUrl() + "/order/add";
	/** 更新订单 */
	public static final String URI_UPDATE_ORDER = getHostUrl() + "/order/update";
	/** 取消订单 */
	public static final String URI_CANCEL_ORDER = getHostUrl() + "/order/cancel";
	/** 删除订单 */
	public static final String URI_DELETE_ORDER = getHostUrl() + "/order/delete";
	/** 查询订单通过订单id */
	public static final String URI_FIND_ORDER = getHostUrl() + "/order/find";
	/** 根据订单ID查询订单信息 */
	public static final String URI_GET_ORDER_BY_OID = getHostUrl() + "/order/query";
	/** 根据租客ID查询订单信息 */
	public static final String URI_QUERY_RENTAL_ORDER = getHostUrl() + "/order/findOrderByRentalUid";
	/** 根据车主ID查询订单信息 */
	public static final String URI_QUERY_OWNER_ORDER = getHostUrl() + "/order/findOrderByOwnerUid";
	/** 根据userid查询所有订单 */
	public static final String URI_FIND_ORDER_BY_UID = getHostUrl() + "/order/findOrderByUid";
	/** 同意订单 */
	public static final String URI_ENSURE_ORDER = getHostUrl() + "/order/ensure";
	/** 受理订单 */
	public static final String URI_ACCEPT_ORDER = getHostUrl() + "/order/accept";
	/** 拒绝订单 */
	public static final String URI_REFUSE_ORDER = getHostUrl() + "/order/refuse";
	/** 查询车主最新订单信息 */
	public static final String URI_FIND_OWNER_NEW_ORDER = getHostUrl() + "/order/findOwnerNewOrder";
	/** 交押金 */
	public static final String URI_DEPOSIT_ORDER = getHostUrl() + "/order/deposit";
	/** 取车请求 */
	public static final String URI_ORDER_PICK_READY = getHostUrl() + "/order/pickReady";
	/** 取车完成 */
	public static final String URI_ORDER_PICK_FINISH = getHostUrl() + "/order/pickFinish";

	/** 还车请求 */
	public static final String URI_ORDER_BACK_READY = getHostUrl() + "/order/backReady";
	/** 还车完成 */
	public static final String URI_ORDER_BACK_FINISH = getHostUrl() + "/order/backFinish";
	/** 刷新订单可匹配状态值 */
	public static final String URI_ORDER_UPDATE_RECOMMEND_ORDER = getHostUrl() + "/order/updrecommendorder";
	/** 查询车主订单类型 */
	public static final String URI_ORDER_OWNER_TYPE = getHostUrl() + "/order/rentals";
	/** 查询车主的订单流水 */
	public static final String URI_GET_ORDER_STATISTICS = getHostUrl() + "/order/statistics";
	/** 查询租客订单类型 */
	public static final String URI_ORDER_RENTER_TYPE = getHostUrl() + "/order/travels";
	/** 检查车辆是否在订单中 */
	public static final String URI_CHECK_VOITURE_IN_ORDER = getHostUrl() + "/order/checkVoitureInOrder";
	/** 计算费用 */
	public static final String URI_ORDER_CALCFEE = getHostUrl() + "/order/calcFee";
	/** 计算油费 */
	public static final String URI_ORDER_COAST_OIL = getHostUrl() + "/order/calcOilCost";
	/** 查询匹配的车辆 */
	public static final String URI_ORDER_FIND_MATCHCAR = getHostUrl() + "/order/findmatchcar";
	/** 获取支付信息 */
	public static final String URI_ORDER_GET_PAY_INFO = getHostUrl() + "/order/getPayInfo";
	/** 车主上传行驶证 */
	public static final String URI_DRIVING_LICENSE = getHostUrl() + "/voiture/setDrivingLicense";

	/** 车主上传交强险 */
	public static final String URI_COMPULSORY_INSURANCE = getHostUrl() + "/voiture/setCompulsoryInsurance";
	/** 车主给租客评价 */
	public static final String URI_ADD_OWNER_JUDGE_ORDER = getHostUrl() + "/judge/addOwnerJudge";
	/** 租客给车主评价 */
	public static final String URI_ADD_RENTAL_JUDGE_ORDER = getHostUrl() + "/judge/addRentalJudge";
	/** 清算订单 */
	public static final String URI_BALANCE_ORDER = getHostUrl() + "/order/balance";
	/** 添加评价 */
	public static final String URI_ADD_ORDER_JUDGE = getHostUrl() + "/OrderManager?action=addOrderJudge";

	/** 根据车辆id显示车辆评价列表 */
	public static final String URI_FIND_JUDGE_BY_CID = getHostUrl() + "/judge/findVoitureJudge";
	/** 根据订单id显示订单评价列表 */
	public static final String URI_FIND_JUDGE_BY_OID = getHostUrl() + "/judge/findOrderJudge";
	/** 根据用户uid显示全部评论 */
	public static final String URI_FIND_JUDGE_BY_UID = getHostUrl() + "/OrderManager?action=findJudgeByUid";
	/** 根据用户uid显示车主全部评论 */
	public static final String URI_FIND_JUDGE_BY_OWNER = getHostUrl() + "/judge/findOwnerJudge";
	/** 根据用户uid显示租客全部评论 */
	public static final String URI_FIND_JUDGE_BY_RENTER = getHostUrl() + "/judge/findRentalJudge";
	/** 获取用户信息 */
	public static final String URI_QUERY_USER = getHostUrl() + "/user/getUserById";
	/** 用户建议 */
	public static final String URI_USER_ADVICE = getHostUrl() + "/user/advice";

}
