package belrerix.com.deleterecords;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the app's JSON requests through Volley and hands each reply to a {@link VolleyCallback}.
 * When the system property deleterecords.server is set (for example http://127.0.0.1:8080), every
 * request goes to that server instead, with the URL's path and query kept.
 */
public class NetworkCallCurepill {

    private static RequestQueue requestQueue;
    private static Context queueContext;
    private final Context mContext;

    public NetworkCallCurepill(Context context) {
        mContext = context.getApplicationContext();
    }

    public void getData(String url, VolleyCallback callback) {
        send(Request.Method.GET, url, null, callback);
    }

    public void insertData(String url, JSONObject body, VolleyCallback callback) {
        send(Request.Method.POST, url, body, callback);
    }

    private void send(int method, String url, JSONObject body, final VolleyCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onRequestError(error);
                    }
                });
        // Profiles and lists change with every delete, so replies are never served from a cache
        request.setShouldCache(false);
        queue().add(request);
    }

    /** One queue for the app; a new application context (a new process or test) gets a new one. */
    private RequestQueue queue() {
        if (requestQueue == null || queueContext != mContext) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            queueContext = mContext;
            requestQueue = Volley.newRequestQueue(mContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String server = System.getProperty("deleterecords.server");
                    if (server == null || server.isEmpty()) {
                        return originalUrl;
                    }
                    try {
                        return server + new URL(originalUrl).getFile();
                    } catch (MalformedURLException e) {
                        return originalUrl;
                    }
                }
            }));
        }
        return requestQueue;
    }

    public interface VolleyCallback {
        void onSuccessString(String result);

        void onSuccess(JSONObject result);

        void onRequestError(VolleyError error);
    }
}
