/*
 * Declares how requests reach the host's HTTP stack. A caller fills a Request and passes it to
 * sendRequest together with an OnHttpListener. The outcome comes back through the listener's
 * callbacks, and the last of them hands over a Response whose codes are text.
 */
package com.uc.weex;

import java.util.List;
import java.util.Map;

/**
 * The host's HTTP stack, used for bundles and requests of the pages.
 */
public interface HttpAdapter {
    void sendRequest(Request request, OnHttpListener listener);

    final class Request {
        public String url;
        public String method;
        public String body;
        public Map<String, String> paramMap;
        public int timeoutMs;
    }

    final class Response {
        public String statusCode;
        public String errorCode;
        public String errorMsg;
        public byte[] originalData;
        public Map<String, Object> extendParams;
    }

    interface OnHttpListener {
        void onHttpStart();

        void onHttpUploadProgress(int uploadProgress);

        void onHttpResponseProgress(int loadedLength);

        /**
         * Here the status arrives as an int, while Response carries statusCode as a String.
         */
        void onHeadersReceived(int statusCode, Map<String, List<String>> headers);

        void onHttpFinish(Response response);
    }
}
