/*
 * A FileBaseEntity for template files, adding no fields or methods of its own.
 */
package com.bradarex.customworkflow.database.model;

public class TemplateFileEntity extends FileBaseEntity {
	
}
