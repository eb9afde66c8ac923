package com.evtanor.datastruct;

/**
 * Result holder passed to OlaPanoramaJNI.processFrame. Only the native panorama step fills it;
 * no Java code reads or writes a field, so none is declared.
 */
public class Ola_PanoramaInfo {
}
