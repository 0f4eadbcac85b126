// Stand-in for the old Facebook Android SDK's FacebookError: the error the Facebook stand-in gives.
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
