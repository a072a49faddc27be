/*
 * Holds one contact or signing record of an order. getSchedulesText reads only its createDate and
 * comment, while id, type and createUserId have setters only.
 */
package com.meldenix.tuosheng.zcm;

/**
 * 订单的沟通或签约记录
 */
public class OrdScheduleBo {

    private int id;
    private String type;
    private String comment;  // 记录内容
    private String createDate;  // 记录时间
    private int createUserId;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(int createUserId) {
        this.createUserId = createUserId;
    }
}
