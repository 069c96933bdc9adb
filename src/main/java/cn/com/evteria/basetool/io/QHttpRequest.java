package cn.com.evteria.basetool.io;

import cn.com.evteria.basetool.utils.Pair;

import java.util.List;

/**
 * A request for WapHttpUtils.sendRequest: a GET when body is null or empty, else a POST of body
 * with contentType. headers may be null.
 */
public class QHttpRequest {
    public String url;
    public byte[] body;
    public String contentType;
    public List<Pair<String, String>> headers;

    /**
     * Keeps the references as given; body and headers are not copied, so later changes to them
     * show through.
     */
    public QHttpRequest(String url, byte[] body, String contentType, List<Pair<String, String>> headers) {
        this.url = url;
        this.body = body;
        this.contentType = contentType;
        this.headers = headers;
    }
}
