package config;

/**
 * Links that the server's web pages (web view, notifications, advertising) use to ask the app for
 * an action; the web view clients catch them instead of loading them.
 */
public class RequestCodes {
    public static final String CLOSE_URL = "movieshare://close";
    public static final String TOGGLE_URL = "movieshare://toggle";
    // The text after each prefix is the value to copy or open.
    public static final String AMAZON_PREFIX = "movieshare://amazon/";
    public static final String TRANSFER_PREFIX = "movieshare://transfer/";
    public static final String DECODE_PREFIX = "movieshare://decode/";
    // Shop page items 0..5; an item link may end with "/" and a key.
    public static final String MENU_URL_0 = "movieshare://shop/0";
    public static final String MENU_URL_1 = "movieshare://shop/1";
    public static final String MENU_URL_2 = "movieshare://shop/2";
    public static final String MENU_URL_3 = "movieshare://shop/3";
    public static final String MENU_URL_4 = "movieshare://shop/4";
    public static final String MENU_URL_5 = "movieshare://shop/5";
}
