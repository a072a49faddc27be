package com.meldenix.tuosheng.kai_hu;

import com.meldenix.tuosheng.zcm.DeptInfoVo;

/**
 * 支行: a department as customer/subbranch/query lists it.
 */
public class SubBranchVo extends DeptInfoVo {
}
