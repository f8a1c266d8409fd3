package com.calvedor.province.bean;

/**
 * A news entry of the older list form; NewsFragment keeps a list of them.
 */
public class NewsEntity {
}
