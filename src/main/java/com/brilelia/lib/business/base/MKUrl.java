/*
 * Holds the shop app's API endpoint addresses as static strings and fills them in by reflection.
 * Each field marked with HttpUrl starts as null and gets its full address only when processUrl
 * runs. processUrl joins a base domain with the field's postFix. The base comes from the
 * "url_setting" preferences, or from the built-in defaults when there is no context or no stored
 * value. Fields marked isHttps use the HTTPS base and all others use the plain one. The two base
 * fields are also overwritten with the resolved values, so until processUrl has run every
 * annotated field reads as null.
 */
package com.brilelia.lib.business.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

/**
 * processUrl picks out fields by annotation and by the exact names "Base_Url" and
 * "Base_Https_Url", so renaming either base field stops it from being refreshed. URL_POST_IMG is
 * final and unannotated, so it always keeps its fixed address.
 */
public class MKUrl {
	/** 基础URL */
	public static String Base_Url = "http://api.mall.example";

	/** https基础URL */
	public static String Base_Https_Url = "https://api.mall.example";
	
	/** 图片上传 */
	public static final String URL_POST_IMG = "http://img.upload.example/service.php";

	/** 商品详情 */
	@HttpUrl(postFix = "/item/get")
	public static String ITEM_GET = null;
	/** 商品列表 */
	@HttpUrl(postFix = "/item/list")
	public static String ITEM_LIST_GET = null;
	/** 商品收藏 */
	@HttpUrl(postFix = "/item/collection/add")
	public static String ITEM_ADD_COLLECT = null;
	/** 商品删除收藏 */
	@HttpUrl(postFix = "/item/collection/delete")
	public static String ITEM_DELETE_COLLECT = null;
	/** 添加商品到购物车 */
	@HttpUrl(postFix = "/trade/cart/item/add")
	public static String ITEM_ADD_CART = null;
	/** 添加商品评论 */
	@HttpUrl(postFix = "/item/comment/add")
	public static String ITEM_ADD_COMMENT = null;
	/** 获取商品评论列表 */
	@HttpUrl(postFix = "/item/comment/list")
	public static String ITEM_COMMENT_LIST = null;

	/** 添加订单 */
	@HttpUrl(postFix = "/trade/order/add")
	public static String ORDER_ADD = null;
	/** 获取订单支付连接 */
	@HttpUrl(postFix = "/trade/order/payment_url/get")
	public static String GET_PAYMENT = null;
	/** 上传订单支付方式 */
	@HttpUrl(postFix = "/trade/order/pay_type/update")
	public static String UPDATE_PAYMENT = null;
	/** 删除订单 */
	@HttpUrl(postFix = "/trade/order/delete")
	public static String ORDER_DELETE = null;
	/** 取消订单 */
	@HttpUrl(postFix = "/trade/order/cancel")
	public static String ORDER_CANCEL = null;
	/** 订单列表 */
	@HttpUrl(postFix = "/trade/order/list")
	public static String ORDER_LIST = null;
	/** 订单详情 */
	@HttpUrl(postFix = "/trade/order/get")
	public static String ORDER_GET = null;
	/** 申请退货 */
	@HttpUrl(postFix = "/trade/order/refund/apply")
	public static String ORDER_APPLY_REFUND = null;
	/** 确认收货 */
	@HttpUrl(postFix = "/trade/order/receipt")
	public static String ORDER_RECEIPT = null;

	/** 获取订单统计数据 */
	@HttpUrl(postFix = "/trade/order/statistic/get")
	public static String ORDER_GET_STATISTIC = null;
	@HttpUrl(postFix = "/trade/order/delivery_info/list")
	public static String DELIVERY_GET = null;
	@HttpUrl(postFix = "/delivery/sub_region/list")
	public static String DELIVERY_LIST = null;

	/** 退出登录 */
	@HttpUrl(postFix = "/user/logout")
	public static String USER_LOGOUT = null;
	/** 发送验证码短信 */
	@HttpUrl(postFix = "/message/verify_code/send")
	public static String USER_SEND_SMS = null;
	/** 重设密码 */
	@HttpUrl(postFix = "/user/password/change")
	public static String USER_CHANGE_PASSWORD = null;
	/** 获取用户收藏列表 */
	@HttpUrl(postFix = "/item/collection/list")
	public static String USER_GET_COLLECTION = null;
	/** 获取收货地址 */
	@HttpUrl(postFix = "/user/consignee/list")
	public static String GET_CONSIGNEE_LIST = null;
	/** 获取用户优惠券列表 */
	@HttpUrl(postFix = "/marketing/user/coupon/list")
	public static String GET_COUPON_LIST = null;
	/** 获取session_token */
	@HttpUrl(postFix = "/auth/session_token/get")
	public static String GET_SESSION_TOKEN = null;
	/** 添加地址 */
	@HttpUrl(postFix = "/user/consignee/add")
	public static String ADD_CONSIGNEE = null;
	/** 添加地址(带经纬度) */
	@HttpUrl(postFix = "/user/consignee/map/add")
	public static String ADD_CONSIGNEE_WITH_LL = null;
	/** 删除地址 */
	@HttpUrl(postFix = "/user/consignee/delete")
	public static String DELETE_CONSIGNEE = null;
	/** 更新收货地址 */
	@HttpUrl(postFix = "/user/consignee/update")
	public static String UPDATE_CONSIGNEE = null;
	/** 更新地址(带经纬度) */
	@HttpUrl(postFix = "/user/consignee/map/update")
	public static String UPDATE_CONSIGNEE_BY_LL = null;
	/** 设置默认地址 */
	@HttpUrl(postFix = "/user/consignee/default/set")
	public static String DEFAULT_CONSIGNEE = null;
	/** 添加用户认证数据 */
	@HttpUrl(postFix = "/user/auth/add")
	public static String USER_ADD_AUTH_INFO = null;
	/** 更新用户认证数据 */
	@HttpUrl(postFix = "/user/auth/update")
	public static String USER_UPDATE_AUTH_INFO = null;
	/** 获取用户认证数据 */
	@HttpUrl(postFix = "/user/auth/get")
	public static String USER_GET_AUTH_INFO = null;	

	/** 获取购物车列表 */
	@HttpUrl(postFix = "/trade/cart/item/list")
	public static String GET_CART_LIST = null;
	/** 获取购物车列表(购物车多店铺) */
	@HttpUrl(postFix = "/trade/multishop/cart/item/list")
	public static String GET_CART_LIST_MULTIPLE = null;
	/** 更新购物车商品 */
	@HttpUrl(postFix = "/trade/cart/item/number/update")
	public static String UPDATE_CART = null;
	/** 移除购物车商品 */
	@HttpUrl(postFix = "/trade/cart/item/remove")
	public static String REMOVE_CART = null;
	/** 获取结算对象 */
	@HttpUrl(postFix = "/trade/order/settlement/get")
	public static String GET_SETTLEMENT = null;
	/** 获取待付款，待收货，待评论订单数量 */
	@HttpUrl(postFix = "/trade/order/statistic/get")
	public static String GET_ORDER_NUMBER = null;
	/** 获取钱包账户信息 */
	@HttpUrl(postFix = "/marketing/wealth_account/list")
	public static String GET_WEALTH_ACCOUNT = null;
	/** 获取用户信息 */
	@HttpUrl(postFix = "/user/current_user/get")
	public static String GET_USER_INFO = null;
	/** 添加订单评论 */
	@HttpUrl(postFix = "/trade/order/item/comment/add")
	public static String ORDER_COMMENT_ADD = null;
	/** 申请退款 */
	@HttpUrl(postFix = "/trade/refund/apply")
    public static String ORDER_REFUND = null;
	/** 获取退款原因列表 */
	@HttpUrl(postFix = "/trade/refund/reason/list")
	public static String ORDER_GET_REFUND_REASON_LIST = null;
	/** 验证优惠券是否可用 */
	@HttpUrl(postFix = "/marketing/activity_coupon/is_available")
	public static String COUPON_IS_AVAILABLE = null;
	/** 兑换优惠券 */
	@HttpUrl(postFix = "/marketing/activity_coupon/exchange")
	public static String EXCHANGE_COUPON = null;
	/** 获取用户消息列表 */
	@HttpUrl(postFix = "/user/message/list")
	public static String GET_MESSAGE_LIST = null;

	/** 获取分销用户站内站外信息 */
	@HttpUrl(postFix = "/distributor/detail/get")
	public static String DISTRIBUTOR_DETAIL_GET = null;
	/** 获取网点列表 **/
	@HttpUrl(postFix = "/store/list")
	public static String STORE_GET_SELLER_LIST = null;
	/** 获取网点详情 **/
	@HttpUrl(postFix = "/store/list/get")
	public static String STORE_GET_STORE_DETAIL = null;
	/** 获取附近的网点列表（根据经纬度获取） **/
	@HttpUrl(postFix = "/store/by_coordinates/get")
	public static String STORE_GET_STORE_DETAIL_BY_LL = null;
	/** 获取网点配送方式支持列表 */
	@HttpUrl(postFix = "/store/config/delivery_type_support/get")
	public static String STORE_GET_STORE_DELIVERY_TYPE_SUPPORT = null;
	/** 获取购物车以物换物商品列表 */
	@HttpUrl(postFix = "/market/barter/item/list")
	public static String CART_BARTER_ITEM_LIST = null;
	/** 购物车商品活动*/
	@HttpUrl(postFix = "/market/cart/discount_info/list")
	public static String CART_DISCOUNT_INFO_LIST = null;

	/**
	 * 获取秒杀状态接口
	 */
	@HttpUrl(postFix = "/seckill/status")
	public static String SECOND_KILL_STATUS = null;
	/**
	 * 获取团购状态接口
	 */
	@HttpUrl(postFix = "/groupbuy/status")
	public static String GROUP_BUY_STATUS = null;
	
	/**
	 * 获取拍卖状态接口
	 */
	@HttpUrl(postFix = "/auction/status")
	public static String AUCTION_STATUS = null;	
	/**
	 * 拍卖降价接口
	 */
	@HttpUrl(postFix = "/auction/cut/bid")
	public static String AUCTION_DOWN_BID_PRICE = null;		
	/**
	 * 拍卖出价接口
	 */
	@HttpUrl(postFix = "/auction/rising/bid")
	public static String AUCTION_UP_BID_PRICE = null;		
	/**
	 * 秒杀申请接口
	 */
	@HttpUrl(postFix = "/seckill/apply")
	public static String SECOND_KILL = null;
	/**
	 * 团购申请接口
	 */
	@HttpUrl(postFix = "/groupbuy/apply")
	public static String GROUP_BUY = null;
	/**
	 * 首页tab栏接口
	 */
	@HttpUrl(postFix="/custom/navigationBar/get")
	public static String HOME_TAB_CONFIG=null;

	/** 手机号登录 */
	@HttpUrl(isHttps=true,postFix = "/user/login")
	public static String USER_LOGIN = null;
	/** 第三方登陆 */
	@HttpUrl(isHttps=true,postFix = "/user/openid/login")
	public static String OPENID_LOGIN = null;
	/** 注册 */
	@HttpUrl(isHttps=true,postFix = "/user/register")
	public static String USER_REGISTER = null;
	/** 绑定 */
	@HttpUrl(isHttps=true,postFix = "/user/open_info/bind")
	public static String USER_BIND = null;
	/** 忘记密码 */
	@HttpUrl(isHttps=true,postFix = "/user/password/reset")
	public static String USER_FORGET_PASSWORD = null;
	/** 微信登录*/
	@HttpUrl(isHttps=true,postFix = "/user/wechat/login")
	public static String WX_LOGIN = null;
	/** 刷新access_token */
	@HttpUrl(isHttps=true,postFix = "/auth/access_token/refresh")
	public static String REFRESH_ACCESS_TOKEN = null;
	
	/******* 店铺***********/
	/**
	 * 查看店铺详情
	 */
	@HttpUrl(postFix = "/shop/get")
	public static String GET_SHOP_DETAIL = null;
	/**
	 * 关注店铺
	 */
	@HttpUrl(postFix = "/shop/collection/add")
	public static String COLLECT_SHOP = null;
	/**
	 * 取消关注店铺
	 */
	@HttpUrl(postFix = "/shop/collection/delete")
	public static String CANCEL_COLLECT_SHOP = null;
	/**
	 * 获取店铺分组列表
	 */
	@HttpUrl(postFix = "/shop/item_group/list")
	public static String GET_SHOP_ITEM_GROUP_LIST = null;
	/**
	 * 领取优惠券
	 */
	@HttpUrl(postFix = "/marketing/activity_coupon/receive")
	public static String RECEIVE_COUPON = null;
	/**
	 * 获取关注店铺列表
	 */
	@HttpUrl(postFix = "/shop/collection/list")
	public static String GET_SHOP_COLLECTION_LIST = null;
	
	/* 购物车多店铺 相关接口 */
	/**
	 * 获取结算对象,多店铺
	 */
	@HttpUrl(postFix = "/trade/order/multiple/settlement/get")
	public static String SETTLEMENT_MULTIPLE = null;
	/**
	 * 添加订单,多店铺 
	 */
	@HttpUrl(postFix = "/trade/multishop/order/add")
	public static String MULTIPLE_ADD_ORDER = null;
	
	/* 首页数据接口 */
	@HttpUrl(postFix = "/homepage/app/data/get")
	public static String HOME_PAGE = null;
	
	/* 获取抽奖历史 */
	@HttpUrl(postFix = "/crowd/funding/user/history/list")
	public static String LOTTERY_HISTORY = null;
	
	/* 删除抽奖历史记录 */
	@HttpUrl(postFix = "/crowd/funding/order/delete")
	public static String DELETE_LOTTERY_HISTORY = null;
	
	/** 获取抽奖用户流水记录 */
	@HttpUrl(postFix = "/crowd/funding/user_record/list")
	public static String GET_LOTTERY_USER_RECORD_LIST = null;
	
	/* 刷新抽奖历史记录状态 */
	@HttpUrl(postFix = "/crowd/funding/status")
	public static String REFRESH_LOTTERY_STATUS = null;
	
	/* 获取往期中奖记录 */
	@HttpUrl(postFix = "/crowd/funding/winning/list")
	public static String GET_PAST_LOTTERY_WINNER_LIST = null;
	
	/* 获取揭晓详情 */
	@HttpUrl(postFix = "/crowd/funding/compute/detail")
	public static String GET_LOTTERY_OPEN_DETAIL = null;
	
	/** 获取抽奖评论列表 */
	@HttpUrl(postFix = "/crowd/funding/comment/list")
	public static String GET_LOTTERY_COMMENT_LIST = null;
	
	/** 获取抽奖用户码列表 */
	@HttpUrl(postFix = "/crowd/funding/user/code/list")
	public static String GET_LOTTERY_USER_CODE_LIST = null;
	
	/** 获取充值金额列表 */
	@HttpUrl(postFix = "/marketing/virtual_wealth/item/list")
	public static String GET_RECHARGE_WEALTH_LIST = null;

    /** 积分商城充值记录列表 */
    @HttpUrl(postFix = "/marketing/virtual_wealth/recharge/record/list")
    public static String GET_RECHARGE_WEALTH_HISTORY_LIST = null;

	/**
	 * RUNTIME retention is required because processUrl reads this annotation through reflection.
	 * With the default CLASS retention, isAnnotationPresent would return false and every endpoint
	 * field would stay null.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface HttpUrl {
		/**
		 * Chooses which base processUrl prefixes: true uses the HTTPS base, false (the default)
		 * the plain one.
		 */
		boolean isHttps() default false;

		/**
		 * Appended verbatim to the base with no separator added. Each path therefore starts with
		 * "/" because the bases have no trailing slash. An empty postFix yields the bare base.
		 */
		String postFix() default "";
	}

	
	/**
	 * 处理url：从设置中读取基础域名，并为带注解的字段拼接完整地址
	 */
	private static void processUrl(Context context) throws NoSuchFieldException, IllegalAccessException {

		// Resolved bases for this run; every annotated field and both base fields are written from
		// these two values.
		String base_url, base_https_url;

		// With a context the bases may come from stored settings; without one the current static
		// values are reused unchanged.
		if(context != null){
			// A private preferences file, so the server domain can be switched at run time without
			// rebuilding.
			SharedPreferences urlSetting = context.getSharedPreferences("url_setting", Context.MODE_PRIVATE);
			// The fallback is the current static value. A missing key keeps whatever base was last
			// applied, which after a previous run is that run's resolved base rather than the
			// compiled-in literal.
			base_url = urlSetting.getString("base_url", Base_Url);
			base_https_url = urlSetting.getString("base_https_url", Base_Https_Url);

		}else{
			// Null-context path: the endpoints are rebuilt from the bases already in the static
			// fields.
			base_url = Base_Url;
			base_https_url = Base_Https_Url;

		}
		// getDeclaredFields returns every field declared in MKUrl, whatever its access, but not
		// the nested HttpUrl type, which is not a field.
		Field[] fields = MKUrl.class.getDeclaredFields();
		for (Field field : fields) {
			// Lets Field.set write the value without an access check on this field.
			field.setAccessible(true);
			// The annotated case is checked first; the two base fields carry no annotation, so
			// they fall through to the name checks below.
			if (field.isAnnotationPresent(HttpUrl.class)) {
				// Each annotated field is read once per run, so adding an endpoint needs only a
				// new annotated static field.
				HttpUrl url = field.getAnnotation(HttpUrl.class);
				// Empty when the annotation gives no postFix, in which case the field ends up
				// equal to its base.
				String postFix = url.postFix();
				// Decides which of the two resolved bases this field is built from.
				boolean isHttps = url.isHttps();

				// Only the login, registration, binding, password-reset, WeChat-login and
				// token-refresh fields set isHttps=true.
				if(isHttps){
					field.set(null, base_https_url + postFix);
				}else{
					field.set(null, base_url + postFix);
				}
			}else if(field.getName().equals("Base_Url")){
				// Writing the resolved base back means later direct readers of Base_Url see the
				// same domain as the endpoints. It also makes it the fallback for the next run.
				field.set(null, base_url);
			}else if(field.getName().equals("Base_Https_Url")){
				// Same write-back for the HTTPS base, which is used by the isHttps fields and by
				// later runs.
				field.set(null, base_https_url);
			}
		}
	}
}
