/*
 * A plain bean for one notice: id, title, description, type and creation time. Every field has a
 * getter and setter, so bean-style JSON mapping can fill it by property name.
 */
package com.drabedex.babypath.entity;

/**
 * 消息，Jpush/userNotices 的一项
 */
public class MessageItem {

    private long id;
    private String msgtitle;
    private String msgdesc;
    private int msgtype;
    /**
     * 创建时间，单位秒
     */
    private long cretetime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsgtitle() {
        return msgtitle;
    }

    public void setMsgtitle(String msgtitle) {
        this.msgtitle = msgtitle;
    }

    public String getMsgdesc() {
        return msgdesc;
    }

    public void setMsgdesc(String msgdesc) {
        this.msgdesc = msgdesc;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    /**
     * The value is in seconds, so multiply by 1000 before using it with millisecond APIs; 1500 s
     * is 1,500,000 ms.
     */
    public long getCretetime() {
        return cretetime;
    }

    public void setCretetime(long cretetime) {
        this.cretetime = cretetime;
    }
}
