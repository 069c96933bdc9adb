/*
 * The outcome of a request: its HTTP status code and the raw reply bytes.
 */
package cn.com.evteria.basetool.io;

public class QHttpResponse {
    public int statusCode;
    public byte[] data;
}
