package com.zc.hsxy.phaset.data;

/** Menu codes (MenuCode_*), as mapped by Definds. */
public enum MenuCodeEnum {
	MenuCodeType_Campus, MenuCodeType_Profession, MenuCodeType_Traffic, MenuCodeType_Figure, MenuCodeType_Activity,
	MenuCodeType_Donate, MenuCodeType_Trace, MenuCodeEnum_UnKnown
}
