/* Stand-in for OkGo's GetRequest (see OkGo.java and BaseRequest.java). */
package com.lzy.okgo.request;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }
}
