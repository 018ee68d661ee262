/*
 * End-to-end checks of the TCP simulator that go through its real pane tree. start() builds the
 * panes and caches both players. Each test then moves the simulation with clicks at fixed points
 * and with explicit onTick calls, so timing depends only on how many ticks a test issues. Helpers
 * turn the state into plain lists for assertEquals: settle() runs time forward until nothing moves
 * and reports which segments flew, and flags, types and blocks read segments and buffers. The last
 * group of tests builds SENDING segments by hand and feeds them straight to a receive buffer, so
 * merging and window rules are checked without any clicking.
 */
package sk.nortatia.siete.tcpsimulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import sk.upjs.jpaz2.Clicks;
import sk.upjs.jpaz2.ImageTurtleShape;
import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

/**
 * One test for each job of the simulator, through the panes as startSimulation joins them. The
 * simulator's tick period is 0, so the tests tick it themselves; clicks go down the pane tree at
 * the points where the code places things.
 */
class TCPSimulatorTest {

	/**
	 * Image folder that start() hands to startSimulation.
	 */
	static final String IMAGES = "/sk/nortatia/siete/tcpsimulator/images/";

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own simulator.
	 */
	TCPSimulator sim = new TCPSimulator();
	/**
	 * Null until start() runs, so any helper that takes a Player must come after start().
	 */
	Player left;
	Player right;

	TCPSimulatorTest() {
		sim.setTickPeriod(0);
	}

	void start() {
		sim.startSimulation(IMAGES);
		left = sim.player[0];
		right = sim.player[1];
	}

	void click(int x, int y) {
		Clicks.click(sim, x, y, MouseEvent.BUTTON1);
	}

	void click(Segment s) {
		// The point 50 px right of and 25 px below a segment's position falls on its image: a
		// segment at (160, 505) is clicked at (210, 530).
		click((int) s.getX() + 50, (int) s.getY() + 25);
	}

	void tick(int count) {
		for (int i = 0; i < count; i++) {
			sim.onTick();
			// the countdowns are ticked by the tests, never by their own timer
			for (Player p : sim.player)
				if (p.countdownPane != null)
					p.countdownPane.setTickPeriod(0);
		}
	}

	void tickUntil(BooleanSupplier done) {
		// The condition is checked before each tick, so a condition that already holds costs no
		// tick.
		for (int i = 0; !done.getAsBoolean(); i++) {
			if (i == 3000)
				fail("waited in vain");
			tick(1);
		}
	}

	List<Segment> segmentsOnPane() {
		return Arrays.stream(sim.getTurtles()).filter(t -> t instanceof Segment).map(t -> (Segment) t)
				.collect(Collectors.toList());
	}

	List<Segment> flying() {
		return segmentsOnPane().stream().filter(s -> s.type == SegmentType.SENDING).collect(Collectors.toList());
	}

	/**
	 * Ticks until no segment moves; returns the segments that flew meanwhile, in order.
	 */
	List<Segment> settle() {
		// Kept in order of first sighting; the contains check stops a segment seen on several
		// ticks from being listed twice.
		List<Segment> flown = new ArrayList<Segment>();
		for (int i = 0; i < 5000; i++) {
			boolean busy = false;
			for (Segment s : segmentsOnPane()) {
				if (s.type == SegmentType.SENDING && !flown.contains(s))
					flown.add(s);
				// A segment with paused > 0 counts as busy even while it stands still, so settle
				// waits it out.
				busy |= s.isMoving() || s.paused > 0;
			}
			// If nothing is busy on the first pass, this returns an empty list without ticking.
			if (!busy)
				return flown;
			tick(1);
		}
		// fail throws, so this return never yields a value; it exists only so the method compiles.
		return fail("the segments never settle");
	}

	static List<String> flags(List<Segment> segments) {
		return segments.stream().map(s -> s.flags).collect(Collectors.toList());
	}

	static List<SegmentType> types(Player p) {
		return p.sendBuffer.segments.stream().map(s -> s.type).collect(Collectors.toList());
	}

	static List<String> blocks(RecieveBuffer b) {
		// A FIN block shows only its number, as "FIN 8001"; a data block shows its first and last
		// numbers, as "1-2000".
		return b.data.stream().map(d -> d.isFin ? "FIN " + d.firstSequenceNumber
				: d.firstSequenceNumber + "-" + d.lastSequenceNumber).collect(Collectors.toList());
	}

	long textPanes() {
		return Arrays.stream(sim.getPanes()).filter(p -> p instanceof TextPane).count();
	}

	void open() {
		// Starts the handshake; settle lets SYN, SYN ACK and ACK all land before the test goes on.
		click(130, 640);
		settle();
	}

	void queue(Player p, int clicks) {
		ApplicationPane app = p.applicationPane;
		// The application pane's position is read on each click, so the click follows the pane
		// wherever start placed it. Each click queues one batch of application data.
		for (int i = 0; i < clicks; i++)
			click((int) app.getX() + 30, (int) app.getY() + 30);
	}

	void closeApplication(Player p) {
		// Clicks the close control near the pane's top right. The pane is set to null afterwards,
		// so a second call on the same player throws NullPointerException.
		click((int) p.applicationPane.getX() + 222, (int) p.applicationPane.getY() + 7);
	}

	void clickOption(int row) {
		// Option rows are 20 px apart. Row 0 turns on automatic sending and row 1 turns on random
		// send bases, as the tests below show.
		click(OptionsPane.paneX + 9, OptionsPane.paneY + 9 + 20 * row);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void startLaysOutTheLeftSideOptionsAndBothEngines() {
		start();
		assertEquals(8, left.recieveBuffer.frameCount);
		assertEquals(8, left.sendBuffer.frameCount);
		assertEquals(List.of(1500, 4, 0, 0, 0), List.of(left.getSegmentSize(), left.getWindowSize(),
				left.getApplicationSequenceNumber(), left.getSendBase(), left.getRecieveBase()));
		// only the left text pane, beside the left buffers
		assertEquals(1, textPanes());
		Pane text = Arrays.stream(sim.getPanes()).filter(p -> p instanceof TextPane).findFirst().get();
		assertTrue(text.containsPoint(255, 85));
		assertFalse(text.containsPoint(5, 5));
		// Two option rows exist before the handshake; after it only one is left.
		assertEquals(2, sim.optionsPane.getPaneCount());
		assertEquals(6, Arrays.stream(sim.getTurtles()).filter(t -> t.getShape() instanceof ImageTurtleShape).count());

		// Builds the simulator through the applet pane. The tick period is zeroed before
		// startSimulation, as the constructor does for sim.
		TCPSimulatorAppletPane applet = new TCPSimulatorAppletPane();
		TCPSimulator inApplet = (TCPSimulator) applet.getPane(0);
		inApplet.setTickPeriod(0);
		applet.startSimulation();
		assertEquals(1, Arrays.stream(inApplet.getPanes()).filter(p -> p instanceof TextPane).count());
		assertEquals(8, inApplet.player[0].sendBuffer.frameCount);
	}

	@Test
	void leftEngineOpensTheConnectionWithAHandshake() {
		start();
		click(130, 640);
		// Straight after the click, only the SYN has been created and none of the reply is in
		// flight yet.
		assertEquals(List.of("SYN"), flags(flying()));
		assertEquals(List.of("SYN", "SYN ACK", "ACK"), flags(settle()));
		assertTrue(sim.started);
		assertTrue(left.engine.engineRunned && right.engine.engineRunned);
		assertEquals(2, textPanes());
		assertEquals(1, left.getRecieveBase());
		assertEquals(1, right.getRecieveBase());
		assertEquals(1, sim.optionsPane.getPaneCount());
	}

	@Test
	void randomSendBaseGivesTheFirstSequenceNumbers() {
		start();
		clickOption(1);
		int leftBase = left.getSendBase();
		int rightBase = right.getSendBase();
		assertTrue(leftBase >= 0 && leftBase < 100000 && rightBase >= 0 && rightBase < 100000);
		assertNotEquals(List.of(0, 0), List.of(leftBase, rightBase));
		// A second click returns both bases to 0, and a third draws new random ones.
		clickOption(1);
		assertEquals(List.of(0, 0), List.of(left.getSendBase(), right.getSendBase()));
		clickOption(1);
		leftBase = left.getSendBase();
		rightBase = right.getSendBase();

		click(130, 640);
		List<Segment> handshake = settle();
		assertEquals(leftBase, handshake.get(0).getSequenceNumber());
		assertEquals(rightBase, handshake.get(1).getSequenceNumber());
		// The SYN uses up one sequence number, so the receive base is the peer's base plus 1.
		assertEquals(rightBase + 1, left.getRecieveBase());
		queue(left, 1);
		assertEquals(leftBase + 1, left.sendBuffer.segments.get(0).getSequenceNumber());
	}

	@Test
	void applicationQueuesDataCutIntoSegments() {
		start();
		open();
		click(220, 20);
		click(220, 20);
		queue(left, 1);
		// With this setup, one queue click adds 3000 bytes cut into two 1500-byte segments: 1 and
		// 1 + 1500 = 1501.
		assertEquals(3000, left.getApplicationSequenceNumber());
		assertEquals(List.of(1, 1501), left.sendBuffer.segments.stream().map(Segment::getSequenceNumber)
				.collect(Collectors.toList()));
		assertEquals(List.of(1500, 1500), left.sendBuffer.segments.stream().map(Segment::getDataSize)
				.collect(Collectors.toList()));
		queue(left, 3);
		settle();
		// the top slot is kept for the counter: seven segments show, the eighth is counted
		Pane more = left.sendBuffer.moreSegmentsPane;
		// Transparency 0 means the counter pane is fully shown once an eighth segment exists.
		assertEquals(0.0, more.getTransparency());
		assertEquals(7, left.sendBuffer.segments.stream().filter(Turtle::isVisible).count());
	}

	@Test
	void clickOnASendableSegmentSendsItWithinTheWindow() {
		start();
		open();
		queue(left, 2);
		settle();
		// Only the bottom segment is enabled; the others wait even though the window is 4.
		assertEquals(List.of(SegmentType.CAN_BE_SEND, SegmentType.IN_SEND_BUFFER), types(left));
		click(185, 530);
		// The sent segment stays in the buffer as SEND until an ACK removes it, and sending it
		// enables the next one.
		assertEquals(List.of(SegmentType.SEND, SegmentType.CAN_BE_SEND), types(left));
		Segment copy = flying().get(0);
		assertEquals(1, copy.getSequenceNumber());
		assertEquals(left.getRecieveBase(), copy.getAcknowledgementNumber());
		assertEquals("ACK", copy.flags);
		// Each send restarts a 25-second countdown that is not a closing one.
		assertEquals(25, left.countdownPane.seconds);
		assertFalse(left.countdownPane.closing);
	}

	@Test
	void outOfOrderDataIsBufferedAndTheCumulativeAckMovesTheSendBase() {
		start();
		open();
		queue(left, 2);
		settle();
		click(185, 530);
		// Lets the copy fly clear of the buffer before it is clicked; clicking a flying segment
		// drops it, which stands for a loss.
		tick(30);
		Segment lost = flying().get(0);
		click(lost);
		// Sends the second segment, which is now the enabled one in the slot above.
		click(185, 470);
		List<Segment> flown = settle();
		// Data past the gap is buffered, but the receive base stays at 1, so the ACK sent back
		// repeats 1.
		assertEquals(List.of("1001-2000"), blocks(right.recieveBuffer));
		assertEquals(1, right.getRecieveBase());
		// the duplicate ACK removes nothing
		assertEquals(1, flown.get(flown.size() - 1).getAcknowledgementNumber());
		assertEquals(2, left.sendBuffer.segments.size());

		// Clicking the still-unacknowledged SEND segment sends it again.
		click(185, 530);
		settle();
		assertEquals(List.of("1-2000"), blocks(right.recieveBuffer));
		assertEquals(2001, right.getRecieveBase());
		// The single cumulative ACK 2001 covers both segments, so the send buffer empties and the
		// countdown is removed.
		assertEquals(2001, left.getSendBase());
		assertTrue(left.sendBuffer.segments.isEmpty());
		assertNull(left.countdownPane);
	}

	@Test
	void lostSegmentIsSentAgainWhenTheCountdownRunsOut() {
		start();
		open();
		queue(left, 1);
		settle();
		click(185, 530);
		tick(30);
		click(flying().get(0));
		assertTrue(flying().isEmpty());
		// Twenty-five ticks bring the countdown from 25 to 0 without a resend; the 26th tick
		// triggers it.
		for (int i = 0; i < 25; i++)
			left.countdownPane.onTick();
		assertTrue(flying().isEmpty());
		left.countdownPane.onTick();
		assertEquals(1, flying().get(0).getSequenceNumber());
		settle();
		assertEquals(List.of("1-1000"), blocks(right.recieveBuffer));
	}

	@Test
	void automaticSendingSendsOneWindowSegmentASecondFromEachSide() {
		start();
		clickOption(0);
		open();
		queue(left, 2);
		queue(right, 2);
		// Both sides send their first segment on the same timer tick.
		tickUntil(() -> left.sendBuffer.segments.get(0).type == SegmentType.SEND);
		assertEquals(List.of(SegmentType.SEND, SegmentType.CAN_BE_SEND), types(left));
		assertEquals(List.of(SegmentType.SEND, SegmentType.CAN_BE_SEND), types(right));
		// Timer sends are 50 ticks apart: after 49 more ticks the second segment still waits, and
		// the 50th tick sends it.
		tick(49);
		assertEquals(SegmentType.CAN_BE_SEND, left.sendBuffer.segments.get(1).type);
		tick(1);
		assertEquals(List.of(SegmentType.SEND, SegmentType.SEND), types(left));
		assertEquals(List.of(SegmentType.SEND, SegmentType.SEND), types(right));
	}

	@Test
	void deliveredDataIsAnsweredWithDataWhenSendingAutomatically() {
		start();
		open();
		queue(left, 1);
		queue(right, 2);
		settle();
		click(185, 530);
		Segment data = flying().get(0);
		// switched on less than a second before the data arrives, so no timer send comes between
		tickUntil(() -> data.type == SegmentType.DELIVERED && data.getY() < 250);
		clickOption(0);
		// Sends the right side's first segment, so the answer that follows carries right's next
		// data.
		click(815, 530);
		tickUntil(() -> !right.recieveBuffer.data.isEmpty());
		// The newest copy is the last segment on the pane, which is the one the delivery
		// triggered.
		Segment answer = flying().get(flying().size() - 1);
		assertEquals(1001, answer.getSequenceNumber());
		assertEquals(1000, answer.getDataSize());
		// Right acknowledges left's 1000 bytes, so 1 + 1000 = 1001.
		assertEquals(1001, answer.getAcknowledgementNumber());
	}

	@Test
	void clickInTheReceiveBufferReadsUpToTheReceiveBase() {
		start();
		open();
		queue(left, 2);
		settle();
		click(185, 530);
		click(185, 470);
		settle();
		assertEquals(List.of("1-2000"), blocks(right.recieveBuffer));
		// How far a click reads depends on its height in the buffer; here it reads bytes 1 to 1350
		// and moves firstSN to 1351.
		click(930, 130);
		assertEquals(List.of("1351-2000"), blocks(right.recieveBuffer));
		assertEquals(1351, right.recieveBuffer.firstSN);
		// below the data, reading stops at receive base - 1
		click(930, 540);
		assertTrue(right.recieveBuffer.data.isEmpty());
		assertEquals(2001, right.recieveBuffer.firstSN);
		// all read: a block past a gap is not read nor stretched back to the receive base
		right.recieveBuffer.delivered(data(3001, 1000));
		click(930, 540);
		assertEquals(List.of("3001-4000"), blocks(right.recieveBuffer));
		assertEquals(2001, right.recieveBuffer.firstSN);
	}

	@Test
	void finClosesBothSidesAndTheClosingCountdownEndsThePlayer() {
		start();
		open();
		closeApplication(left);
		// Closing the application queues a FIN numbered 1, the next number after the handshake.
		assertNull(left.applicationPane);
		settle();
		Segment fin = left.sendBuffer.segments.get(0);
		assertEquals("FIN", fin.flags);
		assertEquals(1, fin.getSequenceNumber());
		click(fin);
		// The FIN goes out carrying ACK as well, and the ACK that follows comes from the right
		// side.
		assertEquals(List.of("FIN ACK", "ACK"), flags(settle()));
		assertTrue(right.finRecieved);
		assertEquals(List.of("FIN 1"), blocks(right.recieveBuffer));
		// Like the SYN, the FIN uses up one number, so the receive base moves from 1 to 2.
		assertEquals(2, right.getRecieveBase());
		assertTrue(left.sendBuffer.segments.isEmpty());

		closeApplication(right);
		settle();
		click(right.sendBuffer.segments.get(0));
		assertEquals(List.of("FIN ACK", "ACK"), flags(settle()));
		// the side that sent the last ACK waits; the other ends on it
		assertTrue(right.ending);
		assertFalse(right.engine.engineRunned);
		assertTrue(left.countdownPane.closing);
		CountdownPane countdown = left.countdownPane;
		// A 30-second closing countdown needs 31 ticks (i from 0 to 30) before it ends the player.
		for (int i = 0; i <= 30; i++)
			countdown.onTick();
		assertTrue(left.ending);
		assertFalse(left.engine.engineRunned);
		assertFalse(Arrays.asList(sim.getPanes()).contains(countdown));
		// Ending the player removes both its countdown pane and its delivered data from the
		// simulator.
		assertFalse(Arrays.asList(sim.getTurtles()).contains(left.recieveBuffer.data.get(0)));
	}

	@Test
	void rightButtonPausesSegmentsAndCountdowns() {
		start();
		open();
		queue(left, 1);
		settle();
		click(185, 530);
		Segment copy = flying().get(0);
		// A right click toggles pause for segments and countdowns alike.
		Clicks.click(sim, 600, 400, MouseEvent.BUTTON3);
		double y = copy.getY();
		tick(10);
		left.countdownPane.onTick();
		assertEquals(y, copy.getY());
		assertEquals(25, left.countdownPane.seconds);
		Clicks.click(sim, 600, 400, MouseEvent.BUTTON3);
		tick(1);
		left.countdownPane.onTick();
		assertNotEquals(y, copy.getY());
		assertEquals(24, left.countdownPane.seconds);
	}

	// ---------------------------------------------------------------- rules the jobs rest on

	Segment data(int sequenceNumber, int size) {
		// Builds a flying copy straight from a new send-buffer segment, so delivered() can be
		// called without clicks.
		return Segment.newSendSegment(Segment.newSegment(sequenceNumber, size, left.sendBuffer), 0);
	}

	Segment fin(int sequenceNumber) {
		return Segment.newSendSegment(Segment.newFinSegment(sequenceNumber, 0, left.sendBuffer), 0);
	}

	@Test
	void deliveredDataGluesToTheLeftTheRightOrBothButNeverOntoAFin() {
		start();
		open();
		RecieveBuffer b = right.recieveBuffer;
		b.delivered(data(3001, 1000));
		b.delivered(data(1, 1000));
		// Data 3001 waits past the gap, and the base only reaches 1001 once 1-1000 arrives.
		assertEquals(List.of("1-1000", "3001-4000"), blocks(b));
		assertEquals(1001, right.getRecieveBase());
		b.delivered(data(1001, 1000));
		b.delivered(data(6001, 1000));
		b.delivered(data(5001, 1000));
		// 1001 joins the block on its left, and 5001 joins the 6001 block on its right.
		assertEquals(List.of("1-2000", "3001-4000", "5001-7000"), blocks(b));
		assertEquals(2001, right.getRecieveBase());
		b.delivered(fin(8001));
		b.delivered(data(7001, 1000));
		// 7001 fills up to 8000 and joins the block on its left, but the FIN stays a separate
		// block.
		assertEquals(List.of("1-2000", "3001-4000", "5001-8000", "FIN 8001"), blocks(b));
		b.delivered(data(4001, 1000));
		b.delivered(data(2001, 1000));
		// 4001 and 2001 each close a gap and join the blocks on both sides.
		assertEquals(List.of("1-8000", "FIN 8001"), blocks(b));
		// the receive base steps over the FIN once the data before it is complete
		assertEquals(8002, right.getRecieveBase());
	}

	@Test
	void receiveWindowTakesOnlySegmentsThatFitInTheBuffer() {
		start();
		open();
		RecieveBuffer b = right.recieveBuffer;
		// end is the first number past the buffer. For example, if firstSN were 1 and maxDataSize
		// 8000, end would be 8001: 7001-8000 fits, 7002-8001 does not, and a FIN at 8002 is still
		// taken.
		int end = b.firstSN + b.maxDataSize;
		assertTrue(b.add(data(end - 1000, 1000), 0));
		assertFalse(b.add(data(end - 999, 1000), 0));
		assertTrue(b.add(fin(end + 1), 0));
	}

	@Test
	void windowEnablesOneSegmentAtATimeAndSlidesOnTheAck() {
		start();
		open();
		queue(left, 6);
		settle();
		List<SegmentType> waiting = List.of(SegmentType.CAN_BE_SEND, SegmentType.IN_SEND_BUFFER,
				SegmentType.IN_SEND_BUFFER, SegmentType.IN_SEND_BUFFER, SegmentType.IN_SEND_BUFFER,
				SegmentType.IN_SEND_BUFFER);
		assertEquals(waiting, types(left));
		// Calling updateWindow again leaves the types unchanged.
		left.sendBuffer.updateWindow();
		assertEquals(waiting, types(left));
		// Each click sends one segment and enables the next, so four clicks fill a window of 4 and
		// leave the fifth waiting.
		for (int i = 0; i < 4; i++)
			click(left.sendBuffer.segments.get(i));
		assertEquals(List.of(SegmentType.SEND, SegmentType.SEND, SegmentType.SEND, SegmentType.SEND,
				SegmentType.IN_SEND_BUFFER, SegmentType.IN_SEND_BUFFER), types(left));
		settle();
		// The ACK 4001 removes the four sent segments, and the remaining two slide down with the
		// first enabled.
		assertEquals(List.of(SegmentType.CAN_BE_SEND, SegmentType.IN_SEND_BUFFER), types(left));
		assertEquals(4001, left.getSendBase());
	}
}
