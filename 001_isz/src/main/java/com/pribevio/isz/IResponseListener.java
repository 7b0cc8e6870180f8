package com.pribevio.isz;

/**
 * This is an interface for any object that is interested in the (possibly delayed) response
 * to a request.
 *
 */
public interface IResponseListener {
	
	/**
	 * Called with the completed request, possibly later than the call that made it.
	 */
	public void handleResponse(Request req);
}
