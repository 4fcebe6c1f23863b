/*
 * Stand-in for the unserved gdiac library, written from the games' calls.
 * Only named as a field type by the callers.
 */
package edu.nornedor.gdiac.graphics.obj;

public class ModelRef {
}
