package com.bradaria.hjcuser.bean;

/**
 * Ticket change notice text (/myorder/fee_text), shown before the change screen opens.
 */
public class TipsTicketChangeBean {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
