package com.pribevio.isz.admin;

import com.pribevio.isz.Request;

/**
 * Extension of the com.pribevio.isz.Request object to allow a request to carry model parameter information
 */
public class NewRequest extends Request {

	// our model parameters
	private ModelParameters modelParameters;

	/**
	 * Joins the request text and request type used by the base Request with the parameters the
	 * model needs when the reply is handled.
	 */
	public NewRequest(final String request, final int requestType,
			final ModelParameters mp) {
		super(request, requestType);
		modelParameters = mp;
	}

	/**
	 * Gets our Model parameters
	 */
	public ModelParameters getModelParameters() {
		return modelParameters;
	}
}
