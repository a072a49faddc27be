/*
 * Holds one installation order both as received and as sent. Setters fill it, and the get...Text
 * and getNice... methods turn its stored codes, unit count and schedule lists into display
 * strings. makeOrd serializes a fixed set of fields into name=value pairs. The overload that reads
 * the form copies each validated input into the object before serializing, so fields set before a
 * failed check keep their new values even though it returns null. insertZcm and findZcm merge a
 * fetched batch of orders into a list and skip ids already in it.
 */
package com.meldenix.tuosheng.zcm;

import android.widget.EditText;

import com.meldenix.tuosheng.AppGlobal;
import com.meldenix.tuosheng.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 装机订单. Filled by DealHttpData.getOrdBo; makeOrd builds the form body under the same names.
 */
public class OrdOutputVo {

    /**
     * Request type codes: reqType stores getCode(), so "N" or "O" is what makeOrd sends and what
     * getNiceReqType compares against.
     */
    public static enum ReqType {
        NEW_CUSTOM("N"),    // 新客户
        OLD_CUSTOM("O");    // 存量客户

        private String code;

        ReqType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * The int default 0 stands for "no id"; makeOrd sends it as null.
     */
    private int                     id;                        // 唯一标识
    private String                  ordNo;                     // 订单编号
    private String                  status;                    // 状态 I R C S P H E F
    private String                  subbranchName;             // 支行名称
    /**
     * accountManagerId, createUserId and the schedule lists have setters only; makeOrd sends none
     * of them.
     */
    private int                     accountManagerId;          // 客户经理
    private String                  accountManagerName;
    private String                  accountManagerTel;
    private String                  merchantName;              // 商户名称
    private String                  merchantTel;               // 商户电话
    private String                  reqType;                   // 需求类型
    private String                  comment;                   // 备注
    private String                  channelId;                 // 渠道
    private String                  channelName;
    private String                  channelTel;
    private String                  isInstalled;               // 是否装机 Y/N
    private String                  uninstallReason;           // 未装机原因
    /**
     * This is an Integer, so "not set" is null rather than 0; getInstalledUnitsText shows that as
     * an empty string, and makeOrd passes it on unchanged.
     */
    private Integer                 installedUnits;            // 装机台数
    /**
     * The three scores are plain ints, so an unset score and a score of 0 look the same, and
     * makeOrd sends both as null.
     */
    private int                     productScore;              // 评价
    private int                     serviceScore;
    private int                     customScore;
    private String                  createDate;                // 创建时间
    private int                     createUserId;              // 创建人id
    /**
     * Either list may be null; getSchedulesText then returns an empty string.
     */
    private List<OrdScheduleBo>     signSchedules;             // 签约记录
    private List<OrdScheduleBo>     contactSchedules;          // 沟通记录

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrdNo() {
        return ordNo;
    }

    public void setOrdNo(String ordNo) {
        this.ordNo = ordNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubbranchName() {
        return subbranchName;
    }

    public void setSubbranchName(String subbranchName) {
        this.subbranchName = subbranchName;
    }

    public void setAccountManagerId(int accountManagerId) {
        this.accountManagerId = accountManagerId;
    }

    public String getAccountManagerName() {
        return accountManagerName;
    }

    public void setAccountManagerName(String accountManagerName) {
        this.accountManagerName = accountManagerName;
    }

    public String getAccountManagerTel() {
        return accountManagerTel;
    }

    public void setAccountManagerTel(String accountManagerTel) {
        this.accountManagerTel = accountManagerTel;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantTel() {
        return merchantTel;
    }

    public void setMerchantTel(String merchantTel) {
        this.merchantTel = merchantTel;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelTel() {
        return channelTel;
    }

    public void setChannelTel(String channelTel) {
        this.channelTel = channelTel;
    }

    public String getIsInstalled() {
        return isInstalled;
    }

    public void setIsInstalled(String isInstalled) {
        this.isInstalled = isInstalled;
    }

    public String getUninstallReason() {
        return uninstallReason;
    }

    public void setUninstallReason(String uninstallReason) {
        this.uninstallReason = uninstallReason;
    }

    public Integer getInstalledUnits() {
        return installedUnits;
    }

    public void setInstalledUnits(Integer installedUnits) {
        this.installedUnits = installedUnits;
    }

    public void setProductScore(int productScore) {
        this.productScore = productScore;
    }

    public void setServiceScore(int serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setCustomScore(int customScore) {
        this.customScore = customScore;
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

    public void setSignSchedules(List<OrdScheduleBo> signSchedules) {
        this.signSchedules = signSchedules;
    }

    public void setContactSchedules(List<OrdScheduleBo> contactSchedules) {
        this.contactSchedules = contactSchedules;
    }

    /**
     * The match is case-sensitive, unlike getNiceIsInstalled: "n" gives "", as do null and any
     * other code.
     */
    public String getNiceReqType() {
        if (ReqType.NEW_CUSTOM.getCode().equals(reqType)) {
            return "新客户";
        } else if (ReqType.OLD_CUSTOM.getCode().equals(reqType)) {
            return "存量客户";
        }
        return "";
    }

    /**
     * The case is ignored, so "y" and "Y" both give 已装机; null or any other value gives an empty
     * string.
     */
    public String getNiceIsInstalled() {
        if ("Y".equalsIgnoreCase(isInstalled)) {
            return "已装机";
        } else if ("N".equalsIgnoreCase(isInstalled)) {
            return "未装机";
        }
        return "";
    }

    public String getInstalledUnitsText() {
        return installedUnits == null ? "" : installedUnits.toString();
    }

    public String getOrdSchedulesC() {
        return getSchedulesText(contactSchedules);
    }

    public String getOrdSchedulesS() {
        return getSchedulesText(signSchedules);
    }

    // one line per record: date and content
    static String getSchedulesText(List<OrdScheduleBo> schedules) {
        // Example: records (d1, c1) and (d2, c2) give "d1 c1\nd2 c2", with no newline before the
        // first line or after the last.
        StringBuilder ret = new StringBuilder();
        if (schedules != null) {
            for (OrdScheduleBo bo : schedules) {
                // The newline goes before every record except the first, so the result never
                // starts or ends with a line break.
                if (ret.length() > 0) {
                    ret.append("\n");
                }
                ret.append(bo.getCreateDate()).append(" ").append(bo.getComment());
            }
        }
        return ret.toString();
    }

    /**
     * Editable while no channel has accepted the order: new (I) or rejected (R).
     */
    public boolean canEdit() {
        // equalsIgnoreCase also accepts lowercase "i" and "r"; a null status gives false.
        return "I".equalsIgnoreCase(status) || "R".equalsIgnoreCase(status);
    }

    /**
     * Appends the fields through StrUtil in a fixed order. The other makeOrd overload and callers
     * that serialize an order read from the server both use it.
     */
    public String makeOrd() {

        StringBuilder ret = new StringBuilder();

        // An id that was never set keeps the int default 0 and is passed as null, the same way as
        // the zero scores below.
        StrUtil.appendInteger(ret, "id=", id != 0 ? id : null);
        StrUtil.appendString(ret, "ordNo=", getOrdNo());
        StrUtil.appendString(ret, "status=", getStatus());
        StrUtil.appendString(ret, "merchantName=", getMerchantName());
        StrUtil.appendString(ret, "merchantTel=", getMerchantTel());
        StrUtil.appendString(ret, "reqType=", getReqType());
        StrUtil.appendString(ret, "comment=", getComment());
        StrUtil.appendString(ret, "channelId=", getChannelId());
        StrUtil.appendString(ret, "channelName=", getChannelName());
        StrUtil.appendString(ret, "isInstalled=", getIsInstalled());
        StrUtil.appendString(ret, "uninstallReason=", getUninstallReason());
        // installedUnits is already an Integer and is passed as it is, so null reaches
        // appendInteger the same way as the zero-mapped values.
        StrUtil.appendInteger(ret, "installedUnits=", getInstalledUnits());
        StrUtil.appendInteger(ret, "productScore=", productScore != 0 ? productScore : null);
        StrUtil.appendInteger(ret, "serviceScore=", serviceScore != 0 ? serviceScore : null);
        StrUtil.appendInteger(ret, "customScore=", customScore != 0 ? customScore : null);

        return ret.toString();
    }

    /**
     * Reads the form fields; returns null, with the error shown on the field, when one fails.
     */
    public String makeOrd(EditText name, EditText phone, boolean isNew, EditText info,
                          String channelId, String channelName) {
        // The checks run in the order name, phone, info, and the first null return stops the
        // method. Example: if the phone check fails, merchantName is already set, while
        // merchantTel, comment, reqType and the channel fields keep their old values.
        String s = AppGlobal.GetString(name, 1);
        if (s == null) return null;
        setMerchantName(s);
        s = AppGlobal.GetString(phone, 2);
        if (s == null) return null;
        setMerchantTel(s);
        s = AppGlobal.GetString(info, 1);
        if (s == null) return null;
        setComment(s);
        // Both codes come from the enum, so reqType only ever holds "N" or "O" after this call.
        setReqType(isNew ? ReqType.NEW_CUSTOM.getCode() : ReqType.OLD_CUSTOM.getCode());
        setChannelId(channelId);
        setChannelName(channelName);
        return makeOrd();
    }

    /**
     * Skips orders whose id is already in to; the others go in from index on, in their order.
     */
    public static void insertZcm(ArrayList<OrdOutputVo> to, int index, ArrayList<OrdOutputVo> from) {
        // Each id is checked against to as it grows, so an id repeated inside from is added only
        // once. Example: to=[5,6], index 0, from=[7,5,8]: 7 goes to 0 giving [7,5,6], 5 is
        // skipped, 8 goes to 1 giving [7,8,5,6].
        for (int i = 0; i < from.size(); i++) {
            OrdOutputVo vo = from.get(i);
            if (findZcm(to, vo.getId()) == -1) {
                // index must lie between 0 and to.size(), or ArrayList.add throws; it moves on
                // only after an insert, which keeps the new orders in from's order.
                to.add(index, vo);
                index++;
            }
        }
    }

    /**
     * A linear scan for the first index whose id matches, or -1 if none does. Every order whose id
     * was never set has id 0, so such orders all match one another.
     */
    static int findZcm(ArrayList<OrdOutputVo> list, int id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
