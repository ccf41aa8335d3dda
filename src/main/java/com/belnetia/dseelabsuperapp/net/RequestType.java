/*
 * Names the two body formats a request can be sent in.
 */
package com.belnetia.dseelabsuperapp.net;

/**
 * 请求体格式：Json 为 JSON 对象，Form 为表单（application/x-www-form-urlencoded）
 */
public enum RequestType {
    Json, Form
}
