/*
 * Replays a recorded track by moving one map marker through a list of points on this background
 * thread, one segment at a time. Each segment runs from point index to index+1. It is split into
 * 50 steps shown 50 ms apart, and the marker is turned to face the next point. After each segment
 * the index advances and the optional handler receives the new index. Pausing, resuming, rewinding
 * and closing only change shared fields that the run loop reads on each pass. getInstance hands
 * out one lazily created instance.
 */
package com.prinenor.trafficlaw.thread;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.prinenor.trafficlaw.utils.MoveAnimationUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryCanPauseThread extends Thread {
	
	/**
	 * Creates the instance on the first call; every later call returns that same object, even
	 * after it has been closed.
	 */
	public static HistoryCanPauseThread getInstance(){
		if(single == null){
			single = new HistoryCanPauseThread();
		}
		return single;
	}
	
	public interface ThreadInterfaceHandle{
		public void handle(int position);
	}
	
	public void addPosition(LatLng ll){
		loopList.add(ll);
	}
	
	public void setHandle(ThreadInterfaceHandle hd){
		this.mHandle = hd;
	}
	public void setMarker(Marker mk) {
		mMovMarKer = mk;
	}
	
	public void addPosition(List<LatLng> ll){
		loopList.addAll(ll);
	}
	
	/**
	 * Keeps the given list itself, so later addPosition calls append to the caller's list.
	 */
	public void setPosition(List<LatLng> ll){
		loopList = ll;
	} 
	
	public void onThreadPause(){
		isPause=true;
	}

	public boolean isThreadPause() {
		return isPause;
	}
	
	/**
	 * Rewinds to the first segment, which lets the loop replay the track once it has idled at the
	 * end.
	 */
	public void reSetPlay(){
		this.index=0;
	}

	private void onThreadWait() {
		try {
			synchronized (this) {
				wait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onThreadResume() {
		isPause = false;
	}

	/**
	 * Wakes any waiter, sets the close flag and interrupts. An interrupt that lands during the
	 * step sleep is caught there, and the close flag then ends both the step loop and the outer
	 * loop.
	 */
	public synchronized void closeThread() {
		try {
			notify();
			setClose(true);
			interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isClose() {
		return isClose;
	}
	
	public void setClose(boolean isClose) {
		this.isClose = isClose;
	}

	@Override
	public void run() {
		while ((!isClose) && (!isInterrupted()) ) {
			// Runs only while unpaused and while a next point exists. With 3 points, for example,
			// indexes 0 and 1 are played, and the loop then idles at index 2 until reSetPlay is
			// called or more points arrive. The marker must be set before this can be true,
			// because it is used without a null check.
			if( loopList.size() > 0 &&  !isPause && index < loopList.size() -1) {	
				mMovMarKer.setPosition(loopList.get(index));
				mMovMarKer.setRotateAngle((float) MoveAnimationUtil.getInstance().getAngle(loopList.get(index), loopList.get(index + 1)));
				mSlope = MoveAnimationUtil.getInstance().getSlope(loopList.get(index), loopList.get(index + 1));
				mIntercept = MoveAnimationUtil.getInstance().getInterception(mSlope, loopList.get(index));
				mStartLat = loopList.get(index).latitude;
				mStartLon = loopList.get(index).longitude;
				mEndLat = loopList.get(index + 1).latitude;
				// Latitude change per step: after 50 subtractions mStartLat reaches mEndLat,
				// though the last drawn step is at 49/50 of the way.
				mXMoveDistance = (mStartLat - mEndLat)/50.0;
				// step the marker along the line between the two points
				for (int count = 0; count < 50 && !isClose && !isPause; count++) {
					if (mSlope == 0) {
						// east-west: the latitude stays and the longitude steps
						mMovPoint = new LatLng(mStartLat, mStartLon + (loopList.get(index + 1).longitude - mStartLon) * count / 50.0);
					} else if (mSlope != Double.MAX_VALUE) {
						// Solves the segment's line, lat = slope * lon + intercept, for the
						// longitude at the current latitude.
						mMovPoint = new LatLng(mStartLat, (mStartLat - mIntercept) / mSlope);
					} else {
						// Taken for a slope of Double.MAX_VALUE: the longitude stays fixed while
						// the latitude still steps by mXMoveDistance.
						mMovPoint = new LatLng(mStartLat, mStartLon);
					}
					mMovMarKer.setPosition(mMovPoint);
					mStartLat -= mXMoveDistance;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Advances even when a pause or close cut the segment short, so resuming starts
				// from the next point rather than mid-segment.
				index++;
				if(mHandle != null){
					mHandle.handle(index);
				}
			}
		}
	}

	
	private HistoryCanPauseThread() {
		
	}
	
	public Marker mMovMarKer;
	public double mSlope;
	public double mIntercept;
	public double mStartLat;
	public double mStartLon;
	public double mEndLat;
	public double mXMoveDistance;
	private LatLng mMovPoint;
	private static HistoryCanPauseThread single = null;
	private ThreadInterfaceHandle mHandle;
	private List<LatLng> loopList = new ArrayList<LatLng>();
	private boolean isClose = false;
	private boolean isPause = false;
	private int index = 0;

}
