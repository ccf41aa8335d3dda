/*
 * Plain holder for one server reply's three fields, with no logic of its own.
 */
package com.belnetia.dseelabsuperapp.net;

/**
 * 服务器应答 {"code":0,"message":"ok","data":...}：data 为 data 字段的文本（字符串不带引号，对象/数组为 JSON 文本，没有时为 null）
 */
public class ResponseInfo {
    public String data;
    public int code;
    public String message;
}
