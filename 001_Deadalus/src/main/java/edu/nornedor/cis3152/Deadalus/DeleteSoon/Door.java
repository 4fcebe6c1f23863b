package edu.nornedor.cis3152.Deadalus.DeleteSoon;

/**
 * A level exit door. Levels no longer have one; only the loader still names the type.
 */
public class Door {
}
