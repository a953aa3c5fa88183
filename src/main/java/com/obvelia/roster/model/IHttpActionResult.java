/*
 * Empty class; it declares no fields or methods.
 */
package com.obvelia.roster.model;

public class IHttpActionResult {
}
