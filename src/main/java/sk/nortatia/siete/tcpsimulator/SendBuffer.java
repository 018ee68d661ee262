/*
 * Holds one player's outgoing segments as a vertical stack of frames and tracks which segments
 * inside the current window may be sent. Segments enter through add and animate into free frames.
 * updateWindow makes them sendable one at a time, and sendSegment sends copies towards the
 * player's highway. acknowledged drops segments from the front once a remote acknowledgement
 * number passes their sequence numbers. Segments that find no free frame stay hidden in the top
 * slot and are counted on an overlay pane, which counts down as acknowledgements free frames. The
 * segments list, framePositions and the overlay count must stay in step.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

public class SendBuffer extends AbstractBuffer{
	
	int segmentsInWindow = 0;
	/**
	 * Overlay over the top frame that shows how many queued segments have no frame of their own.
	 */
	MoreSegmentsPane moreSegmentsPane;
	
	/**
	 * Corner points of the frames, one per frame; the constructor reverses this list after
	 * building it, so indexes here differ from the order they are built in.
	 */
	List<Point2D.Double> framePositions = new ArrayList<Point2D.Double>(frameCount);

	public SendBuffer(String title, Point2D.Double position, TCPSimulator pane, Player player) {
		super(title, position, pane, player);
		
		framePositions.add(new Point2D.Double(position.x + 5, position.y + 10));
		// Frame i sits i frame heights below the first, so i = 2 gives position.y + 10 + 2 *
		// frameHeight.
		for(int i = 1; i < frameCount; i++) {
			framePositions.add(new Point2D.Double(position.x + 5, position.y + 10 + i * frameHeight));
		}
		
		// Built before the reversal, so get(0) is still the top frame; the offsets of 4 and sizes
		// minus 1 keep the overlay inside the grid lines drawn 5 pixels up and left.
		moreSegmentsPane = new MoreSegmentsPane(
				(int) framePositions.get(0).x - 4, (int) framePositions.get(0).y - 4,
				frameWidth - 1, frameHeight - 1
			);
		pane.add(moreSegmentsPane);
		
		// index 0 = spodna pozicia, posledny index = vrchna pozicia
		Collections.reverse(framePositions);
	}
	
	/**
	 * Every new segment starts at the top slot. With 5 slots, the fifth segment makes size 5,
	 * which is not below 5, so it stays hidden and is counted; at most four segments are shown,
	 * because the top slot is kept for the overlay. Always returns true.
	 */
	@Override
	boolean add(Segment segment, int pause) {
		segments.add(segment);
		segment.setPosition(framePositions.get(framePositions.size() - 1));
		
		if(segments.size() < framePositions.size()) {
			if(pause > 0) {
				segment.setVisible(false);
			}
			// The new segment moves to the slot matching its index, e.g. the second segment goes
			// to index 1, just above the bottom frame.
			segment.addDestination(framePositions.get(segments.size() - 1));
			segment.paused = pause;
		} else {
			moreSegmentsPane.increment();
			segment.setVisible(false);
			segment.paused = 0;
		}
		
		pane.add(segment);
		
		return true;
	}

	/**
	 * A null argument builds an empty segment that carries the current send and receive bases;
	 * otherwise a send copy of s is built that carries the receive base. Resending the oldest
	 * queued segment restarts the countdown with 25.
	 */
	void sendSegment(Segment s) {
		Segment sendingSegment;
		if(s == null) {
			sendingSegment = Segment.newEmptySendSegment(this, player.getSendBase(), player.getRecieveBase());
		} else {
			sendingSegment = Segment.newSendSegment(s, player.getRecieveBase());
			if(s.equals(segments.get(0))) {
				player.startCountdown(false, 25);
			}
		}
		// Sending lets updateWindow promote the next waiting segment before the copy starts
		// travelling.
		updateWindow();
		pane.add(sendingSegment);
		sendingSegment.addDestination(player.highwayStart);
		sendingSegment.addDestination(player.highwayEnd);
	}
	
	/**
	 * With first set, the oldest segment is sent whatever its type. Otherwise the first
	 * CAN_BE_SEND segment that is not moving within the window is sent. For example, with a window
	 * of 4 and a moving sendable segment at index 1, index 2 is tried next. Returns whether
	 * anything was sent.
	 */
	boolean sendWindowSegment(boolean first) {
		if(first) {
			if(segments.size() > 0) {
				sendSegment(segments.get(0));
				return true;
			} else {
				return false;
			}
		}
		for(int i = 0; i < Math.min(segments.size(), player.getWindowSize()); i++) {
			if(segments.get(i).type == SegmentType.CAN_BE_SEND 
					&& !segments.get(i).isMoving()) {
				sendSegment(segments.get(i));
				return true;
			}
		}
		return false;
	}

	/**
	 * A segment that is already sendable leaves the window unchanged; any other segment reaching a
	 * new position reruns updateWindow.
	 */
	void positionChanged(Segment segment) {
		if(segment.type == SegmentType.CAN_BE_SEND) {
			return;
		}
		
		updateWindow();
	}

	/**
	 * Scans from the oldest segment and stops at the first sendable one; segments of other types
	 * are skipped. With a window of 3 and the types SEND, IN_SEND_BUFFER, IN_SEND_BUFFER, only
	 * index 1 is promoted.
	 */
	void updateWindow() {
		int windowSize = player.getWindowSize();
		
		// v okne povoli odoslanie najviac jedneho dalsieho segmentu
		for(int i = 0; i < Math.min(segments.size(), windowSize); i++) {
			if(segments.get(i).type == SegmentType.CAN_BE_SEND) {
				break;
			}
			if(segments.get(i).type == SegmentType.IN_SEND_BUFFER) {
				segments.get(i).type = SegmentType.CAN_BE_SEND;
				break;
			}
		}
	}
	
	void delivered(Segment remote) {
		// Acknowledging first means the empty-buffer check below sees the segments this segment
		// has already freed.
		acknowledged(remote.getAcknowledgementNumber());

		// When FIN has gone both ways and nothing is left to send, a plain ACK ends the player and
		// stops its engine; any other flags start a 30-tick countdown instead.
		if(player.finRecieved && player.finSend && player.sendBuffer.segments.size() == 0) {
			if("ACK".equals(remote.flags)) {
				System.out.println("vymaz hraca");
				player.ending = true;
				player.engine.engineRunned = false;
				player.sendBuffer.erase();
			} else {
				System.out.println("Zacni cakat");
				player.startCountdown(true, 30);
			}
		}

		if(player.ending && player.recieveBuffer.data.size() == 1) {
			player.recieveBuffer.erase();
		}

		
		// A remote segment with data, FIN ACK or SYN ACK gets a reply. An empty buffer answers
		// with an empty segment. In automatic mode the next window segment is sent and the pane
		// timer is reset, or an empty segment is sent if nothing is sendable. In manual mode with
		// queued segments, no reply is sent here.
		if(remote.getDataSize() > 0 ||
				"FIN ACK".equals(remote.flags) || "SYN ACK".equals(remote.flags)) {
			//prisla nova sprava alebo ACK
			if(segments.size() == 0) {
				sendSegment(null);
			} else if(pane.sendSegmentsAutomatically()) {
				if(sendWindowSegment(false)){
					pane.sendSegmentTime = 0;
				} else {
					sendSegment(null);
				}
			}
		}
		
	}

	private void acknowledged(int ack) {
		// Math.max keeps the send base from moving back on an old acknowledgement.
		player.setSendBase(Math.max(ack, player.getSendBase()));
		boolean success = false;
		
		while(segments.size() > 0) {
			Segment first = segments.get(0);
			// A segment counts as acknowledged only if its sequence number is strictly below ack.
			if (first.getSequenceNumber() < ack) {
				success = true;
				segments.remove(0);
				pane.remove(first);
				// The loop stops one short of the slot count because the top slot is kept for the
				// overlay.
				for(int i = 0; i < Math.min(segments.size(), framePositions.size() - 1); i++) {
					segments.get(i).addDestination(framePositions.get(i));
				}
				
				//update moreSegments
				if(moreSegmentsPane.number > 0) {
					moreSegmentsPane.decrement();
					segments.get(framePositions.size() - 2).setVisible(true);
				}
			} else {
				//uz mame posunute dalsie okno
				break;
			}
		}
		// An empty buffer stops the countdown; otherwise the countdown restarts only if something
		// was acknowledged.
		if(segments.size() == 0) {
			player.stopCountdown();
		} else if(success) {
			player.startCountdown(false, 25);
		}
	}

	@Override
	void paint() {
		super.paint();
		paintGrid(Color.black);
		paintWindow(Color.red);
	}
	
	/**
	 * A temporary hidden turtle draws frameCount horizontal lines, one along the top edge of each
	 * frame, and is removed from the pane afterwards.
	 */
	private void paintGrid(Color color) {
		Turtle painter = new Turtle(
				framePositions.get(0).x - 5, framePositions.get(0).y - 5
				);
		painter.setVisible(false);
		painter.setPenColor(color);
		painter.turn(90);
		
		pane.add(painter);
		
		for(int i = 0; i < frameCount; i++) {
			painter.setPosition(
					framePositions.get(i).x - 5, framePositions.get(i).y - 5
					);
			painter.moveTo(
					framePositions.get(i).x - 5 + frameWidth, framePositions.get(i).y - 5
					);
		}
		
		pane.remove(painter);
	}

	/**
	 * The red outline covers windowSize frames up from the bottom frame. With a window of 4, it
	 * starts 3 frame heights above the bottom slot and its sides are 4 * frameHeight - 4 long.
	 */
	private void paintWindow(Color color) {
		
		int windowSize = player.getWindowSize();
		
		
		Turtle painter = new Turtle(
				framePositions.get(0).x - 3,
				framePositions.get(0).y - frameHeight * (windowSize - 1) - 3
				);
		painter.turn(90);
		painter.setVisible(false);
		painter.setPenColor(color);
		painter.setPenWidth(3.0);
		
		pane.add(painter);
		
		painter.step(frameWidth - 4);
		painter.turn(90);
		painter.step(frameHeight * windowSize - 4);
		painter.turn(90);
		painter.step(frameWidth - 4);
		painter.turn(90);
		painter.step(frameHeight * windowSize - 4);
		painter.turn(90);
		
		pane.remove(painter);
	}
	
	/**
	 * Okno, ktore ukazuje, ze je vo vyrovnavacej pamati viac 
	 * segmentov ako moze zobrazit.
	 */
	private class MoreSegmentsPane extends Pane {
		/**
		 * Number of queued segments hidden for lack of a frame.
		 */
		int number = 0;
		Turtle writer;
		
		private MoreSegmentsPane(
				int x, int y,
				int width, int height
			) {
			// The overlay stays fully transparent until the first increment.
			super(width, height
					);
			setPosition(x, y);
			setTurtleCentering(false);
			setTransparency(1.0);
			setBorderColor(Color.white);
			// Left-aligned at half the frame height; the wide pen lets a white stroke cover the
			// old text.
			writer = new Turtle(
					10,
					AbstractBuffer.frameHeight / 2
					);
			writer.setDirection(90);
			writer.setPenWidth(34.0);
			writer.setFont(new Font("Lucida", Font.BOLD, 17));
			writer.setVisible(false);
			add(writer);
		}
		
		/**
		 * Any positive count makes the overlay opaque.
		 */
		private void increment() {
			number++;
			setTransparency(0.0);
			updateValue();
		}

		/**
		 * Returning to zero hides the overlay again.
		 */
		private void decrement() {
			number--;
			if(number == 0) {
				setTransparency(1.0);
			}
			updateValue();
		}
		
		private void updateValue() {
			// At zero nothing is drawn, since the overlay is already transparent.
			if(number == 0) {
				return;
			}
			// prekreslenie stareho textu bielou farbou
			writer.setPenColor(Color.white);
			writer.step(AbstractBuffer.frameWidth - 10);
			writer.step(-AbstractBuffer.frameWidth + 10);
			writer.setPenColor(Color.black);
			writer.print(number + " more");
		}
		
	}
}
