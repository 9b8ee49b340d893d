/*
 * An immutable pair of a status code and the unparsed response text. ConnectServerObject marks a
 * failed request with -1 and "".
 */
package com.alnora.ynlgh.total.network;

/**
 * 服务器应答：状态码与数据原文
 */
public class IOStatusObject {
    private int status;
    private String raw;

    public IOStatusObject(int status, String raw) {
        this.status = status;
        this.raw = raw;
    }

    public int getStatus() {
        return status;
    }

    public String getRaw() {
        return raw;
    }
}
