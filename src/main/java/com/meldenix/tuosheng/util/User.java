/*
 * Keeps the logged-in account's profile and persists it as key/value entries through DealCfg,
 * publishing each loaded or saved user to AppGlobal. doLogin sends the typed name and the MD5 of
 * the password to the Spring Security check endpoint. On success it fetches user/retrieve, builds
 * a User from its "dept" and "user" objects, saves it with SaveUser and registers the push channel
 * with doBind. loadUser rebuilds a User from the same keys SaveUser writes, so both must use
 * identical key names. doLogout calls SaveUser with null, which writes empty values over every
 * key. The privilege string feeds both the numeric user type and the canDeal permission checks.
 */
package com.meldenix.tuosheng.util;

import android.content.Context;

import com.meldenix.tuosheng.AppGlobal;

import org.json.JSONObject;

public class User {
	/**
	 * Possible values of userType, which doLogin fills from PrivateToType and loadUser reads back
	 * from the "type" key.
	 */
	public static int USER_TYPE_FH = 1,
					USER_TYPE_ZH = 2,
					USER_TYPE_QD = 3 ;
	private Integer id ;
	private String userId ;
	private String userName ;
	private String phone ;
	private String password ;
	/**
	 * Privilege string: canDealZcm and canDealKaiHu look for letters anywhere in it, and
	 * PrivateToType reads its second and third characters as the user type.
	 */
	private String privateId ;
	private String userImage ;
	private String depId ;
	private String depName ;
	private int userType ;
	/**
	 * @return the id
	 */
	public Integer getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the userImage
	 */
	public String getUserImage() {
		return userImage;
	}
	/**
	 * @param userImage the userImage to set
	 */
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getPrivateId() {
		return privateId;
	}
	public void setPrivateId(String privId) {
		this.privateId = privId;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	/**
	 * A null privilege string throws NullPointerException here. A User built by loadUser always
	 * has a non-empty one, because loadUser requires the "private" key.
	 */
	public boolean canDealZcm(){
		return (privateId.contains("A")) ;
	}
	/**
	 * The letter may appear at any position, so "A02B" passes both this check and canDealZcm.
	 */
	public boolean canDealKaiHu(){
		return (privateId.contains("B")) ;
	}
	/**
	 * @return the depId
	 */
	public String getDepId() {
		return depId;
	}
	/**
	 * @param depId the depId to set
	 */
	public void setDepId(String depId) {
		this.depId = depId;
	}
	/**
	 * @return the depName
	 */
	public String getDepName() {
		return depName;
	}
	/**
	 * @param depName the depName to set
	 */
	public void setDepName(String depName) {
		this.depName = depName;
	}
	/**
	 * Returns null unless account, password and privilege are all stored and non-empty.
	 * AppGlobal.setUser still runs in that case, so the global user matches what is stored,
	 * including null.
	 */
	public static User loadUser(Context context){
		User user = null ;
		DealCfg cf = new DealCfg(context);
		if (!StrUtil.isEmpty(cf.getValue("userAccount"))
				&& !StrUtil.isEmpty(cf.getValue("password"))
				&& !StrUtil.isEmpty(cf.getValue("private"))) {
			user = new User();
			// The id and the type are stored as ints, unlike the other fields.
			user.setId(cf.getIntValue("userId"));
			user.setUserId(cf.getValue("userAccount"));
			user.setUserName(cf.getValue("username"));
			user.setPassword(cf.getValue("password"));
			user.setPhone(cf.getValue("phone"));
			user.setPrivateId(cf.getValue("private"));
			user.setUserType(cf.getIntValue("type"));
			user.setUserImage(cf.getValue("image"));
			user.setDepId(cf.getValue("depIds"));
			user.setDepName(cf.getValue("depName"));
		}
		AppGlobal.setUser(user);
		return user ;
	}
	/**
	 * Key names must match those read in loadUser. Note the department id uses "depIds".
	 */
	public static void SaveUser(Context context,User user){
		DealCfg cf = new DealCfg(context);
		if(user!=null){
			// getId() is unboxed here, so a user saved through this branch needs a non-null id.
			cf.setIntValue( "userId", user.getId());
			cf.setValue("userAccount", user.getUserId());
			cf.setValue("username", user.getUserName());
			cf.setValue("password", user.getPassword());
			cf.setValue("phone", user.getPhone());
			cf.setIntValue("type",user.getUserType());
			cf.setValue("private", user.getPrivateId());
			cf.setValue("image", user.getUserImage());
			cf.setValue("depIds", user.getDepId());
			cf.setValue("depName", user.getDepName());
		}else{
			// A null user overwrites every key, which makes a later loadUser return null.
			cf.setIntValue( "userId",0);
			cf.setValue("userAccount", null);
			cf.setValue("username", null);
			cf.setValue("password", null);
			cf.setValue("phone", null);
			cf.setValue("private", null);
			cf.setIntValue("type",0);
			cf.setValue("image", null);
			cf.setValue("depIds", null);
			cf.setValue("depName", null);
		}
		AppGlobal.setUser(user);
	}
	/**
	 * Logging out only clears the stored user and the AppGlobal copy; no request is sent to the
	 * server.
	 */
	public static void doLogout(Context context){
		SaveUser(context,null) ;
	}
	// the user type is encoded in characters 1..2 of the privilege id
	public static int PrivateToType(String str){
		// Strings shorter than three characters give 0. For "X03B", substring(1,3) is "03", which
		// goes to StrUtil.parseInt.
		if(!StrUtil.isEmpty(str) && str.length()>=3){
			String strUsereType = str.substring(1,3) ;
			return StrUtil.parseInt(strUsereType) ;
		}
		return 0 ;
	}
	/**
	 * Returns null if either request fails, if a response is empty, or if a result field is
	 * rejected by HttpUtil.dealResult. Otherwise it returns the saved user.
	 */
	public static User doLogin(Context context,String userName,String pwd){
		User user = null ;
		// Form body: the user name is URL-encoded, the password goes as its MD5 hex, and
		// remember-me is requested.
		String param = "j_username="+StrUtil.urlEncode(userName)
				+"&j_password="+MD5.getMD5(pwd)
				+"&_spring_security_remember_me=true";
		String strJson = HttpUtil.getResponse("j_spring_security_check",param) ;
		if(!StrUtil.isEmpty(strJson)){
			JSONObject json = JsonUtil.getJsonObject(strJson) ;
			if(json!=null){
				String result = JsonUtil.getString(json, "result") ;
				if(HttpUtil.dealResult(result)){
					// The profile request is made only after the login result passes dealResult.
					strJson = HttpUtil.getResponse("user/retrieve");
					if(!StrUtil.isEmpty(strJson)){
						json = JsonUtil.getJsonObject(strJson) ;
						if(HttpUtil.dealResult(JsonUtil.getString(json, "result"))){
							AppGlobal.LogDebug(strJson);
							user = new User();
							JSONObject jdept = JsonUtil.getJsonObject(json,"dept") ;
							user.setDepId(JsonUtil.getString(jdept, "deptId"));
							user.setDepName(JsonUtil.getString(jdept, "deptName"));
							JSONObject juser = JsonUtil.getJsonObject(json,"user") ;
							user.setId(JsonUtil.getInt(juser, "id"));
							// The account id is the name as the user typed it, not a value
							// returned by the server.
							user.setUserId(userName);
							user.setUserName(JsonUtil.getString(juser, "userName"));
							// kept, and saved, only as the MD5 hex that the server is sent, never as typed
							user.setPassword(MD5.getMD5(pwd));
							String privStr = JsonUtil.getString(juser,"privId") ;
							user.setPrivateId(privStr);
							user.setPhone(JsonUtil.getString(juser, "phoneNum"));
							// The type comes from the privilege string, e.g. a privId of "X02"
							// gives 2.
							int type = PrivateToType(privStr);
							user.setUserType(type);
							String headFileName  = JsonUtil.getString(juser, "headFileName");
							AppGlobal.LogDebug("headFileName:"+headFileName);
							// An empty head file name leaves userImage null rather than storing an
							// empty string.
							if(!StrUtil.isEmpty(headFileName)){
								user.setUserImage(headFileName);
							}
							// The user is saved before binding, so AppGlobal already holds the new
							// user when the channel is registered.
							SaveUser(context,user);
							doBind();
						}
					}
				}
			}
		}
		return user ;
	}
	/**
	 * Does nothing until a push channel id is known. The binding response is only logged, not
	 * checked.
	 */
	public static void doBind(){
		if(!StrUtil.isEmpty(AppGlobal.gChannelId)){
			String param = "id="+AppGlobal.gChannelId
					+ "&deviceType=Android"; 
			String ret = HttpUtil.getResponse("user/device/binding",param);
			AppGlobal.LogDebug(ret) ;
		}
	}
	
}
