/*
 * Builds every server endpoint from one base address and holds the app id for the single
 * third-party sign-in platform. The base is looked up once during class initialisation, and each
 * endpoint string appends a fixed path to it, so all endpoints share whatever base was in effect
 * at that moment. The enum carries one constant whose id is fixed at construction and read through
 * a getter, and the top-level WEIBO field is a shortcut to that constant.
 */
package com.norririx.norririx;

/**
 * Server addresses and third-party app ids. The server's base address is the system property
 * "norririx.api", read once when this class loads; without it, the live api address
 * (R.string.api) is used.
 */
public class GlobalParams {
	/**
	 * System.getProperty returns the second argument when the property is unset. The value is not
	 * a compile-time constant, so it and every field built from it are computed when the class
	 * first initialises. Setting the property afterwards changes nothing; it must be set before
	 * any code touches this class.
	 */
	public static final String API = System.getProperty("norririx.api", "https://api.app.example/");

	/**
	 * Each endpoint is plain concatenation with no separator added, so the base must end in a
	 * slash: a base ending in "v2" would give "v2page/about". These initialisers run in
	 * declaration order after API, which is declared first and so is already set.
	 */
	public static final String ABOUT_ME_URL = API + "page/about";
	public static final String ADDRESSES_URL = API + "address/list";
	public static final String ADD_ADDRESS_URL = API + "address/add";
	public static final String ADD_CHAT_URL = API + "chat/add";
	public static final String AGREEMENT_URL = API + "page/agreement";
	public static final String CHANGE_PASSWORD_URL = API + "user/change_password";
	public static final String COMMENT_LIST_URL = API + "comment/list";
	public static final String DELETE_ADDRESS_URL = API + "address/delete";
	public static final String DISCOVERY_LIST_URL = API + "discovery/list";
	public static final String EXPERIENCE_DETAIL_URL = API + "experience/detail";
	public static final String EXPERIENCE_LIST_URL = API + "experience/list";
	public static final String FAVOURITE_EXPERIENCE_URL = API + "favourite/experience";
	public static final String FAVOURITE_FLASH_URL = API + "favourite/flash";
	public static final String FAVOURITE_PRODUCTS_URL = API + "favourite/products";
	public static final String FAVOURITE_PRODUCT_URL = API + "favourite/product";
	public static final String FAVOURITE_SELLER_SHOW_URL = API + "favourite/seller_show";
	public static final String FAVOURITE_SHOW_URL = API + "favourite/show";
	public static final String GET_DEMAND_URL = API + "demand/get";
	public static final String HELP_URL = API + "page/help";
	public static final String LIKE_FEED_URL = API + "feed/like";
	public static final String LOGIN_URL = API + "user/login";
	public static final String MATERIAL_LIST_URL = API + "material/list";
	public static final String MESSAGE_COMMENTS_URL = API + "message/comments";
	public static final String MESSAGE_FEED_PRODUCTS_URL = API + "message/feed_products";
	public static final String MY_FAVOURITE_EXPERIENCE_LIST_URL = API + "user/experiences";
	public static final String MY_FAVOURITE_LIST_URL = API + "user/favourites";
	public static final String MY_SHOW_LIST_URL = API + "user/shows";
	public static final String NEW_SELLER_SHOW_ORDER_URL = API + "order/new_seller_show";
	public static final String ORDER_ADD_EXPRESS_RECEIPT_URL = API + "order/add_express";
	public static final String ORDER_CANCEL_ORDER_URL = API + "order/cancel";
	public static final String ORDER_CANCEL_REFUND_URL = API + "order/cancel_refund";
	public static final String ORDER_CONFIRM_ORDER_URL = API + "order/confirm";
	public static final String ORDER_DETAILS_URL = API + "order/detail";
	public static final String ORDER_EXPRESS_NAME_URL = API + "order/express_names";
	public static final String ORDER_EXPRESS_URL = API + "order/express";
	public static final String ORDER_LOCK_FLASH_PRODUCT_URL = API + "order/lock_flash";
	public static final String ORDER_NEW_FLASH_ORDER_URL = API + "order/new_flash";
	public static final String ORDER_NEW_ORDER_URL = API + "order/new";
	public static final String ORDER_REFUND_URL = API + "order/refund";
	public static final String ORDER_LIST_URL = API + "order/list";
	/**
	 * Names without the _URL suffix, such as ORDER_TODOS here, are built the same way as the rest.
	 */
	public static final String ORDER_TODOS = API + "order/todos";
	public static final String ORDER_UNLOCK_FLASH_PRODUCT_URL = API + "order/unlock_flash";
	public static final String OTHER_FEED_URL = API + "feed/other";
	public static final String POST_SHOW_URL = API + "show/post";
	public static final String PRODUCT_CLOSE_DEMAND_URL = API + "demand/close";
	/**
	 * PRODUCT_LIST_URL uses the demand/products path, not a product/ path.
	 */
	public static final String PRODUCT_LIST_URL = API + "demand/products";
	public static final String PRODUCT_NEW_DEMAND = API + "demand/new";
	public static final String PRODUCT_RULE_URL = API + "page/product_rule";
	public static final String PRODUCT_URL = API + "product/detail";
	/**
	 * RESET_LOGIN_URL points at the user/logout path.
	 */
	public static final String RESET_LOGIN_URL = API + "user/logout";
	public static final String RESET_PASSWORD_URL = API + "user/reset_password";
	public static final String RETURN_POLICY = API + "page/return_policy";
	public static final String SEEK_DISCOVERY_FEED_URL = API + "feed/seek_discovery";
	public static final String SEEK_SHOW_FEED_URL = API + "feed/seek_show";
	public static final String SELECTION_URL = API + "selection/list";
	public static final String SELLER_SHOW_LIST_URL = API + "seller_show/list";
	public static final String SELLER_SHOW_URL = API + "seller_show/detail";
	public static final String SEND_CODE_URL = API + "user/send_code";
	public static final String SEND_COMMENT = API + "comment/send";
	public static final String SESSIONS_URL = API + "session/list";
	public static final String SESSION_PRODUCT_URL = API + "session/products";
	public static final String SESSION_URL = API + "session/detail";
	public static final String SHOW_LIST_URL = API + "show/list";
	public static final String SHOW_REFERENCE_ORDERS_URL = API + "show/reference_orders";
	public static final String SHOW_URL = API + "show/detail";
	public static final String SIGNUP_URL = API + "user/signup";
	public static final String THIRD_LOGIN = API + "user/third_login";
	/**
	 * TIME_URL is the base plus a single segment, with no sub-path.
	 */
	public static final String TIME_URL = API + "time";
	public static final String UPDATE_ADDRESS_URL = API + "address/update";
	public static final String UPDATE_PROFILE_URL = API + "user/update_profile";
	public static final String UPLOAD_IMAGE_URL = API + "image/upload";
	public static final String ZSB_URL = API + "page/zsb";

	/** Third-party sign-in platforms with their app ids. */
	public enum WEIBO_PLATFORM {
		/**
		 * This is the only constant; its string goes to the constructor and is kept as its app id.
		 */
		WEIBO("norririx_weibo");

		/**
		 * Set once per constant in the constructor and never changed.
		 */
		private final String APP_ID;

		WEIBO_PLATFORM(String appId) {
			this.APP_ID = appId;
		}

		public String getAPP_ID() {
			return APP_ID;
		}
	}

	/**
	 * Alias of the single enum constant, so callers can write GlobalParams.WEIBO.getAPP_ID().
	 */
	public static final WEIBO_PLATFORM WEIBO = WEIBO_PLATFORM.WEIBO;
}
