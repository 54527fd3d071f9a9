package and.qz;

/**
 * Receives the outcome of an HttpPostTask on the UI thread.
 */
public interface HttpPostHandler {
    //HTTP 200 の応答本文
    public void onPostCompleted(String sResp);

    //通信失敗またはHTTP 200 以外の理由
    public void onPostFailed(String sResp);
}
