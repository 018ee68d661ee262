/*
 * A moving turtle for one TCP segment. The factories either place it in a sender's buffer or start
 * it already flying toward the peer's receive buffer, and onTickMove walks it through its queued
 * destinations. Reaching the last destination advances its SegmentType. A SENDING segment is
 * offered to its parentBuffer through add, a DELIVERED one is handed to the player, and one still
 * in the send buffer notifies that buffer. flags, such as SYN, ACK or FIN ACK, decide how the
 * receiving buffer treats it.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import sk.upjs.jpaz2.Turtle;

public class Segment extends Turtle {

	/**
	 * Ticks left before the segment shows again; onTickMove counts it down.
	 */
	int paused=0;
	private int stepLength=5;
	
	private int sequenceNumber;
	private Integer acknowledgementNumber;
	private int dataSize;
	private List<Point2D> destinations=new LinkedList<Point2D>();
	SegmentType type;
	AbstractBuffer parentBuffer;
	String flags;

	private Segment(int sequenceNumber, int dataSize ){
		this.sequenceNumber=sequenceNumber;
		this.dataSize=dataSize;
		penUp();
	}

	static Segment newSegment(int sequenceNumber, int dataSize, SendBuffer parent) {
		Segment s = new Segment(sequenceNumber,dataSize);
		s.type=SegmentType.IN_SEND_BUFFER;
		s.parentBuffer=parent;
		s.setShape(new SegmentShape(s));
		return s;
	}

	public static Segment newSynSegment(Player player) {
		// A SYN carries no data, uses the sender's send base as its SN and flies from highwayStart
		// to highwayEnd.
		Segment s = new Segment(player.getSendBase(),0);
		s.type=SegmentType.SENDING;
		s.flags="SYN";
		s.parentBuffer=player.other.recieveBuffer;
		s.setPosition(player.highwayStart);
		s.addDestination(player.highwayEnd);
		s.setShape(new SegmentShape(s));
		return s;
	}
	
	static Segment newSynAckSegment(Segment segment, Player player) {
		Segment s = new Segment(player.getSendBase(),0);
		s.type=SegmentType.SENDING;
		s.flags="SYN ACK";
		s.parentBuffer=player.other.recieveBuffer;
		// The SYN used one sequence number, so the acknowledgement is its SN plus one.
		s.acknowledgementNumber=segment.getSequenceNumber()+1;
		s.setPosition(player.highwayStart);
		s.addDestination(player.highwayEnd);
		s.setShape(new SegmentShape(s));
		return s;
	}

	/**
	 * The original stays in the send buffer marked SEND, and a copy starts at its position. No
	 * destination is queued here, so the copy stays still until the caller adds one.
	 */
	static Segment newSendSegment(Segment segment, int acknowledgementNumber) {
		segment.type=SegmentType.SEND;
		Segment seg=new Segment(segment.sequenceNumber, segment.dataSize);
		seg.acknowledgementNumber=acknowledgementNumber;
		seg.type=SegmentType.SENDING;
		// FIN becomes FIN ACK, which RecieveBuffer.add accepts without a capacity check.
		if ("FIN".equals(segment.flags))
			seg.flags="FIN ACK";
		else seg.flags="ACK";
		seg.parentBuffer=segment.parentBuffer.player.other.recieveBuffer;
		seg.setPosition(segment.getPosition());
		seg.setShape(new SegmentShape(seg));
		return seg;
	}

	/**
	 * A pure acknowledgement without data, starting at the send buffer's first frame; the
	 * receiving buffer only removes it on delivery.
	 */
	static Segment newEmptySendSegment(SendBuffer sendBuffer, int sequenceNumber, int acknowledgementNumber) {
		Segment seg=new Segment(sequenceNumber, 0);
		seg.acknowledgementNumber=acknowledgementNumber;
		seg.type=SegmentType.SENDING;
		seg.flags="ACK";
		seg.parentBuffer=sendBuffer.player.other.recieveBuffer;
		seg.setPosition(sendBuffer.framePositions.get(0));
		seg.setShape(new SegmentShape(seg));
		return seg;
	}
	
	static Segment newFinSegment(Integer sequenceNumber, int pause, SendBuffer parent) {
		Segment s = new Segment(sequenceNumber,0);
		s.type=SegmentType.IN_SEND_BUFFER;
		s.flags="FIN";
		s.parentBuffer=parent;
		s.setShape(new SegmentShape(s));
		return s;
	}
	
	int getSequenceNumber(){
		return sequenceNumber;
	}

	Integer getAcknowledgementNumber(){
		return acknowledgementNumber;
	}

	int getDataSize(){
		return dataSize;
	}

	void onTickMove() {
		if (paused>0){
			paused--;
			if (paused==0) setVisible(true);
		} else {
			if (destinations.size()>0 && !destinations.get(0).equals(getPosition())){
				setDirection(directionTowards(destinations.get(0)));
				double dist=getPosition().distance(destinations.get(0));
				// Within one step it lands exactly on the target and pops it; otherwise it moves 5
				// pixels.
				if (dist<=stepLength) {
					step(dist);
					destinations.remove(0);
					// the last destination was reached
					if (destinations.size()==0)
						switch (type) {
						case IN_SEND_BUFFER: 
							((SendBuffer)parentBuffer).positionChanged(this);
							break;
						case SENDING: 
							// If add returns true, the buffer has kept the segment and queued its
							// slot; if false, the segment disappears.
							if (parentBuffer.add(this,0))
								type=SegmentType.DELIVERED;
							else getPane().remove(this);
							break;
						case DELIVERED: 
							// A DELIVERED segment has now reached its slot, so the player
							// processes it.
							type=SegmentType.IN_RECEIVE_BUFFER;
							parentBuffer.player.delivered(this);
							break;
						default:
							break;
						}
				}
				else step(stepLength);
			}
		}
	}
	
	public void addDestination(Point2D destination) {
		destinations.add(destination);
	}

	/**
	 * True while any destination is still queued.
	 */
	public boolean isMoving() {
		if (destinations.size()>0)
			return true;
		else
			return false;
	}
	
	/**
	 * Hit test on the 100 by 50 box whose top-left corner is the turtle's position.
	 */
	boolean isAtPosition(int x, int y){
		if ((x>=getX())&&(x<=getX()+SegmentShape.width)&&(y>=getY())&&(y<=getY()+SegmentShape.height))
			return true;
		else return false;
	}
	
}
