/*
 * Fraction stored as an int numerator and denominator. The no-argument form gives 0/0, so check
 * the denominator before dividing.
 */
package com.evtanor.datastruct;

public class Ola_ExifUrational {
	public int numerator;
	public int denominator;

	public Ola_ExifUrational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}
	
	public Ola_ExifUrational() {
		this.numerator = 0;
		this.denominator = 0;
	}
}
