/*
 * Mutable 2D float point used as both position and vector: set, setXY and add change it in place
 * and return it for chaining, while subtract, normalize and distance build new points.
 */
package com.garlanex.app.postereditor.utils.touch;

public class TouchPoint{
	private float x, y;
	
	public TouchPoint(){
		
	}
	
	public TouchPoint(TouchPoint copyOf){
		this.x = copyOf.x;
		this.y = copyOf.y;
	}
	
	public TouchPoint(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public float length(){
		return (float) Math.sqrt(x*x + y*y);
	}
	
	public TouchPoint set(TouchPoint other){
		this.x = other.getX();		
		this.y = other.getY();
		return this;
	}
	
	public TouchPoint setXY(float x, float y){
		this.x = x;
		this.y = y;
		return this;
	}
	
	public TouchPoint add(TouchPoint other){
		this.x += other.getX();		
		this.y += other.getY();	
		return this;
	}
	
	public static TouchPoint subtract(TouchPoint a, TouchPoint b){
		return new TouchPoint(a.x - b.x, a.y - b.y);
	}
	
	public float distanceTo(TouchPoint other){
		return distance(this, other);
	}
	
	public float distanceToXY(float otherX, float otherY){
		final float subX = otherX - x;
		final float subY = otherY - y;

		return (float) Math.sqrt(subX*subX + subY*subY);
	}
	
	public static float distance(TouchPoint a, TouchPoint b){
		return TouchPoint.subtract(a, b).length();
	}
	
	/**
	 * Signed angle in radians from a's heading to b's, the difference of two atan2 values; it is
	 * not wrapped, so it can range from -2π to 2π.
	 */
	public static float angle(TouchPoint a, TouchPoint b){
		a = TouchPoint.normalize(a);
		b = TouchPoint.normalize(b);
		return (float) (Math.atan2(b.y, b.x) - Math.atan2(a.y, a.x));
		
	}
	
	public static TouchPoint normalize(TouchPoint tp){
		final float length = tp.length();
		// A zero-length point gives (0, 0) instead of dividing by zero.
		return length == 0 ? new TouchPoint(): new TouchPoint(tp.x/length, tp.y/length);	
	}
	
	@Override
	public String toString(){
		return String.format("(%.4f, %.4f)", x, y);
	}
}
