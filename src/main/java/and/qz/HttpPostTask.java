/*
 * Builds a UTF-8 form body from key/value pairs, POSTs it on a background thread and gives the
 * outcome to an HttpPostHandler on the UI thread. Callers add every parameter with addPostParam
 * before execute, since doInBackground only reads the finished builder. The background step stores
 * either the response body or a failure reason in sResp and returns whether the status was 200.
 * onPostExecute then calls exactly one of the handler's two methods with that text.
 */
package and.qz;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs form-encoded (UTF-8) parameters in the background and reports the response to its
 * handler on the UI thread.
 */
public class HttpPostTask extends AsyncTask<Void, Void, Boolean> {
    private String sUrl;
    private HttpPostHandler handler;
    /**
     * Holds encoded key=value pairs joined by '&'; for example NAME "a b" then SCORE "100" give
     * NAME=a+b&SCORE=100.
     */
    private StringBuilder sbParams = new StringBuilder();
    //応答本文、または失敗の理由
    private String sResp;

    public HttpPostTask(Context context, String url, HttpPostHandler handler) {
        this.sUrl = url;
        this.handler = handler;
    }

    //POSTパラメータを追加
    public void addPostParam(String sKey, String sValue) {
        try {
            if (sbParams.length() > 0) {
                sbParams.append('&');
            }
            sbParams.append(URLEncoder.encode(sKey, "UTF-8")).append('=')
                .append(URLEncoder.encode(sValue, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(sUrl).openConnection();
            conn.setRequestMethod("POST");
            // Without output enabled, getOutputStream would throw instead of sending a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(sbParams.toString().getBytes("UTF-8"));
            os.close();

            // The body must be written and closed before this call, which sends the request and
            // waits for the status; any code but 200, such as 404, gives the reason "HTTP 404".
            int iCode = conn.getResponseCode();
            if (iCode != HttpURLConnection.HTTP_OK) {
                sResp = "HTTP " + iCode;
                return false;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int iLen;
            while ((iLen = is.read(buf)) > 0) {
                bos.write(buf, 0, iLen);
            }
            is.close();
            sResp = bos.toString("UTF-8");
            return true;
        } catch (Exception e) {
            // Any failure, such as an unreachable host, becomes the exception's class and message
            // as the reason.
            sResp = e.toString();
            return false;
        } finally {
            if (conn != null) {
                // Runs after each of the three returns; conn is still null if the URL could not be
                // built or opened.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean bOk) {
        if (bOk) {
            handler.onPostCompleted(sResp);
        } else {
            handler.onPostFailed(sResp);
        }
    }
}
