/* Stand-in for OkGo's PutRequest (see OkGo.java and BaseRequest.java). */
package com.lzy.okgo.request;

public class PutRequest extends BaseRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
