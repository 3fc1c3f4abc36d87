/*
 * Names the two directions in which settlement-date adjustment steps off non-working days.
 */
package kd.tmc.fbp.common.enums;

/**
 * 日期调整方式：非工作日顺延到下一个工作日（forward）或提前到上一个工作日（backward）。
 * 常量名即存储的值。
 */
public enum AdjustMethodEnum {
    forward, backward
}
