/*
 * Declares nothing beyond BaseData, so a Result carries only inherited fields.
 */
package com.calvedor.province.bean;

public class Result extends BaseData {
}
