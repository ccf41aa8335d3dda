/*
 * Wraps the consumes list; each element is a ConsumeInfo from the info package.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.ConsumeInfo;

import java.util.List;

/**
 * 消费记录
 */
public class ConsumeInfoResult {
    private List<ConsumeInfo> consumes;

    public List<ConsumeInfo> getConsumes() {
        return consumes;
    }
}
