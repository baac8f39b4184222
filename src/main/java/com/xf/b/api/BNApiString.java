/*
 * Turns a server reply, given as status code plus response body, into a message for an account
 * operation. Each method first checks the global App.isShowOrginCodeTip flag: when it is set the
 * raw body is returned unchanged. Otherwise status 200 maps to a success string, and any other
 * status is matched against known English phrases in the body. The first phrase found chooses a
 * string resource, and no match falls back to a generic message for that operation.
 */
package com.xf.b.api;

import android.content.Context;

import com.sk.jujiao.R;
import com.xf.b.global.App;

public class BNApiString {
	/**
	 * Returns the raw body when the flag is set and an empty string otherwise; the status code and
	 * context are not consulted.
	 */
	public static String getCode(int statusCode, String content,
			Context c) {
		String s = "";
		if (App.isShowOrginCodeTip) {
			s = content;
		}
		return s;
	}

	public static String changeMobile(int statusCode,
			String content, Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				// Success yields null instead of a success text, unlike the other methods.
				s = null;
				break;
			default: {
				int id = 0;
				// Checks run in this order and the first match wins, so "none user or incorrect
				// password" is tested before "user not existed".
				if (content.contains("verification code expired")) {
					id = R.string.code_expired;
				} else if (content
						.contains("verification code mismatched")) {
					id = R.string.code_mismatched;
				} else if (content
						.contains("none user or incorrect password")) {
					id = R.string.b_person_mobile_userorpwd_error;
				} else if (content.contains("user not existed")) {
					id = R.string.noneuser;
				}
				// id stays 0 when no phrase matched, e.g. status 500 with body "server busy" shows
				// verify_unkonw.
				if (id == 0) {
					id = R.string.verify_unkonw;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}

	public static String reg(int statusCode, String content,
			Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				s = c.getResources().getString(R.string.reg_suc);
				break;
			default:
			{
				int id = 0;
				if (content.contains("verification code expired")) {
					id = R.string.code_expired;
				} else if (content
						.contains("verification code mismatched")) {
					id = R.string.code_mismatched;
				}
				if (id == 0) {
					id = R.string.reg_unkonw;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}

	public static String restUser(int statusCode, String content,
			Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				// A successful reset reuses the registration success string.
				s = c.getResources().getString(R.string.reg_suc);
				break;
			default:
			{
				int id = 0;
				if (content.contains("verification code expired")) {
					id = R.string.code_expired;
				} else if (content
						.contains("verification code mismatched")) {
					id = R.string.code_mismatched;
				} else if (content.contains("none user")) {
					id = R.string.noneuser;
				}
				if (id == 0) {
					id = R.string.reg_unkonw;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}

	public static String logout(int statusCode, String content,
			Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				s = c.getResources().getString(R.string.logout_suc);
				break;
			default:
			{
				int id = 0;
				// Any body containing "none user" maps to noneuser; every other non-200 reply gets
				// logout_unkonw.
				if (content.contains("none user")) {
					id = R.string.noneuser;
				}
				if (id == 0) {
					id = R.string.logout_unkonw;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}

	public static String updateUser(int statusCode, String content,
			Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				s = c.getResources().getString(R.string.updateuser_suc);
				break;
			default:
			{
				int id = 0;
				if (content.contains("none user")) {
					id = R.string.noneuser;
				}
				if (id == 0) {
					id = R.string.updateuser_unkonw;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}

	public static String sendCodeEmail(int statusCode, String content,
			Context c) {
		String s = "";
		if (!App.isShowOrginCodeTip) {
			switch (statusCode) {
			case 200:
				s = c.getResources().getString(R.string.emailcode_suc);
				break;
			default:
			{
				int id = 0;
				// Email-specific failures are tested before the shared verification-code phrases,
				// so a body containing both "sent failed" and "verification code expired" reports
				// the send failure.
				if (content.contains("none email")) {
					id = R.string.emailcode_none;
				} else if (content.contains("sent failed")) {
					id = R.string.emailcode_fail;
				} else if (content
						.contains("verification code mismatched")) {
					id = R.string.code_mismatched;
				} else if (content
						.contains("verification code expired")) {
					id = R.string.code_expired;
				}
				if (id == 0) {
					id = R.string.emailcode_unknow;
				}
				s = c.getResources().getString(id);
			}
				break;
			}
		} else {
			s = content;
		}
		return s;
	}
}
