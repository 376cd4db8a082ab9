/*
 * request chooses GET or POST from the shared PelrolixConfig.mMethodType, builds the matching
 * Apache request, and hands it to execute. execute runs it on a new DefaultHttpClient and shuts
 * that client down afterwards. An instance is set up by assigning nAPI and responseHandler before
 * a request method is called.
 */
package soldelix.apiclass;

import java.io.IOException;
import java.util.List;

import net.pelrolix.util.CLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one request on the calling thread and hands the response to responseHandler; callers run
 * it on their own worker threads. What responseHandler returns is what the request methods
 * return. When the request cannot be completed (no connection, or responseHandler throws an
 * IOException such as ClientProtocolException for an unexpected status), they return
 * "http_error", the same marker that callers use when there is no network.
 */
public class HTTP_Network {

    private final String TAG = "HTTP_Network";

    /**
     * The API number of the request, for the log only.
     */
    public int nAPI = 0;

    public ResponseHandler<String> responseHandler = null;

    /**
     * Sends as POST or GET, as PelrolixConfig.mMethodType says.
     */
    public String request(String url, List<? extends NameValuePair> params) {
        // The setting is read on every call, so changing it affects the next request.
        if (PelrolixConfig.mMethodType == PelrolixConfig.MethodType.GET) {
            return requestGet(url, params);
        }
        return requestPost(url, params);
    }

    /**
     * POST with params form-encoded in UTF-8 as the body.
     */
    public String requestPost(String url, List<? extends NameValuePair> params) {
        CLog.d(TAG, "api " + nAPI + " POST " + url);

        try {
            HttpPost tPost = new HttpPost(url);
            if (params != null) {
                // With null params the POST is sent with no body.
                tPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            }
            // An UnsupportedEncodingException from the entity is also an IOException, so it too
            // ends in "http_error".
            return execute(tPost);
        } catch (IOException e) {
            CLog.d(TAG, "api " + nAPI + " POST failed : " + e);
            return "http_error";
        }
    }

    /**
     * GET with params UTF-8 encoded into the query string.
     */
    public String requestGet(String url, List<? extends NameValuePair> params) {
        String tURL = url;
        if (params != null && !params.isEmpty()) {
            // Uses "&" when the URL already has a query string, so "a.jsp?x=1" with y=2 becomes
            // "a.jsp?x=1&y=2".
            tURL = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
        }
        // Logs the address without its parameters.
        CLog.d(TAG, "api " + nAPI + " GET " + url);

        try {
            return execute(new HttpGet(tURL));
        } catch (IOException e) {
            CLog.d(TAG, "api " + nAPI + " GET failed : " + e);
            return "http_error";
        }
    }

    private String execute(HttpUriRequest request) throws IOException {
        // A new client for each call, so no connection is reused between requests.
        DefaultHttpClient tClient = new DefaultHttpClient();
        try {
            return tClient.execute(request, responseHandler);
        } finally {
            // Runs even when the handler throws, so the client's connections are always released.
            tClient.getConnectionManager().shutdown();
        }
    }
}
