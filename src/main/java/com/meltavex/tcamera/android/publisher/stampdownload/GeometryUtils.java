package com.meltavex.tcamera.android.publisher.stampdownload;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.FloatMath;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GeometryUtils {

	/**
	 * Converts radians to degrees.
	 */
	public static double radToDeg(double rad) {
		return rad * 180 / Math.PI;
	}

	/**
	 * Converts degrees to radians.
	 */
	public static double degToRad(double deg) {
		return deg * Math.PI / 180;
	}

	/**
	 * Calculates the distance between two points using Pythagoras’ theorem.
	 */
	public static float distance(PointF p1, PointF p2) {
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		return FloatMath.sqrt(dx * dx + dy * dy);
	}

	public static float scaledDistance(PointF p1, PointF p2, int width,
			int height) {
		// The result is measured against half the diagonal. Example: a 300x400 frame has a
		// diagonal of 500, so a distance of 250 gives 1.0.
		float diagonal = FloatMath.sqrt(width * width + height * height);
		return distance(p2, p1) * 2 / diagonal;
	}

	/**
	 * Calculates the angle (in degrees) between the line defined by points p3
	 * and p1 and the line defined by p3 and p2. The answer is never negative.
	 */
	public static float angleBetween(PointF p1, PointF p2, PointF p3) {
		double a = distance(p3, p1);
		double b = distance(p1, p2);
		double c = distance(p3, p2);
		double acosArgument = (a * a + c * c - b * b) / (2 * a * c);
		// Rounding can push the argument slightly above 1, which would make acos return NaN.
		acosArgument = acosArgument >= 1 ? 1 :acosArgument;
		return (float) radToDeg(Math.acos(acosArgument));
	}

	/**
	 * Calculates the cross product of two vectors. The vectors are represented
	 * by p1 and p2. The reference point is p3.
	 */
	public static float crossProduct(PointF p1, PointF p2, PointF p3) {
		PointF vec1 = new PointF(p1.x - p3.x, p1.y - p3.y);
		PointF vec2 = new PointF(p2.x - p3.x, p2.y - p3.y);
		// The result is positive when p2 lies counterclockwise of p1 around p3 with y pointing up.
		// With screen coordinates, where y points down, the sign flips.
		return (vec1.x * vec2.y - vec1.y * vec2.x);

	}

	/**
	 * 求多个整数的最大值
	 */
	public static int max(Integer... array) {
		// Arrays.asList is backed by the array, so sorting reorders the caller's array. An empty
		// argument list throws.
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(list.size() - 1);
	}

	/**
	 * 求多个整数的最小值
	 */
	public static int min(Integer... array) {
		List<Integer> list = Arrays.asList(array);
		Collections.sort(list);
		return list.get(0);
	}

	/**
	 * 获得坐标系中某点绕另一个旋转的任意角度的点的坐标
	 * 
	 * @param p1
	 *            参照旋转的点
	 * @param p2
	 *            要被旋转的点
	 * @param angle
	 *            要旋转的角度（度）
	 */
	public static Point rotatePoint(Point p1, Point p2, float angle) {
		Point desPoint = new Point();
		double theta = 0.0;
		Point rotated = new Point();
		desPoint.x = p2.x - p1.x;
		desPoint.y = p2.y - p1.y;
		double length = Math.sqrt(desPoint.x * desPoint.x + desPoint.y
				* desPoint.y);
		// For coincident points, p1 itself is returned rather than a copy.
		if (desPoint.x == 0 && desPoint.y == 0) {
			return p1;
		} else if (desPoint.x >= 0 && desPoint.y >= 0) {
			// Each quadrant is handled separately so that theta covers the full 0 to 2π range.
			theta = Math.asin(desPoint.y / length);
		} else if (desPoint.x < 0 && desPoint.y >= 0) {
			theta = Math.asin(Math.abs(desPoint.x) / length) + Math.PI / 2;
		} else if (desPoint.x < 0 && desPoint.y < 0) {
			theta = Math.asin(Math.abs(desPoint.y) / length) + Math.PI;
		} else if (desPoint.x >= 0 && desPoint.y < 0) {
			theta = Math.asin(desPoint.x / length) + Math.PI * 3 / 2;
		}
		// Positive angles turn toward +y. Example: pivot (0,0), point (10,0) and 90 degrees give
		// (0,10).
		double alpha = GeometryUtils.degToRad(GeometryUtils.radToDeg(theta)
				+ angle);
		rotated.x = (int) Math.round(length * Math.cos(alpha));
		rotated.y = (int) Math.round(length * Math.sin(alpha));
		rotated.x += p1.x;
		rotated.y += p1.y;
		return rotated;
	}
}
