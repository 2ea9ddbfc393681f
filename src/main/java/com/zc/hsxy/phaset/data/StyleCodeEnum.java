package com.zc.hsxy.phaset.data;

/** Style codes "1","2","3","4","9","17","20", as mapped by Definds. */
public enum StyleCodeEnum {
	StyleCodeType_1, StyleCodeType_2, StyleCodeType_3, StyleCodeType_4, StyleCodeType_9, StyleCodeType_17,
	StyleCodeType_20, StyleCodeType_UnKnown
}
