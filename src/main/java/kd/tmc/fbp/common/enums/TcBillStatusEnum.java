/*
 * Holds the single bill status constant and the lowercase code that getValue returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 单据状态
 */
public enum TcBillStatusEnum {
    FINISH("finish");

    private final String value;

    TcBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
