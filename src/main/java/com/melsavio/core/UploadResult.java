/*
 * Pairs a response status code with its raw body bytes.
 */
package com.melsavio.core;

public class UploadResult {
    public int statusCode;
    public byte[] body;

    public UploadResult(int code, byte[] body) {
        this.statusCode = code;
        this.body = body;
    }
}
