/*
 * Holds one sales channel: its name, contact, type and address, who recommended it and from which
 * sub-branch, the branch contact, status, and create and update stamps. hasDeal tells from the
 * branch contact id whether the channel has been followed up, and makeVo turns the editable fields
 * into name=value pairs. Several fields, such as the recommend ids and dates, status and the audit
 * fields, have setters but no getters here, so they reach neither makeVo nor any caller of this
 * class.
 */
package com.meldenix.tuosheng.kai_hu;

import com.meldenix.tuosheng.util.StrUtil;

/**
 * 渠道. Filled by DealHttpData.getChannelBo; makeVo builds the channel/add body.
 */
public class ChannelBo {

    /**
     * Boxed, so a channel not yet saved can have no id at all; makeVo passes it to
     * StrUtil.appendInteger as it stands.
     */
    private Integer                 id;                        // 唯一标识
    private String                  channelName;               // 渠道名称
    private String                  contactName;               // 联系人
    private String                  contactTel;                // 联系人电话
    private String                  channelType;               // 渠道类型 1..4
    private String                  address;                   // 详细地址
    private String                  recommendDeptId;           // 推荐支行
    private String                  recommendDeptName;
    private Integer                 recommendUserId;           // 推荐人
    private String                  recommendUserName;
    private String                  recommendDate;             // 推荐日期
    /**
     * Read only by hasDeal, where both null and 0 mean no branch user has made contact.
     */
    private Integer                 contactUserId;             // 分行联系人
    private String                  contactDate;               // 联系日期
    private String                  comment;                   // 备注
    private String                  status;                    // 状态
    private String                  createDate;                // 创建时间
    private Integer                 createUserId;              // 创建人id
    private String                  lastUpdateDate;            // 最新修改时间
    private Integer                 lastUpdateUserId;          // 最新修改人id

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactTel() {
        return contactTel;
    }

    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRecommendDeptId(String recommendDeptId) {
        this.recommendDeptId = recommendDeptId;
    }

    public String getRecommendDeptName() {
        return recommendDeptName;
    }

    public void setRecommendDeptName(String recommendDeptName) {
        this.recommendDeptName = recommendDeptName;
    }

    public void setRecommendUserId(Integer recommendUserId) {
        this.recommendUserId = recommendUserId;
    }

    public String getRecommendUserName() {
        return recommendUserName;
    }

    public void setRecommendUserName(String recommendUserName) {
        this.recommendUserName = recommendUserName;
    }

    public void setRecommendDate(String recommendDate) {
        this.recommendDate = recommendDate;
    }

    public void setContactUserId(Integer contactUserId) {
        this.contactUserId = contactUserId;
    }

    public void setContactDate(String contactDate) {
        this.contactDate = contactDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(Integer createUserId) {
        this.createUserId = createUserId;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setLastUpdateUserId(Integer lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    /**
     * True once a branch user has contacted the channel.
     */
    public boolean hasDeal() {
        // The null test must come first: comparing a null Integer with 0 unboxes it and throws
        // NullPointerException. For example null gives false, 0 gives false and 12 gives true.
        return contactUserId != null && contactUserId != 0;
    }

    /**
     * Writes seven pairs in a fixed order, id first and comment last; the recommend, contact,
     * status and date fields never go into the body. Separators and any treatment of null values
     * come from the StrUtil append helpers.
     */
    public String makeVo() {

        StringBuilder ret = new StringBuilder();

        // id goes through appendInteger because it is an Integer; every other field written here
        // is a String.
        StrUtil.appendInteger(ret, "id=", getId());
        StrUtil.appendString(ret, "channelName=", getChannelName());
        StrUtil.appendString(ret, "contactName=", getContactName());
        StrUtil.appendString(ret, "contactTel=", getContactTel());
        StrUtil.appendString(ret, "channelType=", getChannelType());
        StrUtil.appendString(ret, "address=", getAddress());
        StrUtil.appendString(ret, "comment=", getComment());

        return ret.toString();
    }
}
