/*
 * Pairs each of the two profit-and-loss calculation methods with the lowercase string code that
 * getValue returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 损益计算方式
 */
public enum PlCalcMethodEnum {
    EXCHANGE_RATE_NETTING("exratenetting"), CURRENT_VALUE_NETTING("currentvaluenetting");

    private final String value;

    PlCalcMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
