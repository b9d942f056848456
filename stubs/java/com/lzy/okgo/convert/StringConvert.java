/* Stand-in for OkGo's StringConvert (see OkGo.java): reads a whole response body as text. */
package com.lzy.okgo.convert;

import java.io.IOException;

import okhttp3.Response;

public class StringConvert {

    public static StringConvert create() {
        return new StringConvert();
    }

    public String convertSuccess(Response response) throws IOException {
        return response.body().string();
    }
}
