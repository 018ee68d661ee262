/*
 * Models the receiving side's buffer. It takes in arriving segments and turns the delivered ones
 * into blocks of received sequence numbers, and a click reads data off the top. add runs when a
 * segment reaches the end of its flight; it decides whether the segment is kept and where it
 * should fly next. delivered runs once a kept segment lands; it merges the segment into the sorted
 * list of blocks and advances the player's receive base. Every vertical position is measured from
 * firstSN, so moving firstSN in tryClick shifts all blocks and in-flight segments. Handshake
 * segments set firstSN and the receive base but are never stored.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

public class RecieveBuffer extends AbstractBuffer {

	int maxDataSize;
	int firstSN;
	/**
	 * Blocks kept sorted by sequence number; data blocks that touch are merged in delivered, so a
	 * gap between neighbours is data not yet received.
	 */
	List<RecieveData> data=new ArrayList<RecieveData>();
	Point2D.Double firstDataPosision;
	Point2D.Double lastDataPosision;
	double deltaHeight;
	double byteHeight;
	
	public RecieveBuffer(String title, Point2D.Double position, TCPSimulator pane, Player player) {
		super(title, position, pane, player);
		firstDataPosision=new Point2D.Double(position.x+5,position.y+10);
		lastDataPosision=new Point2D.Double(position.x+5,position.y+bufferHeight-5);
		// A full segment is drawn SegmentShape.height pixels tall, so one byte gets that height
		// divided by the segment size.
		byteHeight=(double)SegmentShape.height/player.getSegmentSize();
		// maxDataSize counts the whole bytes that fit in the span, and deltaHeight spreads exactly
		// that many over it. Example: a span of 203 pixels and segment size 10 give byteHeight 5,
		// maxDataSize 40 and deltaHeight 5.075.
		maxDataSize=(int)((lastDataPosision.y-firstDataPosision.y)/byteHeight);
		deltaHeight=(lastDataPosision.y-firstDataPosision.y)/maxDataSize;
	}

	@Override
	boolean add(Segment segment, int pause) {
		// A SYN fixes the top of the buffer and consumes one sequence number, so the base becomes
		// SN+1. Returning false makes Segment.onTickMove remove the SYN from the pane.
		if ("SYN".equals(segment.flags)){
			firstSN=segment.getSequenceNumber();
			if (!player.engine.engineRunned){
				player.paintRightSide();
				player.engine.engineRunned=true;
			}
			setRecieveBase(segment.getSequenceNumber()+1);
			player.replyWithSynAck(segment);
			return false;
		}
		// A SYN ACK also acknowledges our own SYN, which used one sequence number, so the send
		// base moves up by one and the send buffer is told of the delivery.
		if ("SYN ACK".equals(segment.flags)){
			firstSN=segment.getSequenceNumber();
			pane.started=true;
			player.setSendBase(player.getSendBase()+1);
			setRecieveBase(segment.getSequenceNumber()+1);
			player.sendBuffer.delivered(segment);
			return false;
		}
		// A FIN ACK skips the capacity check and always flies to its slot.
		if ("FIN ACK".equals(segment.flags)){
			if (!player.finSend)
				player.paintAppPaneIfNotPresent();
			segments.add(segment);
			segment.addDestination(getPosition(segment.getSequenceNumber()));
			segment.parentBuffer=this;
			return true;
		}
		// accept only segments that fit into the buffer
		if (segment.getSequenceNumber()+segment.getDataSize()-firstSN<=maxDataSize) {
			if (!player.finSend)
				player.paintAppPaneIfNotPresent();
			segments.add(segment);
			// The segment's new destination is its slot; on reaching it, the segment becomes
			// IN_RECEIVE_BUFFER and goes to player.delivered.
			segment.addDestination(getPosition(segment.getSequenceNumber()));
			segment.parentBuffer=this;
			return true;
		} else return false;
	}


	void delivered(Segment segment) {
		System.out.println("Segment dosiel");
		segments.remove(segment);
		pane.remove(segment);
		// The FIN is recorded before the duplicate check below, so even a late FIN ACK marks it as
		// received.
		if ("FIN ACK".equals(segment.flags))
			player.setFinRecieved();
		int recieveBase=player.getRecieveBase();
		// ignore already received data and pure acknowledgements
		if (recieveBase>segment.getSequenceNumber()||(segment.getDataSize()==0 && "ACK".equals(segment.flags)))
			return;
		boolean changeRecieveBase=false;
		// Only an in-order segment, one starting exactly at the base, moves the base; others only
		// create or extend blocks.
		if (recieveBase==segment.getSequenceNumber()) changeRecieveBase=true;
		// index of the first block that does not end before this segment
		int index=0;
		// Because data is sorted, index ends up one past the last block that ends before the
		// segment. Example: blocks 101–110 and 121–130 with SN 111 give index 1.
		for (int i=0;i<data.size();i++)
			if (data.get(i).lastSequenceNumber<segment.getSequenceNumber()) index=i+1;
		// whether the segment continues the block on its left or is directly followed by the block on its right
		boolean glueFromLeft=false;
		boolean glueFromRight=false;
		if ((index>0) && (data.get(index-1).lastSequenceNumber==segment.getSequenceNumber()-1)) glueFromLeft=true;
		// A FIN block is never extended from the left, so it stays a block of its own.
		if ((index<data.size()) && (data.get(index).firstSequenceNumber==segment.getSequenceNumber()+segment.getDataSize()) && !data.get(index).isFin)
			glueFromRight=true;
		if (!glueFromLeft && !glueFromRight){
			RecieveData rd;
			if ("FIN ACK".equals(segment.flags))
				rd=RecieveData.newFinBlock(segment.getSequenceNumber(),this);
			else rd=RecieveData.newDataBlock(segment.getSequenceNumber(), segment.getSequenceNumber()+segment.getDataSize()-1,this);
			rd.setPosition(getPosition(segment.getSequenceNumber()));
			data.add(index, rd);
			pane.add(rd);
			if (changeRecieveBase) {
				if ("FIN ACK".equals(segment.flags))
					setRecieveBase(segment.getSequenceNumber()+1);
				else {
					int rb=segment.getSequenceNumber()+segment.getDataSize();
					// If the FIN has arrived and the last block starts at rb, that block is the
					// FIN, and its sequence number is counted too. Example: SN 101 with size 10
					// and a FIN block at 111 give a base of 112.
					if (player.finRecieved && data.get(data.size()-1).firstSequenceNumber==rb) rb++;
					setRecieveBase(rb);
				}
			}
			return;
		} else if (!glueFromLeft && glueFromRight) {
			RecieveData right=data.get(index);
			right.setFirstSequenceNumber(segment.getSequenceNumber());
			right.setPosition(getPosition(segment.getSequenceNumber()));
			if (changeRecieveBase) {
				int rb=right.lastSequenceNumber+1;
				if (player.finRecieved && data.get(data.size()-1).firstSequenceNumber==rb) rb++;
				setRecieveBase(rb);
			}
			return;
		} else {
			RecieveData left=data.get(index-1);
			// The segment exactly fills the gap between two blocks, so the left block absorbs the
			// right one.
			if (glueFromRight ){
				RecieveData right=data.get(index);
				data.remove(index);
				pane.remove(right);
				left.setLastSequenceNumber(right.lastSequenceNumber);
			} else {
				// A FIN that directly follows the left block still gets its own red block instead
				// of extending it.
				if ("FIN ACK".equals(segment.flags)) {
					RecieveData rd=RecieveData.newFinBlock(segment.getSequenceNumber(),this);
					rd.setPosition(getPosition(segment.getSequenceNumber()));
					data.add(index, rd);
					pane.add(rd);
				}
				else left.setLastSequenceNumber(segment.getSequenceNumber()+segment.getDataSize()-1);
			}
			if (changeRecieveBase) {
				if ("FIN ACK".equals(segment.flags))
					setRecieveBase(segment.getSequenceNumber()+1);
				else {
					// The left block now also covers any merged right block, so the base moves
					// past all of it.
					int rb=left.lastSequenceNumber+1;
					if (player.finRecieved && data.get(data.size()-1).firstSequenceNumber==rb) rb++;
					setRecieveBase(rb);
				}
			}
			return;
		}
	}
	
	private void setRecieveBase(int value) {
		player.setRecieveBase(value);
	}

	Point2D.Double getPosition(int sequenceNumber){
		// y is clamped to the top row, so numbers below firstSN (already read) stay there.
		// Example: firstSN 101 and deltaHeight 5 put SN 111 at 50 pixels below the top.
		return new Point2D.Double(firstDataPosision.x,Math.max(firstDataPosision.y,firstDataPosision.y+deltaHeight*(sequenceNumber-firstSN)));
	}
	
	/**
	 * Treats a click in the data column as the application reading everything up to the clicked
	 * byte. It then moves the top of the buffer past what was read.
	 */
	void tryClick(int x, int y) {
		if ((x>=firstDataPosision.x) && (x<=firstDataPosision.x+SegmentShape.width) && (y>=firstDataPosision.y) && (y<=lastDataPosision.y)){
			System.out.println("kliknute do recieve buffra");
			// the application reads the buffer up to the clicked sequence number
			int sn=(int)((y-firstDataPosision.y)/byteHeight)+firstSN;
			int recieveBase=player.getRecieveBase();
			// Reading stops just below the receive base, so only data received without gaps can be
			// read.
			if (sn>=recieveBase) sn=recieveBase-1;
			// Nothing received up to the target, or all of it already read: no change.
			if (sn<=0 || data.isEmpty() || data.get(0).firstSequenceNumber>sn) return;
			RecieveData first=data.get(0);
			// A FIN block at the head is never read off.
			if (first.isFin) return;
			if (first.lastSequenceNumber<=sn){
				data.remove(0);
				pane.remove(first);
			} else {
				first.setFirstSequenceNumber(sn+1);
				first.setPosition(getPosition(first.firstSequenceNumber));
			}
			// Moving the top re-targets every block and in-flight segment, so on later ticks they
			// slide up to their new places.
			firstSN=sn+1;
			for (RecieveData rd:data)
				rd.addDestination(getPosition(rd.firstSequenceNumber));
			for (Segment segment:segments)
				segment.addDestination(getPosition(segment.getSequenceNumber()));
			// When the player is ending and one block is left, the whole buffer is erased.
			if (player.ending && data.size()==1) erase();
		}
	}
	
	@Override
	void erase() {
		super.erase();
		pane.remove(data.get(0));
	}

}
