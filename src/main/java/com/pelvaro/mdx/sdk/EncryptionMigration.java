/*
 * Maps the two migration-policy bits of an encryption info code to an enum value with a display
 * name.
 */
package com.pelvaro.mdx.sdk;

enum EncryptionMigration {

	UNKNOWN,
	NEVER,
	WRITE,
	ANY;

	static final String[] nameArray = { "Unknown", "Never", "Write", "Any" };

	final public static EncryptionMigration fromInt(int encryptionMigrationCode) {
		EncryptionMigration em = UNKNOWN;
		switch (encryptionMigrationCode) {
		case EncryptionInfo.FEI_MIGRATION_UNKNOWN:
			em = UNKNOWN;
			break;
		case EncryptionInfo.FEI_MIGRATION_NEVER:
			em = NEVER;
			break;
		case EncryptionInfo.FEI_MIGRATION_WRITE:
			em = WRITE;
			break;
		case EncryptionInfo.FEI_MIGRATION_ANY:
			em = ANY;
			break;
		}

		return em;
	}
	
	/**
	 * Indexes nameArray by ordinal, so the array must stay in declaration order.
	 */
	public String toString() {
		return nameArray[ordinal()];
	}
	
}
