/*
 * One row of the filter popup, filled through the constructor; both fields stay public and can be
 * changed afterwards.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 任务筛选弹窗中的一项：图标与类型描述
 */
public class TaskType {
    public int popIcon;
    public String typeDesc;

    public TaskType(int popIcon, String typeDesc) {
        this.popIcon = popIcon;
        this.typeDesc = typeDesc;
    }
}
