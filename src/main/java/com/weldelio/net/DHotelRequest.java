/*
 * Holds one request's URL, parameters, response handler, description and login prompt in public
 * mutable fields; the constructor only copies its arguments in.
 */
package com.weldelio.net;

public class DHotelRequest {
	public String description;
	public DHotelRequestParams requestparams;
	public DHotelResponseHandler responsehandler;
	public String url;
	public String loginPrompt;

	public DHotelRequest(String url, DHotelRequestParams requestParams,
			DHotelResponseHandler responseHandler, String description,
			String loginPrompt) {
		this.url = url;
		this.requestparams = requestParams;
		this.responsehandler = responseHandler;
		this.description = description;
		this.loginPrompt = loginPrompt;
	}
}
