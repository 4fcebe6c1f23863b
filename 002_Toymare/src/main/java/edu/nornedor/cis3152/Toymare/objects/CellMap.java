package edu.nornedor.cis3152.Toymare.objects;

/**
 * Class for storing Cell System
 */
public class CellMap {
}
