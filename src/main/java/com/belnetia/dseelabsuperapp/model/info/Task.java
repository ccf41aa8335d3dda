/*
 * Device task that holds its target devices and materials. Serializable works through the whole
 * object only because Device and Material are Serializable too. If either element class stopped
 * being Serializable, writing a Task with items would throw NotSerializableException.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;
import java.util.List;

/**
 * 设备任务：taskStatus/taskType 见任务列表，addTime/completeTime 为毫秒时间戳
 */
public class Task implements Serializable {
    private List<Device> devices;
    private int taskStatus;
    private int taskType;
    private long addTime;
    private long completeTime;
    private List<Material> materials;

    public List<Device> getDevices() {
        return devices;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public int getTaskType() {
        return taskType;
    }

    public long getAddTime() {
        return addTime;
    }

    public long getCompleteTime() {
        return completeTime;
    }

    public List<Material> getMaterials() {
        return materials;
    }
}
