/*
 * Wraps the records list; each element is a RechargeInfo from the info package.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.RechargeInfo;

import java.util.List;

/**
 * 充值记录
 */
public class RechargeInfoResult {
    private List<RechargeInfo> records;

    public List<RechargeInfo> getRecords() {
        return records;
    }
}
