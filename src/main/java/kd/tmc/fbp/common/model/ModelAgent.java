/*
 * Wraps a DynamicObject so callers read fields by key through getValue, which returns the stored
 * object as is.
 */
package kd.tmc.fbp.common.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 以模型方式读取单据数据
 */
public class ModelAgent {

    private final DynamicObject dataEntity;

    public ModelAgent(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
