/*
 * A turtle that draws one run of received sequence numbers inside a RecieveBuffer. The buffer
 * builds it with the two factories, resizes it with the setters and queues points for it to glide
 * to on each tick. Its height is the sequence-number span times the buffer's deltaHeight, and
 * lsnDigits lets the shape right-align the last number.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import sk.upjs.jpaz2.Turtle;

public class RecieveData extends Turtle {

	/**
	 * Ticks left before the block shows again; onTickMove counts it down.
	 */
	int paused=0;
	private int stepLength=10;
	
	int firstSequenceNumber;
	int dataHeight;
	int lastSequenceNumber;
	int lsnDigits;
	private List<Point2D> destinations=new LinkedList<Point2D>();
	RecieveBuffer parentBuffer;
	boolean isFin;
	
	private RecieveData(int firstSequenceNumber, int lastSequenceNumber ){
		penUp();
		this.firstSequenceNumber=firstSequenceNumber;
		this.lastSequenceNumber=lastSequenceNumber;
		countDigits();
	}

	static RecieveData newDataBlock(int firstSequenceNumber, int lastSequenceNumber,
			RecieveBuffer parentBuffer) {
		RecieveData s = new RecieveData(firstSequenceNumber, lastSequenceNumber);
		// Example: block 101–110 with deltaHeight 5 is 45 pixels tall; a one-byte block is 0 tall.
		s.dataHeight=(int)((lastSequenceNumber-firstSequenceNumber)*parentBuffer.deltaHeight);
		s.parentBuffer=parentBuffer;
		s.setShape(new RecieveDataShape(s));
		return s;
	}
	
	static RecieveData newFinBlock(int sequenceNumber, RecieveBuffer parentBuffer) {
		// A FIN block spans SN to SN+1 but has a fixed height of 2 pixels, and its numbers are not
		// drawn.
		RecieveData s = new RecieveData(sequenceNumber, sequenceNumber+1);
		s.dataHeight=2;
		s.parentBuffer=parentBuffer;
		s.isFin=true;
		s.setShape(new RecieveDataShape(s));
		return s;
	}
	
	void setLastSequenceNumber(int lastSequenceNumber){
		this.lastSequenceNumber=lastSequenceNumber;
		countDigits();
		dataHeight=(int)((lastSequenceNumber-firstSequenceNumber)*parentBuffer.deltaHeight);
	}
	
	void setFirstSequenceNumber(int firstSequenceNumber){
		this.firstSequenceNumber=firstSequenceNumber;
		// Digits are not recounted here, because only the last number is right-aligned.
		dataHeight=(int)((lastSequenceNumber-firstSequenceNumber)*parentBuffer.deltaHeight);
	}	
	
	/**
	 * Counts decimal digits of the last number, e.g. 110 gives 3; zero or a negative number gives
	 * 0.
	 */
	private void countDigits(){
		int lsn=lastSequenceNumber;
		lsnDigits=0;
		while (lsn>0) {
			lsnDigits++;
			lsn/=10;
		}
	}
	
	void onTickMove() {
		if (paused>0){
			paused--;
			if (paused==0) setVisible(true);
		} else {
			if (destinations.size()>0 && !destinations.get(0).equals(getPosition())){
				setDirection(directionTowards(destinations.get(0)));
				double dist=getPosition().distance(destinations.get(0));
				// Within one step it lands exactly on the target and drops it from the queue;
				// otherwise it moves 10 pixels closer.
				if (dist<=stepLength) {
					step(dist);
					destinations.remove(0);
				}
				else step(stepLength);
			}
		}
	}
	
	public void addDestination(Point2D destination) {
		destinations.add(destination);
	}
	
	boolean isAtPosition(int x, int y){
		if ((x>=getX())&&(x<=getX()+SegmentShape.width)&&(y>=getY())&&(y<=getY()+dataHeight))
			return true;
		else return false;
	}

}
