/*
 * Sends one HTTP request with OkHttp and hands the outcome to a caller-supplied RequestHelper.
 * setRequestHelper comes first, and it also picks an OkHttp client that either does or does not
 * follow redirects. requestPing then asks the helper for the URL, method and body, builds the
 * request in getRequest with any headers from setRequestHeader, and enqueues it. Each outcome ends
 * in onRequestFinished with a body string, a redirect location or first cookie for the helper
 * named GDRequestHelper, or an error message with success false.
 */
package com.alvolor.app.Utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JReq {
    private final String TAG = "JsonRequest";
    private final Context mContext;
    /**
     * Null until setRequestHelper runs; requestPing does nothing while it is null.
     */
    private RequestHelper mRequestHelper = null;
    private String mRequestHelperName = null;
    private OkHttpClient mOkHttpClient;
    private HashMap<String, String> mHeadMap;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");


    /**
     * Callbacks a caller implements to describe a request and receive its result;
     * onRequestFinished runs on OkHttp's callback thread except when the URL is null.
     */
    public interface RequestHelper {
        enum Method {
            GET,
            POST
        }

        Method getMethod();

        boolean confirmRedirect();

        String getRequestURL();

        String getRequestJsonData();

        void onRequestFinished(Response response, String jsonString, boolean success, String errorMessage);
    }

    public JReq(Context context) {
        this.mContext = context;
    }

    public void setRequestHelper(RequestHelper requestHelper, String name) {
        this.mRequestHelper = requestHelper;
        this.mRequestHelperName = name;
        // A client that does not follow redirects lets a 302 reach onResponse, where its location
        // header can be read.
        if (!mRequestHelper.confirmRedirect()) {
            mOkHttpClient = CommonUtils.getOkHttpClientWithoutRedirect();
        } else {
            mOkHttpClient = CommonUtils.getOkHttpClient();
        }
    }

    public void requestPing() {
        postData();
    }

    /**
     * The map is kept by reference, so later changes to it affect requests built afterwards.
     */
    public void setRequestHeader(HashMap<String, String> map) {
        mHeadMap = map;
    }

    /**
     * Builds from the helper's method: GET carries only the URL, tag and headers, while POST also
     * sends getRequestJsonData as a UTF-8 JSON body. The helper name becomes the request tag. It
     * calls mRequestHelper directly, so setRequestHelper must run first.
     */
    public Request getRequest(String url) {
        Request.Builder builder = new Request.Builder();
        if (mRequestHelper.getMethod() == RequestHelper.Method.GET) {
            builder.url(url).tag(mRequestHelperName);
            if (mHeadMap != null) {
                for (Map.Entry<String, String> entry: mHeadMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }else {
            RequestBody body = RequestBody.create(JSON, mRequestHelper.getRequestJsonData());
            if (mHeadMap != null) {
                for (Map.Entry<String, String> entry: mHeadMap.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            builder.url(url).tag(mRequestHelperName).post(body);
        }
        return builder.build();
    }

    private void postData() {
        if (mRequestHelper == null) {
            return;
        }
        final String url = mRequestHelper.getRequestURL();
        // A missing URL is reported at once on the calling thread, before any network work.
        if (url == null) {
            mRequestHelper.onRequestFinished(
                    null,
                    null,
                    false,
                    "error: url is null"
            );
            return;
        }
        Request request = getRequest(url);
        // enqueue returns immediately; the result arrives later on an OkHttp worker thread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            public void onFailure(Call call, IOException e) {
                try {
                    mRequestHelper.onRequestFinished(
                            null,
                            null,
                            false,
                            e.toString()
                    );
                } catch (Exception ee) {
                    ee.printStackTrace();
                    // Reached when the helper itself threw; it is called once more with the same
                    // message, and a second throw leaves this callback.
                    mRequestHelper.onRequestFinished(
                            null,
                            null,
                            false,
                            e.toString()
                    );
                }
            }

            public void onResponse(Call call, Response response) throws IOException{
                Log.d(TAG, "response.code() = " + response.code());
                try {
                    // 2xx and 302 count as success, so a 204 goes on to read the body while a 404
                    // goes to the error branch.
                    if ((response.code() >= 200 && response.code() < 300)  ||
                            response.code() == 302) {
                        Log.d(
                                TAG,
                                "[okhttp.success] " + mRequestHelperName + ":" + response.code()
                        );

                        Headers headers = response.headers();

                        // For the helper named GDRequestHelper only, a 302 passes the location
                        // header and a 200 passes the first set-cookie value in place of a body;
                        // OkHttp header lookup ignores case, so Location also matches.
                        if (mRequestHelperName.equals("GDRequestHelper") &&
                                response.code() == 302 && headers.get("location") != null) {
                            // 获取‘location’
                            mRequestHelper.onRequestFinished(
                                    response,
                                    headers.get("location"),
                                    true,
                                    null
                            );
                        } else if (mRequestHelperName.equals("GDRequestHelper") &&
                                response.code() == 200 && headers.get("set-cookie") != null) {
                            // 获取第一个set-cookie
                            mRequestHelper.onRequestFinished(
                                    response,
                                    headers.values("set-cookie").get(0),
                                    true,
                                    null
                            );
                        } else {
                            // OkHttp unpacks gzip itself only when it added Accept-Encoding on its
                            // own. If the header map sets Accept-Encoding, the body arrives still
                            // compressed with its Content-Encoding header intact, and it is
                            // unpacked by hand here.
                            String jsonString = "";
                            // 判断返回包是否使用gzip压缩
                            if (headers.get("Content-Encoding") != null &&
                                    headers.get("Content-Encoding").equals("gzip")) {
                                // 返回包为gzip压缩格式，手动解压
                                GZIPInputStream gzipInputStream;
                                try {
                                    gzipInputStream = new GZIPInputStream(
                                            new ByteArrayInputStream(response.body().bytes())
                                    );
                                    InputStreamReader isr = new InputStreamReader(gzipInputStream);
                                    BufferedReader br = new BufferedReader(isr);
                                    String line;
                                    // readLine drops line endings, so a body of "a\nb" comes out
                                    // as "ab".
                                    while ((line = br.readLine()) != null) {
                                        jsonString += line;
                                    }
                                    isr.close();
                                    br.close();
                                    gzipInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A broken gzip stream is reported with the response but no
                                    // text; the return skips the success callback, and finally
                                    // still closes the response.
                                    mRequestHelper.onRequestFinished(
                                            response,
                                            null,
                                            false,
                                            e.toString()
                                    );
                                    return;
                                }
                            } else {
                                // 返回包正常，直接获取string
                                jsonString = response.body().string();
                            }
                            mRequestHelper.onRequestFinished(
                                    response, jsonString, true, null
                            );
                        }

                    } else {
                        // Any other status gives a message of the form error:code, such as
                        // error:404.
                        mRequestHelper.onRequestFinished(
                                response,
                                null,
                                false,
                                "error:" + response.code()
                        );
                    }
                } catch (Exception e) {
                    // Catches anything thrown above, including from the helper's own callback, so
                    // a helper that throws on success is called a second time with success false
                    // and a null response.
                    e.printStackTrace();
                    mRequestHelper.onRequestFinished(
                            null,
                            null,
                            false,
                            e.toString()
                    );
                } finally {
                    // Frees the connection of an answer whose body was not read, after the helper
                    // has had it.
                    response.close();
                }
            }
        });

    }

}
