package com.bradaria.hjcuser.bean;

/**
 * Ticket change agreement (/myorder/ticket_agreement). content is HTML.
 */
public class GAIQIAN_KEYUNBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
