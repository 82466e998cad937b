/*
 * Sends blocking HTTP GET and form POST requests and returns the response body as a string. Both
 * public methods only build the request and pass it to execute, which opens a new default client
 * for that one call and closes it afterwards, so no connection is reused between calls.
 */
package com.belnotec.cipher.client.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractResponseHandler;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    public static String httpGetString(String url) throws IOException {
        return execute(new HttpGet(url));
    }

    public static String httpPostString(String url, Map<String, String> params) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Pairs follow the map's key-set order; a null params map throws NullPointerException
        // here.
        for (String key : params.keySet()) {
            pairs.add(new BasicNameValuePair(key, params.get(key)));
        }
        HttpPost post = new HttpPost(url);
        // Names and values are percent-encoded as UTF-8, so non-ASCII values such as Chinese text
        // survive the form body.
        post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        return execute(post);
    }

    /**
     * 执行请求，返回UTF-8响应内容；错误状态抛出HttpResponseException
     */
    private static String execute(HttpUriRequest request) throws IOException {
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            // handleEntity is reached only for status codes below 300, and the handler returns
            // null when the response carries no entity.
            return client.execute(request, new AbstractResponseHandler<String>() {
                @Override
                public String handleEntity(HttpEntity entity) throws IOException {
                    // UTF-8 is only the fallback, used when the response's Content-Type names no
                    // charset.
                    return EntityUtils.toString(entity, "UTF-8");
                }
            });
        } finally {
            client.close();
        }
    }
}
