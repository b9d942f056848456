/* Stand-in for OkGo's PostRequest (see OkGo.java and BaseRequest.java). */
package com.lzy.okgo.request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
