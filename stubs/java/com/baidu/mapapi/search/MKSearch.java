/*
 * Stand-in for the Baidu map SDK's MKSearch (the SDK is served by no registry). No route-search
 * server is reached: a transit or walking search is answered on the main thread with a route
 * worked out from the two nodes alone. A node given only by name is placed at a point derived from
 * the name, 0.8 to 8 km from the other node; with neither node a point, the answer is error 4 with
 * no candidates. The walking route goes straight to the end; the transit plan walks a tenth of
 * the way to a stop, rides to a tenth before the end and walks on, and none is found under 1.5 km.
 * The steps' texts tell the direction and distance of each leg.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MKSearch {

	/** The answer's error code when a route was found. */
	private static final int OK = 0;

	/** The answer's error code when no route was found. */
	private static final int NO_ROUTE = 3;

	/** The answer's error code when the start or the end could not be placed. */
	private static final int UNRESOLVED = 4;

	private static final double EARTH_RADIUS = 6371000;

	/** Metres; closer than this no bus is worth taking. */
	private static final double MIN_TRANSIT_DISTANCE = 1500;

	private static final String[] DIRECTIONS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private final Handler handler = new Handler(Looper.getMainLooper());

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0 when the search is under way, -1 before init. */
	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return search(true, start, end);
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return search(false, start, end);
	}

	/** Drops the answers not yet delivered; the next search needs init again. */
	public void destory() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}

	private int search(final boolean transit, MKPlanNode start, MKPlanNode end) {
		final MKSearchListener target = listener;
		if (target == null) {
			return -1;
		}
		GeoPoint from = start.pt != null ? start.pt : near(end.pt, start.name);
		GeoPoint to = end.pt != null ? end.pt : near(start.pt, end.name);
		final MKPlanNode resolvedStart = new MKPlanNode();
		resolvedStart.name = start.name;
		resolvedStart.pt = from;
		final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();
		final int error;
		if (from == null || to == null) {
			error = UNRESOLVED;
		} else if (transit && distance(from, to) < MIN_TRANSIT_DISTANCE) {
			error = NO_ROUTE;
		} else {
			List<MKStep> steps = transit ? transitSteps(from, to) : walkingSteps(from, to);
			plans.add(new MKRoutePlan(Collections.singletonList(new MKRoute(steps))));
			error = OK;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (transit) {
					target.onGetTransitRouteResult(new MKTransitRouteResult(resolvedStart, plans, new MKAddrInfo()), error);
				} else {
					target.onGetWalkingRouteResult(new MKWalkingRouteResult(resolvedStart, plans, new MKAddrInfo()), error);
				}
			}
		});
		return 0;
	}

	private static List<MKStep> walkingSteps(GeoPoint from, GeoPoint to) {
		return Arrays.asList(
				new MKStep(from, "从起点出发，向" + direction(from, to) + "步行约 " + metres(distance(from, to)) + " 米"),
				new MKStep(to, "到达终点"));
	}

	private static List<MKStep> transitSteps(GeoPoint from, GeoPoint to) {
		GeoPoint board = between(from, to, 0.1);
		GeoPoint alight = between(from, to, 0.9);
		String direction = direction(from, to);
		return Arrays.asList(
				new MKStep(from, "从起点出发，向" + direction + "步行约 " + metres(distance(from, board)) + " 米到公交站"),
				new MKStep(board, "乘坐公交车，向" + direction + "行驶约 "
						+ String.format(Locale.US, "%.1f", distance(board, alight) / 1000) + " 公里"),
				new MKStep(alight, "下车后向" + direction + "步行约 " + metres(distance(alight, to)) + " 米"),
				new MKStep(to, "到达终点"));
	}

	/** A point for a place known only by name, derived from the name, near the other node's point. */
	private static GeoPoint near(GeoPoint other, String name) {
		if (other == null || name == null || name.length() == 0) {
			return null;
		}
		int hash = name.hashCode();
		double bearing = Math.toRadians((hash & 0xffff) * 360.0 / 0x10000);
		double metres = 800 + (hash >>> 16) % 7200;
		double lat = other.getLatitudeE6() / 1e6;
		double dLat = Math.toDegrees(metres * Math.cos(bearing) / EARTH_RADIUS);
		double dLon = Math.toDegrees(metres * Math.sin(bearing) / (EARTH_RADIUS * Math.cos(Math.toRadians(lat))));
		return new GeoPoint(other.getLatitudeE6() + (int) Math.round(dLat * 1e6),
				other.getLongitudeE6() + (int) Math.round(dLon * 1e6));
	}

	private static GeoPoint between(GeoPoint from, GeoPoint to, double fraction) {
		return new GeoPoint(from.getLatitudeE6() + (int) Math.round((to.getLatitudeE6() - from.getLatitudeE6()) * fraction),
				from.getLongitudeE6() + (int) Math.round((to.getLongitudeE6() - from.getLongitudeE6()) * fraction));
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint from, GeoPoint to) {
		double lat1 = Math.toRadians(from.getLatitudeE6() / 1e6), lat2 = Math.toRadians(to.getLatitudeE6() / 1e6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((to.getLongitudeE6() - from.getLongitudeE6()) / 1e6);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	/** The compass direction, of eight, of the initial bearing from one point to the other. */
	private static String direction(GeoPoint from, GeoPoint to) {
		double lat1 = Math.toRadians(from.getLatitudeE6() / 1e6), lat2 = Math.toRadians(to.getLatitudeE6() / 1e6);
		double dLon = Math.toRadians((to.getLongitudeE6() - from.getLongitudeE6()) / 1e6);
		double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
				Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
		return DIRECTIONS[(int) Math.round((bearing + 360) / 45) % 8];
	}

	/** Rounded to ten metres. */
	private static long metres(double metres) {
		return Math.round(metres / 10) * 10;
	}
}
