package com.RendaRia.main;

public class Response {
    public String respCode;
    public String respText;
    /**
     * Response code string that denotes success.
     */
    public static String okResp = "OK"; //ок

    /**
     * Конструктор
     * @param respCode код ответа
     * @param respText текстовое сообщение
     */
    public Response(String respCode, String respText) {
        this.respCode = respCode;
        this.respText = respText;
    }
}
