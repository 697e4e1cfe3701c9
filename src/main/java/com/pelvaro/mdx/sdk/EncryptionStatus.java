/*
 * Maps the three encryption-status bits of an encryption info code to an enum value with a display
 * name.
 */
package com.pelvaro.mdx.sdk;

enum EncryptionStatus {
	UNKNOWN,
	DOES_NOT_EXIST,
	UNENCRYPTED,
	ENCRYPTED_KEY_BAD,
	ENCRYPTED_KEY_OK;
	
	static final String[] nameArray = {"Unknown", "DoesNotExist","UnEncrypted","EncryptedKeyBad","EncryptedKeyOk"};
	
	/**
	 * Masked codes are multiples of 16 from 0 to 112. Codes 0, 16, 32, 48 and 64 have their own
	 * values, while 80, 96 and 112 fall back to UNKNOWN.
	 */
	final public static EncryptionStatus fromInt(int encryptionStatusCode) {
		EncryptionStatus es = UNKNOWN;
		switch (encryptionStatusCode) {
		case EncryptionInfo.FEI_ENCRYPTION_STATUS_UNKNOWN:
			es = UNKNOWN;
			break;
		case EncryptionInfo.FEI_ENCRYPTION_STATUS_DOES_NOT_EXIST:
			es = DOES_NOT_EXIST;
			break;
		case EncryptionInfo.FEI_ENCRYPTION_STATUS_UNENCRYPTED:
			es = UNENCRYPTED;
			break;
		case EncryptionInfo.FEI_ENCRYPTION_STATUS_ENCRYPTED_KEY_BAD:
			es = ENCRYPTED_KEY_BAD;
			break;
		case EncryptionInfo.FEI_ENCRYPTION_STATUS_ENCRYPTED_KEY_OK:
			es = ENCRYPTED_KEY_OK;
			break;
		}
		
		return es;
	}
	
	@Override
	public String toString() {
		return nameArray[ordinal()];
	}
	
}
