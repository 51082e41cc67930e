/*
 * Response whose headers are a ResponseInfo, which supplies createResponse's content-length hint.
 */
package com.uc.a.a.https;

import com.uc.http.client.core.Response;

final class ApacheHttpResponse extends Response {
	ApacheHttpResponse(){
		httpHeaders = new ResponseInfo();
	}
}
