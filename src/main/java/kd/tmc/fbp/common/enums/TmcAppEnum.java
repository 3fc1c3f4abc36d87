/*
 * Holds one application constant whose string id getId returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 资金应用
 */
public enum TmcAppEnum {
    TM("tm");

    private final String id;

    TmcAppEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
