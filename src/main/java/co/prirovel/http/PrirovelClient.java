/*
 * Builds one asynchronous and one synchronous HTTP client and keeps them in static fields, so
 * every instance and static getter shares the pair made by the most recent constructor. Each
 * client gets a 30-second timeout, a persistent cookie store on the given context, a User-Agent
 * carrying the app version name and a JSON Accept header. The request methods record their url in
 * urlOnRequest, prefix relative paths with the base URL picked by RUN_MODE and hand off to the
 * async client. A PrirovelClient must be constructed before any request or static getter, since
 * client and clientSync are null until then.
 */
package co.prirovel.http;

import android.content.Context;
import android.content.pm.PackageInfo;

import co.prirovel.PrirovelConstants;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.StringEntity;

public class PrirovelClient {

    private static String URL_DEV = "https://www.api-host.example/";
    // The setting "prirovel.url_test" (a system property of the host) points testing at another server.
    private static String URL_TEST = System.getProperty("prirovel.url_test", "https://www.api-host.example/");
    public static String URL_PRODUCTION = "https://www.api-host.example/";
    private static String URL_DOMAIN= "www.api-host.example";

    public static final int HTTP_SUCCESS = 0;

    public static AsyncHttpClient client;
    public static SyncHttpClient clientSync;
    private Context applicationContext;

    /**
     * Holds the url exactly as passed to the last request method, relative or absolute, not the
     * full address. Concurrent requests overwrite one another, and the response handler clears it
     * on errors.
     */
    public static String urlOnRequest = "";

    public PrirovelClient(Context ctx) {

        clientSync = new SyncHttpClient();
        clientSync.setTimeout(30000); // set 30 seconds limit
        // Each client gets its own PersistentCookieStore object, both built on the same context.
        clientSync.setCookieStore(new PersistentCookieStore(ctx));

        client = new AsyncHttpClient();
        client.setTimeout(30000); // set 30 seconds limit
        client.setCookieStore(new PersistentCookieStore(ctx));

        PackageInfo pInfo = null;
        try {
            pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }

        // If the package lookup failed, no User-Agent header is added and the library's default
        // stays; with versionName "2.1" the header is "prirovel-android-2.1".
        if(pInfo!=null){
            client.addHeader("User-Agent","prirovel-android-"+pInfo.versionName);
            clientSync.addHeader("User-Agent","prirovel-android-"+pInfo.versionName);
        }

        client.addHeader("Accept", "application/json");
        clientSync.addHeader("Accept", "application/json");

        applicationContext = ctx;
    }

    public static PersistentCookieStore
    getPersistentCookieStore() {
        // Reads the store from the async client only; it is null-unsafe if no PrirovelClient has
        // been built yet.
        return  (PersistentCookieStore)client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
    }

    public void
    get(boolean isAbsolute, String url, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        if(isAbsolute)
            client.get(url, null, responseHandler);
        else
            client.get(getAbsoluteUrl(url), null, responseHandler);
    }


    public void
    get(boolean isAbsolute,String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        if(isAbsolute)
            client.get(url, params, responseHandler);
        else
            client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * Always treats url as relative to the base URL.
     */
    public void
    get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public void
    put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        client.put(getAbsoluteUrl(url), params, responseHandler);
    }

    public void
    delete(String url, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        client.delete(getAbsoluteUrl(url), responseHandler);
    }



    public void
    post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public void
    post(String url, StringEntity params,String contentType, AsyncHttpResponseHandler responseHandler) {
        // Unlike the other request methods, this overload leaves urlOnRequest unchanged; it passes
        // the caller's content type together with the stored context.
        client.post(applicationContext,getAbsoluteUrl(url), params,contentType, responseHandler);
    }

    public void
    post(String url, StringEntity params, AsyncHttpResponseHandler responseHandler) {
        urlOnRequest = url;
        // Sends the entity with a fixed application/json content type.
        client.post(applicationContext,getAbsoluteUrl(url), params,"application/json",responseHandler);
    }


    private static String
    getAbsoluteUrl(String relativeUrl) {
        // Plain concatenation. The base URLs end with a slash, so a relative path that starts with
        // one produces a double slash. When getBaseUrl returns an empty string, the relative path
        // is sent on its own.
        return getBaseUrl()+relativeUrl;
    }

    public static String
    getDomain() {
        return URL_DOMAIN;
    }

    // RUN_MODE: 3 production, 2 testing, 1 develop
    public static String
    getBaseUrl() {
        // Production returns its literal directly rather than reading URL_PRODUCTION.
        if(PrirovelConstants.RUN_MODE == 3) {
            return "https://www.api-host.example/";
        } else if(PrirovelConstants.RUN_MODE == 2) {
            return URL_TEST;
        } else if(PrirovelConstants.RUN_MODE == 1) {
            return URL_DEV;
        }

        // Any RUN_MODE other than 1, 2 or 3 leaves the base URL empty.
        return "";
    }


    /**
     * Returns null until a PrirovelClient has been constructed; each later construction replaces
     * the returned object.
     */
    public static AsyncHttpClient getClient() {
        return client;
    }

    public static SyncHttpClient getClientSync() {
        return clientSync;
    }
}
