/*
 * Mutable three-component float vector with arithmetic helpers. The static methods write each
 * result into a caller-supplied out vector, so objects can be reused without allocating. Instance
 * methods such as sum, minus, scale and normalize change this vector in place. equals and hashCode
 * compare components exactly, so a vector used as a hash key must not be modified while it is
 * stored.
 */
package com.evtanor.automask;

public class Vector3F {

	public static final float EPSILON = 0.000000000000000000000000000000000000000000001f;
	
	public static void sum(Vector3F operand1, Vector3F operand2, Vector3F out) {
		out.x = operand1.x + operand2.x;
		out.y = operand1.y + operand2.y;
		out.z = operand1.z + operand2.z;
	}
	
	public static void minus(Vector3F operand1, Vector3F operand2, Vector3F out) {
		out.x = operand1.x - operand2.x;
		out.y = operand1.y - operand2.y;
		out.z = operand1.z - operand2.z;
	}
	
	/**
	 * Copying operand into out before scaling lets out and operand be the same object.
	 */
	public static void scale(float scalar, Vector3F operand, Vector3F out) {
		out.copyFrom(operand);
		out.scale(scalar);
	}
	
	/**
	 * out must be a different object from op1 and op2, because out.x is overwritten before op1.x
	 * and op2.x are read for out.y and out.z.
	 */
	public static void cross(Vector3F op1, Vector3F op2, Vector3F out) {
		out.x = (op1.y * op2.z - op2.y * op1.z);
		out.y = (op1.z * op2.x - op2.z * op1.x);
		out.z = (op1.x * op2.y - op2.x * op1.y);
	}
	
	/**
	 * Euclidean distance without allocating a difference vector: from (0,0,0) to (1,2,2) the
	 * squares sum to 9, giving 3.
	 */
	public static float distance(Vector3F operand1, Vector3F operand2) {
		float x = operand1.x - operand2.x;
		float y = operand1.y - operand2.y;
		float z = operand1.z - operand2.z;
		
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	public float x;
	public float y;
	public float z;
	
	public Vector3F() {
		
	}
	
	public Vector3F(float X, float Y, float Z) {
		x = X;
		y = Y;
		z = Z;
	}
	
	public Vector3F(Vector3F src) {
		x = src.x;
		y = src.y;
		z = src.z;
	}

	public void copyFrom(Vector3F src) {
		x = src.x;
		y = src.y;
		z = src.z;
	}
	
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void set(Vector3F vec) {
		this.x = vec.x;
		this.y = vec.y;
		this.z = vec.z;
	}
	
	/**
	 * Exact comparison with no tolerance: 0.0f and -0.0f match, but a component holding NaN never
	 * matches.
	 */
	public boolean equal(Vector3F src) {
		return (src.x == this.x && src.y == this.y && src.z == this.z) ? true : false;
	}
	
	public void makeZero() {
		x = 0.0f;
		y = 0.0f;
		z = 0.0f;
	}
	
	public void sum(Vector3F operand) {
		x += operand.x; 
		y += operand.y; 
		z += operand.z;
	}
	
	public void sum(float X, float Y, float Z)
	{
		x += X;
		y += Y;
		z += Z;
	}
	
	public void minus(Vector3F operand) {
		x -= operand.x; 
		y -= operand.y; 
		z -= operand.z;
	}
	
	public void scale(float scalar) {
		x *= scalar; 
		y *= scalar; 
		z *= scalar;
	}
	
	public float length() {
		return (float)Math.sqrt(x * x + y * y + z * z);
	}
	
	public float squaredLength() {
		return x * x + y * y + z * z;
	}
	
	public float dot(Vector3F operand) {
		return ((x * operand.x) + (y * operand.y) + (z * operand.z));
	}
	
	public Vector3F cross(Vector3F operand)	{
		return new Vector3F(
			(y * operand.z) - (z * operand.y),
			(z * operand.x) - (x * operand.z),
			(x * operand.y) - (y * operand.x)
			);
	}	
	
	/**
	 * Same rule as the static cross: out must not be this or operand, because out.x is written
	 * before x and operand.x are read.
	 */
	public void cross(Vector3F operand, Vector3F out) {
		out.x = (y * operand.z) - (z * operand.y);
		out.y = (z * operand.x) - (x * operand.z);
		out.z = (x * operand.y) - (y * operand.x);
	}
	
	/**
	 * Returns the length before scaling, and a zero vector stays zero and returns 0. Example:
	 * (3,4,0) has length 5, so each component is multiplied by 0.2, giving (0.6,0.8,0), and 5 is
	 * returned.
	 */
	public float normalize() {
		float length = (float)Math.sqrt(x * x + y * y + z * z);
		
		if (length < Float.MIN_VALUE) {
			x = 0.0f;
			y = 0.0f;
			z = 0.0f;
			length = 0.0f;
		} else {  
			float scaleRate = 1.0f / length;
			x *= scaleRate;
			y *= scaleRate;
			z *= scaleRate;
		}
		
		return length;
	}
	
	@Override
	public String toString() {
		return new String("x: " + x + " y: " + y + " z: " + z);
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new Vector3F(this);
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		
		if(o != null && o instanceof Vector3F) {
			Vector3F src = (Vector3F)o;
			
			ret = equal(src);
		}
		
		return ret;
	}

	@Override
	public int hashCode() {
		// Adding 0.0f turns -0.0f into 0.0f, which equal() counts as the same value.
		return java.util.Arrays.hashCode(new float[] {x + 0.0f, y + 0.0f, z + 0.0f});
	}
}
