/*
 * Wraps the tasks list; each Task is Serializable along with its devices and materials.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.Task;

import java.util.List;

/**
 * 任务列表
 */
public class TaskResult {
    private List<Task> tasks;

    public List<Task> getTasks() {
        return tasks;
    }
}
