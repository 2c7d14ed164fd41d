/*
 * Setter-only holder whose snake_case field names become the JSON keys when Gson serializes it;
 * message_id is 0 when never set.
 */
package com.solvonex.translator.model;

/**
 * One message report sent to the message server; written by Gson.
 */
public class UploadMessageInfoBean {
    private String type;
    private int message_id;
    private String channel_name;

    public void setType(String type) {
        this.type = type;
    }

    public void setMessage_id(int message_id) {
        this.message_id = message_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }
}
