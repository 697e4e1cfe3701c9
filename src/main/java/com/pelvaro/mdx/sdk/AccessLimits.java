/*
 * Turns the two access-limit bits of an encryption info code into an enum value, and gives each
 * value a display name.
 */
package com.pelvaro.mdx.sdk;

enum AccessLimits {
	NOT_DEFINED,
	NOT_ALLOWED,
	READ_ONLY,
	READ_WRITE;
	
	static final String[] nameArray = {"NotDefined", "NotAllowed","ReadOnly","ReadWrite"};
	
	/**
	 * Expects a code already masked with FEI_ACCESSLIMITMASK, so 0, 2, 4 or 6. Any other int falls
	 * back to NOT_DEFINED.
	 */
	final public static AccessLimits fromInt(int accessLimitsCode) {
		AccessLimits al = NOT_DEFINED;
		switch (accessLimitsCode) {
		case EncryptionInfo.FEI_ACCESS_LIMIT_NOT_DEFINED:
			al = NOT_DEFINED;
			break;
		case EncryptionInfo.FEI_ACCESS_LIMIT_NOT_ALLOWED:
			al = NOT_ALLOWED;
			break;
		case EncryptionInfo.FEI_ACCESS_LIMIT_READ_ONLY:
			al = READ_ONLY;
			break;
		case EncryptionInfo.FEI_ACCESS_LIMIT_READ_WRITE:
			al = READ_WRITE;
			break;
		}
		
		return al;
	}
	
	@Override
	public String toString() {
		return nameArray[ordinal()];
	}
	
	
}
