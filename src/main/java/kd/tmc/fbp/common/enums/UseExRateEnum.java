/*
 * Holds the single exchange-rate choice for reference rates, with its code returned by getValue.
 */
package kd.tmc.fbp.common.enums;

/**
 * 参考汇率使用的汇率
 */
public enum UseExRateEnum {
    FORWARD("forward");

    private final String value;

    UseExRateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
