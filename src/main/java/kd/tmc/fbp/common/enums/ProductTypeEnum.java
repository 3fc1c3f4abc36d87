/*
 * Pairs each of the four foreign-exchange product types (spot, forward, swap, option) with its
 * lowercase code, which getValue returns.
 */
package kd.tmc.fbp.common.enums;

/**
 * 产品类型（交易类型编码）
 */
public enum ProductTypeEnum {
    FOREXSPOT("forexspot"), FOREXFORWARD("forexforward"), FOREXSWAPS("forexswaps"), FOREXOPTION("forexoption");

    private final String value;

    ProductTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
