package com.meldenix.tuosheng.kai_hu;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.R;
import com.meldenix.tuosheng.util.StrUtil;

/**
 * 客户信息
 *
 */
public class CustomerBo {

    /**
     * Each constant carries a one-letter code. The status field is a plain String, so compare it
     * with getCode(), for example "A" for ASSIGN, rather than with name().
     */
    public static enum CustomerStatus {
        INIT("I"),          // 初始化
        ASSIGN("A"),        // 已分配
        CONTACT("C"),       // 已联系
        FINISH("F"),        // 已完成
        DISABLE("D");       // 已废弃

        private String code;

        CustomerStatus(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * getCustomerBo sets this only to a non-zero value. makeBo sends it as "id=".
     */
    private Integer                 id;                        // 唯一标识

    private String                  status;                    // 状态
    private String                  customerNo;                // 编号
    private String                  companyName;               // 企业名称
    private String                  contactName;               // 联系人
    private String                  contactTel;                // 联系人电话
    private Long                    registerCapital;           // 注册资金（万元）
    private String                  industry;                  // 行业
    private String                  registerRegion;            // 工商注册地区
    private String                  address;                   // 详细地址
    private String                  subbranchRegionId;         // 渠道所属分行地区id
    private String                  subbranchRegionName;       // 渠道所属分行地区名称
    private String                  subbranchId;               // 渠道所属支行id
    private String                  subbranchName;             // 渠道所属支行名称
    /**
     * makeBo unboxes this value, so it must be non-null before makeBo is called.
     */
    private Boolean                 isSelf;                    // 是否我方营销
    private String                  comment;                   // 备注
    // 申请
    private String                  applyDate;                 // 申请日期
    private Integer                 applyUserId;               // 申请人
    // 分配
    private String                  assignSubbranchRoles;      // 分配渠道角色
    private String                  assignDate;                // 分配日期
    private Integer                 assignUserId;              // 分配人
    // 联系
    private String                  contactDate;               // 联系日期
    private Integer                 contactUserId;             // 联系人
    // 结果
    private String                  actionResult;              // 结果
    private String                  actionComment;             // 审核意见
    private String                  actionDate;                // 当前操作日期
    private Integer                 actionUserId;              // 当前操作人
    /**
     * 主营品种代码
     */
    private String                  leadProduct;
    // 审计信息
    private String                  createDate;                // 创建时间
    private Integer                 createUserId;              // 创建人id
    private String                  lastUpdateDate;            // 最新修改时间
    private Integer                 lastUpdateUserId;          // 最新修改人id

    /**
     * Get id
     *  id
     * @return id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Set id
     * @param id
     *            id的值
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Get status
     *  状态
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Set status
     * @param status
     *            status的值
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Get customerNo
     *  编号
     * @return customerNo
     */
    public String getCustomerNo() {
        return customerNo;
    }

    /**
     * Set customerNo
     * @param customerNo
     *            customerNo的值
     */
    public void setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
    }

    /**
     * Get companyName
     *  企业名称
     * @return companyName
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Set companyName
     * @param companyName
     *            companyName的值
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * Get contactName
     *  联系人
     * @return contactName
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Set contactName
     * @param contactName
     *            contactName的值
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Get contactTel
     *  联系人电话
     * @return contactTel
     */
    public String getContactTel() {
        return contactTel;
    }

    /**
     * Set contactTel
     * @param contactTel
     *            contactTel的值
     */
    public void setContactTel(String contactTel) {
        this.contactTel = contactTel;
    }

    /**
     * Get registerCapital
     *  注册资金（万元）
     * @return registerCapital
     */
    public Long getRegisterCapital() {
        return registerCapital;
    }

    /**
     * Always appends the unit: 500 gives "500万元", and null gives just "万元".
     */
    public String getRegisterCapitalStr() {
        return (registerCapital == null ? "" : registerCapital) + "万元";
    }

    /**
     * Set registerCapital
     * @param registerCapital
     *            registerCapital的值
     */
    public void setRegisterCapital(Long registerCapital) {
        this.registerCapital = registerCapital;
    }

    /**
     * Get industry
     *  行业
     * @return industry
     */
    public String getIndustry() {
        return industry;
    }

    /**
     * Set industry
     * @param industry
     *            industry的值
     */
    public void setIndustry(String industry) {
        this.industry = industry;
    }

    /**
     * Get registerRegion
     *  工商注册地区
     * @return registerRegion
     */
    public String getRegisterRegion() {
        return registerRegion;
    }

    /**
     * Set registerRegion
     * @param registerRegion
     *            registerRegion的值
     */
    public void setRegisterRegion(String registerRegion) {
        this.registerRegion = registerRegion;
    }

    /**
     * Get address
     *  详细地址
     * @return address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Set address
     * @param address
     *            address的值
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Get subbranchRegionId
     *  渠道所属分行地区id
     * @return subbranchRegionId
     */
    public String getSubbranchRegionId() {
        return subbranchRegionId;
    }

    /**
     * Set subbranchRegionId
     * @param subbranchRegionId
     *            subbranchRegionId的值
     */
    public void setSubbranchRegionId(String subbranchRegionId) {
        this.subbranchRegionId = subbranchRegionId;
    }

    /**
     * Get subbranchRegionName
     *  渠道所属分行地区名称
     * @return subbranchRegionName
     */
    public String getSubbranchRegionName() {
        return subbranchRegionName;
    }

    /**
     * Set subbranchRegionName
     * @param subbranchRegionName
     *            subbranchRegionName的值
     */
    public void setSubbranchRegionName(String subbranchRegionName) {
        this.subbranchRegionName = subbranchRegionName;
    }

    /**
     * Get subbranchId
     *  渠道所属支行id
     * @return subbranchId
     */
    public String getSubbranchId() {
        return subbranchId;
    }

    /**
     * Set subbranchId
     * @param subbranchId
     *            subbranchId的值
     */
    public void setSubbranchId(String subbranchId) {
        this.subbranchId = subbranchId;
    }

    /**
     * Get subbranchName
     *  渠道所属支行名称
     * @return subbranchName
     */
    public String getSubbranchName() {
        return subbranchName;
    }

    /**
     * Set subbranchName
     * @param subbranchName
     *            subbranchName的值
     */
    public void setSubbranchName(String subbranchName) {
        this.subbranchName = subbranchName;
    }

    /**
     * Get isSelf
     *  是否我方营销
     * @return isSelf
     */
    public Boolean getIsSelf() {
        return isSelf;
    }

    /**
     * Set isSelf
     * @param isSelf
     *            isSelf的值
     */
    public void setIsSelf(Boolean isSelf) {
        this.isSelf = isSelf;
    }

    /**
     * Get comment
     *  备注
     * @return comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set comment
     * @param comment
     *            comment的值
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get applyDate
     *  申请日期
     * @return applyDate
     */
    public String getApplyDate() {
        return applyDate;
    }

    /**
     * Set applyDate
     * @param applyDate
     *            applyDate的值
     */
    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    /**
     * Get applyUserId
     *  申请人
     * @return applyUserId
     */
    public Integer getApplyUserId() {
        return applyUserId;
    }

    /**
     * Set applyUserId
     * @param applyUserId
     *            applyUserId的值
     */
    public void setApplyUserId(Integer applyUserId) {
        this.applyUserId = applyUserId;
    }

    /**
     * Get assignSubbranchRoles
     *  分配渠道角色
     * @return assignSubbranchRoles
     */
    public String getAssignSubbranchRoles() {
        return assignSubbranchRoles;
    }

    /**
     * Set assignSubbranchRoles
     * @param assignSubbranchRoles
     *            assignSubbranchRoles的值
     */
    public void setAssignSubbranchRoles(String assignSubbranchRoles) {
        this.assignSubbranchRoles = assignSubbranchRoles;
    }

    /**
     * Get assignDate
     *  分配日期
     * @return assignDate
     */
    public String getAssignDate() {
        return assignDate;
    }

    /**
     * Set assignDate
     * @param assignDate
     *            assignDate的值
     */
    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    /**
     * Get assignUserId
     *  分配人
     * @return assignUserId
     */
    public Integer getAssignUserId() {
        return assignUserId;
    }

    /**
     * Set assignUserId
     * @param assignUserId
     *            assignUserId的值
     */
    public void setAssignUserId(Integer assignUserId) {
        this.assignUserId = assignUserId;
    }

    /**
     * Get contactDate
     *  联系日期
     * @return contactDate
     */
    public String getContactDate() {
        return contactDate;
    }

    /**
     * Set contactDate
     * @param contactDate
     *            contactDate的值
     */
    public void setContactDate(String contactDate) {
        this.contactDate = contactDate;
    }

    /**
     * Get contactUserId
     *  联系人
     * @return contactUserId
     */
    public Integer getContactUserId() {
        return contactUserId;
    }

    /**
     * Set contactUserId
     * @param contactUserId
     *            contactUserId的值
     */
    public void setContactUserId(Integer contactUserId) {
        this.contactUserId = contactUserId;
    }

    /**
     * Get actionResult
     *  结果
     * @return actionResult
     */
    public String getActionResult() {
        return actionResult;
    }

    /**
     * Set actionResult
     * @param actionResult
     *            actionResult的值
     */
    public void setActionResult(String actionResult) {
        this.actionResult = actionResult;
    }

    /**
     * Get actionComment
     *  审核意见
     * @return actionComment
     */
    public String getActionComment() {
        return actionComment;
    }

    /**
     * Set actionComment
     * @param actionComment
     *            actionComment的值
     */
    public void setActionComment(String actionComment) {
        this.actionComment = actionComment;
    }

    /**
     * Get actionDate
     *  当前操作日期
     * @return actionDate
     */
    public String getActionDate() {
        return actionDate;
    }

    /**
     * Set actionDate
     * @param actionDate
     *            actionDate的值
     */
    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    /**
     * Get actionUserId
     *  当前操作人
     * @return actionUserId
     */
    public Integer getActionUserId() {
        return actionUserId;
    }

    /**
     * Set actionUserId
     * @param actionUserId
     *            actionUserId的值
     */
    public void setActionUserId(Integer actionUserId) {
        this.actionUserId = actionUserId;
    }

    /**
     * Get leadProduct
     *  主营品种代码
     * @return leadProduct
     */
    public String getLeadProduct() {
        return leadProduct;
    }

    /**
     * Set leadProduct
     * @param leadProduct
     *            leadProduct的值
     */
    public void setLeadProduct(String leadProduct) {
        this.leadProduct = leadProduct;
    }

    /**
     * Get createDate
     *  创建时间
     * @return createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * Set createDate
     * @param createDate
     *            createDate的值
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Get createUserId
     *  创建人id
     * @return createUserId
     */
    public Integer getCreateUserId() {
        return createUserId;
    }

    /**
     * Set createUserId
     * @param createUserId
     *            createUserId的值
     */
    public void setCreateUserId(Integer createUserId) {
        this.createUserId = createUserId;
    }

    /**
     * Get lastUpdateDate
     *  最新修改时间
     * @return lastUpdateDate
     */
    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    /**
     * Set lastUpdateDate
     * @param lastUpdateDate
     *            lastUpdateDate的值
     */
    public void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    /**
     * Get lastUpdateUserId
     *  最新修改人id
     * @return lastUpdateUserId
     */
    public Integer getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    /**
     * Set lastUpdateUserId
     * @param lastUpdateUserId
     *            lastUpdateUserId的值
     */
    public void setLastUpdateUserId(Integer lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    /**
     * 从分配角色中获取操作人
     */
    public String getActionUserName() {

        // A non-empty result starts with a space, for example " <role1> <role3>" for "13".
        String ret = "";

        // assignSubbranchRoles must be non-null here. contains matches single digits anywhere, so
        // "31" and "13" both give role 1 then role 3, and "11" adds role 1 once.
        if (assignSubbranchRoles.contains("1")) {
            ret += " " + AppGlobal.getResString(R.string.qdp_role_1);
        }
        if (assignSubbranchRoles.contains("2")) {
            ret += " " + AppGlobal.getResString(R.string.qdp_role_2);
        }
        if (assignSubbranchRoles.contains("3")) {
            ret += " " + AppGlobal.getResString(R.string.qdp_role_3);
        }
        // Each match adds a leading space, so ret stays empty only when no digit matched. The none
        // text is then used instead.
        if (StrUtil.isEmpty(ret)) {
            ret = AppGlobal.getResString(R.string.none);
        }
        return ret;
    }

    /**
     * Builds the request text from the editable fields plus id, in a fixed key order. status,
     * customerNo, and the date and user-id fields are not included.
     */
    public String makeBo() {

        StringBuilder ret = new StringBuilder();

        StrUtil.appendInteger(ret, "id=", getId());
        StrUtil.appendString(ret, "companyName=", getCompanyName());
        StrUtil.appendString(ret, "contactName=", getContactName());
        StrUtil.appendString(ret, "contactTel=", getContactTel());
        StrUtil.appendLong(ret, "registerCapital=", getRegisterCapital());
        StrUtil.appendString(ret, "industry=", getIndustry());
        StrUtil.appendString(ret, "registerRegion=", getRegisterRegion());
        StrUtil.appendString(ret, "address=", getAddress());
        StrUtil.appendString(ret, "subbranchRegionId=", getSubbranchRegionId());
        StrUtil.appendString(ret, "subbranchRegionName=", getSubbranchRegionName());
        StrUtil.appendString(ret, "subbranchId=", getSubbranchId());
        StrUtil.appendString(ret, "subbranchName=", getSubbranchName());
        // getIsSelf() is unboxed here, so isSelf must be set first; a null Boolean throws
        // NullPointerException. true is sent as "1" and false as "0".
        StrUtil.appendString(ret, "isSelf=", getIsSelf() ? "1" : "0");
        StrUtil.appendString(ret, "comment=", getComment());
        StrUtil.appendString(ret, "actionResult=", getActionResult());
        StrUtil.appendString(ret, "actionComment=", getActionComment());
        StrUtil.appendString(ret, "leadProduct=", getLeadProduct());

        return ret.toString();
    }
}
