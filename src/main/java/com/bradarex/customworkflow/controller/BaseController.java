/*
 * Empty base type for the controllers; it declares no members.
 */
package com.bradarex.customworkflow.controller;

public class BaseController {
}
