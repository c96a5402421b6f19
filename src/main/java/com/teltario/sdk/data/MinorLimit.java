/*
 * Gson-mapped answer with a can_login flag, a reason string and an optional nested dialog holding
 * a title, content and an enforce flag.
 */
package com.teltario.sdk.data;

import com.google.gson.annotations.SerializedName;

public class MinorLimit {
	/**
	 * Nested dialog payload. enforce stays false when its key is missing.
	 */
	public static class OfflineDialogEntity {
		private String content;

		private boolean enforce;

		private String title;

		public String getContent() {
			return content;
		}

		public String getTitle() {
			return title;
		}

		public boolean isEnforce() {
			return enforce;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setEnforce(boolean enforce) {
			this.enforce = enforce;
		}

		public void setTitle(String title) {
			this.title = title;
		}

	}

	/**
	 * When can_login is absent the field keeps its default, so isCanLogin() returns false.
	 */
	@SerializedName("can_login")
	private boolean canLogin;

	private MinorLimit.OfflineDialogEntity dialog;

	private String reason;

	public MinorLimit.OfflineDialogEntity getDialog() {
		return dialog;
	}

	public String getReason() {
		return reason;
	}

	public boolean isCanLogin() {
		return canLogin;
	}

	public void setCanLogin(boolean canLogin) {
		this.canLogin = canLogin;
	}

	public void setDialog(MinorLimit.OfflineDialogEntity dialog) {
		this.dialog = dialog;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
