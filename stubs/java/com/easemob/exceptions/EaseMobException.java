// Stand-in for the chat SDK's com.easemob.exceptions.EaseMobException: a failure with the SDK's error
// code (-1015 = the account already exists, which BWelcome, BLogin and BPwd check).
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
