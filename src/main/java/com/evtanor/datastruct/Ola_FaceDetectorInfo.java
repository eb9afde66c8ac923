/*
 * Holds one detection result: a face count plus fixed left and right eye arrays, filled in the
 * constructor so that writers set each point in place without null checks.
 */
package com.evtanor.datastruct;

import android.graphics.Point;

/**
 * 얼굴 검출 결과. 0 .. numDetectedFaces-1 번째 눈 위치만 유효하다.
 * Eye points are in the pixels of the image the detector was given.
 */
public class Ola_FaceDetectorInfo {

	/** 한 번에 찾는 최대 얼굴 수 */
	public static final int MAX_FACES = 5;

	public int numDetectedFaces = 0;
	public Point[] eyeLeft = new Point[MAX_FACES];
	public Point[] eyeRight = new Point[MAX_FACES];

	public Ola_FaceDetectorInfo() {
		for (int i = 0; i < MAX_FACES; i++) {
			eyeLeft[i] = new Point();
			eyeRight[i] = new Point();
		}
	}
}
