/*
 * Carries a parsed login response as Gson-mapped fields: an action string, a method string, a
 * Token and a User. Token nests an AccessToken and a RefreshToken. Each of those holds a value
 * string and a long expiry. The only logic is hasIdCard, which looks into the nested User. All
 * other members are plain get/set with no checks, so any field may be null, or 0 or false, when
 * the JSON lacks its key.
 */
package com.teltario.sdk.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Login {

	private String action;
	
	/**
	 * Gson reads this field from the key login_method. The unannotated fields action, token and
	 * user are read under their own names.
	 */
	@SerializedName("login_method")
	private String loginMethod;

	private Token token;

	private User user;

	public String getAction() {
		return action;
	}

	public String getLoginMethod() {
		return loginMethod;
	}

	public Token getToken() {
		return token;
	}

	public User getUser() {
		return user;
	}
	
	/**
	 * True only when a User is present and its idCard is neither null nor "". TextUtils.isEmpty
	 * covers both cases, so an idCard of "" gives false. With no user the check stops before
	 * touching idCard and gives false.
	 */
	public boolean hasIdCard() {
		return user != null && !TextUtils.isEmpty(user.idCard);
	}
	
	public void setAction(String action) {
		this.action = action;
	}
	
	public void setLoginMethod(String loginMethod) {
		this.loginMethod = loginMethod;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Same shape as RefreshToken. The unit of expire is not fixed here, and expire stays 0 when
	 * the JSON lacks it.
	 */
	public static class AccessToken {

		private long expire;

		private String value;

		public long getExpire() {
			return expire;
		}

		public String getValue() {
			return value;
		}

		public void setExpire(long expire) {
			this.expire = expire;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public static class RefreshToken {

		private long expire;

		private String value;

		public long getExpire() {
			return expire;
		}

		public String getValue() {
			return value;
		}

		public void setExpire(long expire) {
			this.expire = expire;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Either token may be null if the JSON omits access or refresh.
	 */
	public static class Token {

		private AccessToken access;

		private RefreshToken refresh;

		public AccessToken getAccess() {
			return access;
		}

		public RefreshToken getRefresh() {
			return refresh;
		}

		public void setAccess(AccessToken access) {
			this.access = access;
		}

		public void setRefresh(RefreshToken refresh) {
			this.refresh = refresh;
		}
	}

	/**
	 * The snake_case keys are mapped through SerializedName. The booleans firstLogin, minor and
	 * rebateTip stay false when their keys are missing.
	 */
	public static class User {

		private String birthday;

		private String gender;

		private String icon;

		@SerializedName("id_card")
		private String idCard;

		@SerializedName("id_status")
		private String idStatus;

		@SerializedName("first_login")
		private boolean firstLogin;

		/**
		 * The JSON key is is_minor, while the accessors are isMinor() and setMinor().
		 */
		@SerializedName("is_minor")
		private boolean minor;

		private String mobile;

		private String nickname;

		private String qq;

		@SerializedName("real_name")
		private String realName;

		@SerializedName("rebate_tip")
		private boolean rebateTip;

		private String username;

		public String getBirthday() {
			return birthday;
		}

		public String getGender() {
			return gender;
		}

		public String getIcon() {
			return icon;
		}

		public String getIdCard() {
			return idCard;
		}

		public String getIdStatus() {
			return idStatus;
		}

		public String getMobile() {
			return mobile;
		}

		public String getNickname() {
			return nickname;
		}

		public String getQq() {
			return qq;
		}

		public String getRealName() {
			return realName;
		}

		public String getUsername() {
			return username;
		}

		public boolean isFirstLogin() {
			return firstLogin;
		}

		public boolean isMinor() {
			return minor;
		}

		public boolean isRebateTip() {
			return rebateTip;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public void setFirstLogin(boolean firstLogin) {
			this.firstLogin = firstLogin;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setIdCard(String idCard) {
			this.idCard = idCard;
		}

		public void setIdStatus(String idStatus) {
			this.idStatus = idStatus;
		}

		public void setMinor(boolean minor) {
			this.minor = minor;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setQq(String qq) {
			this.qq = qq;
		}

		public void setRealName(String realName) {
			this.realName = realName;
		}

		public void setRebateTip(boolean rebateTip) {
			this.rebateTip = rebateTip;
		}

		public void setUsername(String username) {
			this.username = username;
		}
	}
}
