/*
 * Decodes one packed int of per-file encryption flags into five typed properties, and exposes them
 * through getters and a multi-line toString. The constructor masks out each bit field. It hands
 * the multi-bit fields to the fromInt methods of AccessLimits, EncryptionStatus and
 * EncryptionMigration, which compare them with the FEI_ constants defined here. No setters exist,
 * so the values stay fixed after construction.
 */
package com.pelvaro.mdx.sdk;

import android.util.Log;

public class EncryptionInfo {
	
	private static final String TAG = "MDXSDK-EncryptionInfo";
	private static final boolean debugFlag = true;

	/**
	 * Bit layout: bit 0 is system file, bits 1-2 access limit, bit 3 vault, bits 4-6 encryption
	 * status and bits 7-8 migration policy. Each value constant is given in place within its mask,
	 * so masked codes are compared directly without shifting.
	 */
	protected static final int FEI_SYSTEMFILEMASK = 0x00000001;
	protected static final int FEI_IS_SYSTEM_FILE = 1;
	protected static final int FEI_ACCESSLIMITMASK = 0x00000006;
	protected static final int FEI_ACCESS_LIMIT_NOT_DEFINED = 0;
	protected static final int FEI_ACCESS_LIMIT_NOT_ALLOWED = 2;
	protected static final int FEI_ACCESS_LIMIT_READ_ONLY = 4;
	protected static final int FEI_ACCESS_LIMIT_READ_WRITE = 6;
	protected static final int FEI_INVAULTMASK = 0x00000008;
	protected static final int FEI_IN_VAULT = 8;
	protected static final int FEI_ENCRYPTIONSTATUSMASK = 0x00000070;
	protected static final int FEI_ENCRYPTION_STATUS_UNKNOWN = 0;
	protected static final int FEI_ENCRYPTION_STATUS_DOES_NOT_EXIST = 16;
	protected static final int FEI_ENCRYPTION_STATUS_UNENCRYPTED = 32;
	protected static final int FEI_ENCRYPTION_STATUS_ENCRYPTED_KEY_BAD = 48;
	protected static final int FEI_ENCRYPTION_STATUS_ENCRYPTED_KEY_OK = 64;
	protected static final int FEI_MIGRATIONPOLICYMASK = 0x00000180;
	protected static final int FEI_MIGRATION_UNKNOWN = 0;
	protected static final int FEI_MIGRATION_NEVER = 128;
	protected static final int FEI_MIGRATION_WRITE = 256;
	protected static final int FEI_MIGRATION_ANY = 384;
	
	/**
	 * Each default is replaced in the constructor.
	 */
	private boolean isSystemFile = false;
	private AccessLimits accessLimits = AccessLimits.NOT_DEFINED;
	private boolean isInVault = false;
	private EncryptionStatus encryptionStatus = EncryptionStatus.UNKNOWN;
	private EncryptionMigration encryptionMigration = EncryptionMigration.UNKNOWN;

	/**
	 * Example: 77 (0x4D) gives system file 1, access 4 (READ_ONLY), vault 8, status 64
	 * (ENCRYPTED_KEY_OK) and migration 0 (UNKNOWN).
	 */
	EncryptionInfo(int encryptionInfo) {

		int isSystemFileCode = encryptionInfo & FEI_SYSTEMFILEMASK;
		int accessLimitsCode = encryptionInfo & FEI_ACCESSLIMITMASK;
		int isInVaultCode = encryptionInfo & FEI_INVAULTMASK;
		int encryptionStatusCode = encryptionInfo & FEI_ENCRYPTIONSTATUSMASK;
		int encryptionMigrationCode = encryptionInfo & FEI_MIGRATIONPOLICYMASK;
		
		// debugFlag is a constant true, so every construction writes six info-level log lines.
		if (debugFlag) {
			Log.i(TAG, "code -> " + encryptionInfo);
			Log.i(TAG, "encryptionMigrationCode -> " + encryptionMigrationCode);
			Log.i(TAG, "encryptionStatusCode -> " + encryptionStatusCode);
			Log.i(TAG, "isInVaultCode -> " + isInVaultCode);
			Log.i(TAG, "accessLimitsCode -> " + accessLimitsCode);
			Log.i(TAG, "isSystemFileCode -> " + isSystemFileCode);
		}
		
		// Single-bit fields become booleans by equality with their set value. A multi-bit code
		// with no match becomes the enum's fallback; for example, status bits 80, 96 or 112 map to
		// UNKNOWN.
		isSystemFile = (isSystemFileCode == FEI_IS_SYSTEM_FILE);
		accessLimits = AccessLimits.fromInt(accessLimitsCode);
		isInVault = (isInVaultCode == FEI_IN_VAULT);
		encryptionStatus = EncryptionStatus.fromInt(encryptionStatusCode);
		encryptionMigration = EncryptionMigration.fromInt(encryptionMigrationCode);
		
	}

	public boolean isSystemFile() {
		return isSystemFile;
	}

	public AccessLimits getAccessLimits() {
		return accessLimits;
	}

	public boolean isInVault() {
		return isInVault;
	}

	public EncryptionStatus getEncryptionStatus() {
		return encryptionStatus;
	}
	
	public EncryptionMigration getEncryptionMigration() {
		return encryptionMigration;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("IsSystemFile : ").append(isSystemFile + "\n");
		sb.append("AccessLimits : ").append(accessLimits + "\n");
		sb.append("InVault : ").append(isInVault + "\n");
		sb.append("EncryptionStatus : ").append(encryptionStatus + "\n");
		sb.append("Migration : ").append(encryptionMigration + "\n");
		return sb.toString();
	}
}
