/*
 * Holds one message: sender and receiver ids, title and content, when it was generated and sent,
 * its status and a try count. Sender, receiver and try count can be set but not read back through
 * this class; the others have both getter and setter.
 */
package com.meldenix.tuosheng.mine;

/**
 * 消息
 */
public class MessageBo {

    private Integer id;
    private String senderId;
    private String receiverId;
    private String title;
    private String content;
    private String generateDate;  // 生成时间
    private String sendDate;  // 发送时间
    private String status;
    /**
     * A primitive, so it holds 0 until set, unlike the boxed id, which stays null.
     */
    private int tryNum;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getGenerateDate() {
        return generateDate;
    }

    public void setGenerateDate(String generateDate) {
        this.generateDate = generateDate;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTryNum(int tryNum) {
        this.tryNum = tryNum;
    }
}
