/* Stand-in for OkGo's DeleteRequest (see OkGo.java and BaseRequest.java). */
package com.lzy.okgo.request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
