/*
 * Stand-in for the old AdMob SDK's AdRequest: one request for an ad, and the type of the
 * reason a request failed (ErrorCode). No request fails here, so ErrorCode lists none.
 */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
