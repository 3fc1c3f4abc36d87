/*
 * Maps its single reference-rate direction constant to the string code that getValue returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 参考汇率方向
 */
public enum ExRateDirEnum {
    BUY_OR_SELL_PRICE("buyorsellprice");

    private final String value;

    ExRateDirEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
