/*
 * Builds HTTP and HTTPS requests to the app's server and keeps one cookie session across them.
 * BuildConnect turns a relative path into a full URL, loads the saved session when none is in
 * memory and attaches it as the Cookie header. BuildSimple adds the method, timeouts and a form
 * body. getResponse sends the request, reads the reply and merges Set-Cookie values back into
 * gSessionID, which is persisted through DealCfg. Outcomes are reported through the static
 * strLast* fields, which callers read after a call returns; dealJsonResult interprets a JSON
 * reply's "result" and "message".
 */
package com.meldenix.tuosheng.util;

import android.text.TextUtils;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * Default connect and read timeout in milliseconds (30 s), used by the shorter getResponse
     * overloads.
     */
    public final static int ConnectTimeOut = 30 * 1000;

    /**
     * These paths are relative to the server base that BuildConnect prefixes. The login path
     * switches off redirect following in BuildSimple and has its redirect handled in getResponse,
     * and the logout path clears the session.
     */
    public final static String URL_USER_LOGIN = "j_spring_security_check";
    public final static String URL_USER_LOGOUT = "j_spring_security_logout";
    public final static String URL_CUSTOMER_STATISTIC = "customer/statistic/remind";
    public final static String URL_CUSTOMER_DAT = "customer/date";
    public final static String URL_CUSTOMER_CON = "customer/contact";
    public final static String URL_CUSTOMER_QUERY = "customer/query";
    public final static String URL_CUSTOMER_REMIND_DAT = "customer/remind/date";
    public final static String URL_CUSTOMER_REMIND_CON = "customer/remind/contact";
    public final static String URL_CHANNEL_RETRIEVE = "channel/retrieve";
    public final static String URL_CHANNEL_QUERY = "channel/query";
    public final static String URL_CHANNEL_ADD = "channel/add";
    public final static String URL_CHANNEL_CONTACT = "channel/contact";
    public final static String URL_CUSTOMER_REGION_QUERY = "customer/region/query";
    public final static String URL_CUSTOMER_SUBBRANCH_QUERY = "customer/subbranch/query";
    public final static String URL_CUSTOMER_REMIND_ASS = "customer/remind/assign";
    public final static String URL_CUSTOMER_ADD = "customer/add";
    public final static String URL_CUSTOMER_REMIND_ACT = "customer/remind/action";
    public final static String URL_CUSTOMER_RETRIEVE = "customer/retrieve";
    public final static String URL_CUSTOMER_ASSIGN = "customer/assign";

    public final static String URL_BIND = "user/device/binding";
    public final static String URL_USER_HEAD_UPLOAD = "user/head/upload";
    public final static String URL_USER_RETRIEVE = "user/retrieve";

    public final static String URL_PWD_VERIFY = "user/password/verify";
    public final static String URL_PWD_UPDATE = "user/password/update";
    public final static String URL_PWD_FORGET = "user/password/forget";

    public final static String URL_ORD_UPDATE = "ord/update";
    public final static String URL_ORD_ADD = "ord/add";
    public final static String URL_ORD_ASSIGN = "ord/assign";
    public final static String URL_ORD_COUNT = "ord/count";
    /**
     * Ends with a query parameter name, so callers append the status value; the '?' also makes a
     * request without a body a GET in BuildSimple.
     */
    public final static String URL_ORD_QUERYByStatus = "ord/querybystatus?status=";
    public final static String URL_ORD_QUERY = "ord/query";
    public final static String URL_ORD_ACCEPT = "ord/accept";
    public final static String URL_ORD_EVALUATE = "ord/evaluate";
    public final static String URL_ORD_REJECT = "ord/reject";
    public final static String URL_ORD_RECENT = "ord/recent/query";
    public final static String URL_ORD_CONTRACT_CUSTOM = "ord/contact/customer";
    public final static String URL_ORD_CONTRACT_CHANNEL = "ord/contact/channel";
    public final static String URL_ORD_FINISH = "ord/finish";
    public final static String URL_ORD_INS_FINISH = "ord/install/finish";
    public final static String URL_ORD_INS_UNFINISH = "ord/install/unfinish";
    public final static String URL_ORD_CON_FINISH = "ord/contact/finish";
    public final static String URL_ORD_CON_SCH_ADD = "ord/contact/schedule/add";
    public final static String URL_ORD_SIGN_FINISH = "ord/sign/finish";
    public final static String URL_ORD_SIGN_SCH_ADD = "ord/sign/schedule/add";
    public final static String URL_ORD_CHANNEL_LIST = "ord/channel/list";
    public final static String URL_ORD_CONTRACT_MANAGER = "ord/contact/manager";
    public final static String URL_ORD_REMIND = "ord/remind/accept";

    public final static String URL_MSG_QUERY = "message/query";

    public final static String URL_INFO_RETRIEVE = "info/retrieve";
    public final static String URL_INFO_STATISTIC = "info/statistic/query";
    public final static String URL_INFO_BUSINESS = "info/business/query";
    public final static String URL_INFO_KNOWLEDGE = "info/knowledge/query";
    public final static String URL_INFO_RECENT = "info/recent/query";
    public final static String URL_INFO_NEWS = "info/news/query";

    public static final String URL_MSG_RETRIEVE = "msg/retrieve";


    /**
     * Shared by all calls: strLastErr is reset at the start of getResponse and set on a connection
     * or HTTP failure, strLastResult holds the last non-success "result" from dealResult (empty
     * after a success), and strLastMessage holds the last "message" field.
     */
    public static String strLastErr = "", strLastResult = "", strLastMessage = "";//last error|result|message
    public final static String SUCCESS = "success";
    /**
     * Page name that a login redirect must contain for getResponse to follow it.
     */
    private static final String URL_LOGIN_RESULT = "result.jsp";

    /**
     * 为HTTPS请求使用系统默认的证书校验
     */
    static void setHTTPSAttribute() {
        // Passing null key and trust managers makes the context use the platform defaults, and the
        // factory is installed for every later HttpsURLConnection. If creating the context fails,
        // the existing default factory stays.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
        } catch (GeneralSecurityException e) {
            AppGlobal.LogException(e);
        }
        if (sslContext != null) {
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        }
    }

    /**
     * 从响应头的Set-Cookie中提取Cookie并保存为SessionID
     */
    static void getSession(HttpURLConnection httpConn) {
        if (httpConn != null) {
            Map<String, List<String>> map = httpConn.getHeaderFields();
            for (String key : map.keySet()) {
                // Header names are compared ignoring case, and the isEmpty check skips the null
                // key that the connection uses for the status line.
                if (!StrUtil.isEmpty(key) && key.equalsIgnoreCase("Set-Cookie")) {
                    List<String> item = map.get(key);
                    for (int i = 0; i < item.size(); i++) {
                        String sid = item.get(i);
                        if (!TextUtils.isEmpty(sid)) {
                            // Only the leading "name=value;" part of each cookie is kept,
                            // semicolon included, so attributes such as Path are dropped; values
                            // without any ';' are ignored.
                            int idx = sid.indexOf(';');
                            if (idx != -1) {
                                sid = sid.substring(0, idx + 1);
                                idx = sid.indexOf('=');
                                if (idx != -1) {
                                    String ikey = sid.substring(0, idx);
                                    // An entry that already holds this cookie name is cut out up
                                    // to its ';' before the new pair is appended. Example:
                                    // gSessionID "JSESSIONID=abc;" and header "JSESSIONID=def;
                                    // Path=/" give sid "JSESSIONID=def;", the old pair is removed,
                                    // and gSessionID becomes "JSESSIONID=def;".
                                    idx = gSessionID.indexOf(ikey);
                                    if (idx >= 0) {
                                        int j = gSessionID.indexOf(';', idx);
                                        String s = gSessionID.substring(0, idx);
                                        gSessionID = s + gSessionID.substring(j + 1);
                                    }
                                    gSessionID = gSessionID + sid;
                                }
                            }
                        }
                    }
                    // Persisted after each Set-Cookie header so the session survives an app
                    // restart.
                    saveSessionId();
                }
            }
        }
    }

    /**
     * 封装HttpURLConnection请求参数的生成
     */
    public static HttpURLConnection BuildConnect(String pathUrl) {
        HttpURLConnection httpConn = null;
        try {
            // The in-memory session is empty after the process starts or after emptySessionId, so
            // it is reloaded from preferences first.
            if (StrUtil.isEmpty(gSessionID)) {
                loadSessionId();
            }
            // Any string containing "http" is taken as absolute. Otherwise a leading "ts/" or
            // "/ts/" (index 0 or 1) is stripped before the base is prefixed, e.g.
            // "/ts/ord/add" becomes base + "ord/add". The base is the system property
            // "tuosheng.server" when set.
            if (!pathUrl.contains("http")) {
                int idx = pathUrl.indexOf("ts/");
                if (idx > -1 && idx < 2) {
                    pathUrl = pathUrl.substring(idx + 3);
                }
                pathUrl = System.getProperty("tuosheng.server", "https://app.example/ts/") + pathUrl;
            }
            URL url = new URL(pathUrl);
            if (url.getProtocol().equalsIgnoreCase("https")) {
                setHTTPSAttribute();
            }
            httpConn = (HttpURLConnection) url.openConnection();
            // The whole accumulated cookie string is sent, e.g. "a=1;b=2;".
            if (!TextUtils.isEmpty(gSessionID))
                httpConn.setRequestProperty("Cookie", gSessionID);
        } catch (Exception ex) {
            // Any failure, including a malformed URL, yields null, which callers treat as a
            // connection error.
            AppGlobal.LogException(ex);
            httpConn = null;
        }
        return httpConn;
    }

    /**
     * 封装HttpURLConnection请求参数的生成
     */
    static HttpURLConnection BuildSimple(String pathUrl, String requestString, int timeout_ms) {
        HttpURLConnection httpConn = BuildConnect(pathUrl);

        try {
            // A null from BuildConnect is passed through; a later failure, including one while
            // writing the body, also returns null.
            if (httpConn == null) return null;
            // Output only with a body: a connection with output turns a GET into a POST.
            httpConn.setDoOutput(requestString != null);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            // Login responses are not followed automatically, so getResponse can read the Location
            // header of the redirect.
            if (pathUrl.contains(URL_USER_LOGIN)) {
                httpConn.setInstanceFollowRedirects(false);
            } else {
                httpConn.setInstanceFollowRedirects(true);
            }
            // GET is used only when the path has a query string and there is no body; every other
            // request, even one without a body, is sent as POST.
            if (pathUrl.indexOf('?') != -1 && requestString == null) {
                httpConn.setRequestMethod("GET");
            } else {
                httpConn.setRequestMethod("POST");
            }
            httpConn.setConnectTimeout(timeout_ms);
            httpConn.setReadTimeout(timeout_ms);
            if (requestString != null) {
                // Content-Length counts UTF-8 bytes rather than characters, so it matches what is
                // written for non-ASCII text.
                byte[] requestStringBytes = requestString.getBytes("UTF-8");
                httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpConn.setRequestProperty("Content-Length", requestStringBytes.length + "");
                httpConn.setRequestProperty("Charset", "UTF-8");
                OutputStream outputStream = httpConn.getOutputStream();
                outputStream.write(requestStringBytes);
                outputStream.close();
            }
        } catch (Exception ex) {

            AppGlobal.LogException(ex);
            httpConn = null;
        }
        return httpConn;
    }

    /**
     * 获取SessionID
     */
    public static String getSessionID() {
        return gSessionID;
    }

    /**
     * 清除SessionID
     *
     */
    public static void emptySessionId() {
        gSessionID = "";
        saveSessionId();
    }

    /**
     * Concatenation of "name=value;" cookie pairs, persisted under the preference key "sessionId";
     * empty means no session.
     */
    static String gSessionID = "";

    /**
     * 保存SessionID
     *
     */
    static void saveSessionId() {
        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        // When DealCfg has no context, isRight() is false and nothing is written.
        if (cf.isRight()) {
            cf.setValue("sessionId", gSessionID);
        }
    }

    /**
     * 加载SessionID
     *
     */
    static void loadSessionId() {
        DealCfg cf = new DealCfg(AppGlobal.getTheApp());
        if (cf.isRight()) {
            // A missing key yields an empty string from DealCfg, which leaves gSessionID empty.
            gSessionID = cf.getValue("sessionId");
        }
    }

    /**
     * 无需发送请求参数
     */
    public static String getResponse(String pathUrl) {
        return getResponse(pathUrl, null, ConnectTimeOut);
    }

    /**
     * xml,json格式Http请求,默认超时时间
     */
    public static String getResponse(String pathUrl, String requestString) {
        return getResponse(pathUrl, requestString, ConnectTimeOut);
    }

    /**
     * xml,json格式Http请求实现
     */
    public static String getResponse(String pathUrl, String requestString, int timeout_ms) {
        // Cleared first so that an error from an earlier call is not reported for this one.
        strLastErr = "";
        HttpURLConnection httpConn = BuildSimple(pathUrl, requestString, timeout_ms);
        // A null return with strLastErr set means the connection could not be built or the body
        // could not be sent.
        if (httpConn == null) {
            strLastErr = AppGlobal.getResString(R.string.network_error_connect);
            return null;
        }
        String respond = null;
        try {
            int responseCode = httpConn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuilder sb = new StringBuilder();
                // The reply is decoded as UTF-8 line by line. Each line is trimmed, blank lines
                // are dropped, and every kept line ends with "\n", e.g. " {a}" followed by an
                // empty line becomes "{a}\n".
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), "UTF-8"));
                String readLine = responseReader.readLine();
                while (readLine != null) {
                    readLine = readLine.trim();
                    if (!TextUtils.isEmpty(readLine))
                        sb.append(readLine).append("\n");
                    readLine = responseReader.readLine();
                }
                responseReader.close();
                respond = sb.toString();
            } else {
                // A non-200 code leaves respond null but still falls through, so cookies and the
                // login redirect are processed.
                strLastErr = AppGlobal.getResString(R.string.network_error_connect) + "\n responseCode:" + responseCode;
            }
            // Exact comparison with the relative logout constant, so a caller passing a full URL
            // does not clear the session here.
            if (pathUrl.equals(URL_USER_LOGOUT)) {
                emptySessionId();
            } else {
                // Runs before the login redirect below, so the recursive request already sends the
                // cookie set by the login reply.
                getSession(httpConn);
            }
            //登录成功后使用httpConn.getHeaderField("Location") 里面返回要访问的url
            if (pathUrl.contains(URL_USER_LOGIN)) {
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    String url = httpConn.getHeaderField("Location");
                    // Only a redirect to the result page is followed. It goes through a recursive
                    // call that resets strLastErr and returns that page's body, while any other
                    // redirect leaves respond null.
                    if (url.indexOf(URL_LOGIN_RESULT) != -1) {
                        respond = getResponse(url, null, timeout_ms);
                    }
                } else if (responseCode != HttpURLConnection.HTTP_OK) {
                    strLastErr = AppGlobal.getResString(R.string.network_error_connect) + "\n responseCode:" + responseCode;
                }
            }
        } catch (Exception ex) {
            AppGlobal.LogException(ex);
            // Read or stream errors replace any earlier message with the plain connection error,
            // and respond keeps whatever was set before the exception.
            strLastErr = AppGlobal.getResString(R.string.network_error_connect);
        } finally {
            // Disconnect runs on every path, including after the recursive redirect request.
            httpConn.disconnect();
        }
        return respond;
    }

    /**
     * True only when strJson parses as an object whose "result" equals "success" ignoring case. An
     * empty or unparsable string returns false without touching strLastMessage or strLastResult.
     */
    public static boolean dealJsonResult(String strJson) {
        boolean b = false;
        if (!StrUtil.isEmpty(strJson)) {
            JSONObject jObj = JsonUtil.getJsonObject(strJson);
            if (jObj != null) {
                strLastMessage = JsonUtil.getString(jObj, "message");
                String result = JsonUtil.getString(jObj, "result");
                b = dealResult(result);
            }
        }
        return b;
    }

    /**
     * Success clears strLastResult; any other value, including the empty string from a missing
     * key, is stored there and logged.
     */
    public static boolean dealResult(String result) {
        boolean b = false;
        if (SUCCESS.equalsIgnoreCase(result)) {
            b = true;
            strLastResult = "";
        } else {
            strLastResult = result;
            AppGlobal.LogDebug(strLastResult);
        }
        return b;
    }
}
