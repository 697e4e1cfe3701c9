/*
 * Empty abstract base class that LocationFetcher extends; it declares no members.
 */
package com.bradarex.customworkflow.client;

public abstract class LocationClientBase {
}
