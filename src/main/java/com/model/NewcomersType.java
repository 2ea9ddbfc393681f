package com.model;

/** The enrolment steps, by the step codes the server sends (enrol/enrollist items' "code"). */
public enum NewcomersType {
	Type_HS_001, Type_HS_002, Type_HSEJ_001, Type_HS_003, Type_HS_004, Type_ZDY_014, Type_ZDY_023;

	/** The step of a code such as "HS_002", or null for a step without a screen of its own. */
	public static NewcomersType getType(String code) {
		for (NewcomersType t : values())
			if (t.name().equalsIgnoreCase("Type_" + code))
				return t;
		return null;
	}
}
