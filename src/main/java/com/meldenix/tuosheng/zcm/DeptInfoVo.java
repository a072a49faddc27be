/*
 * Holds one channel department's id, type, name and phone as plain fields set one by one; only the
 * id and the name can be read back, since type and phone have setters alone.
 */
package com.meldenix.tuosheng.zcm;

/**
 * 渠道部门
 */
public class DeptInfoVo {

    private String deptId;
    private String deptType;
    private String deptName;
    private String deptTel;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDeptType(String deptType) {
        this.deptType = deptType;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDeptTel(String deptTel) {
        this.deptTel = deptTel;
    }
}
