package kd.tmc.tbo.common.constant;

/**
 * 页面缓存等使用的参数键
 */
public class ParamKeyConst {

    /** 标记当前请求中跳过字段值变化事件 */
    public static final String SKIP_PROPERTY_CHANGED_EVENT = "skippropertychangedevent";
}
