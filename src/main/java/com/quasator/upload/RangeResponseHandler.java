/*
 * Turns the range query's HTTP response into its whole body as a byte array, or null when there is
 * no entity; the status code is not checked.
 */
package com.quasator.upload;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

final class RangeResponseHandler implements ResponseHandler {
	final RangeQuery owner;
	
	RangeResponseHandler(RangeQuery rangeQuery) {
		owner = rangeQuery;
	}

	@Override
	public final Object handleResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			return EntityUtils.toByteArray(entity);
		} 
		
		return null;
	}
}
