/*
 * Main 1000x700 pane that runs the simulation. startSimulation builds the options pane and two
 * players that point at each other. onTick runs every tickPeriod milliseconds and moves segments,
 * received data and players. In automatic mode it also sends one window segment per player every
 * sendSegmentPeriod. Mouse clicks toggle pause, go to the engines and receive buffers, and send or
 * drop a clicked segment. sendSegmentTime is shared with SendBuffer, which resets it after sending
 * so that the automatic timer starts over.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.event.MouseEvent;

import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

/**
 * 
 * Tu budem mat kontrolu nad tym, co na obrazovke prebieha.
 *
 */
public class TCPSimulator extends Pane{
	
	/**
	 * Both entries stay null until startSimulation.
	 */
	Player[] player = new Player[2];
	boolean pause = false;
	boolean started;
	OptionsPane optionsPane;

	/**
	 * Also added to sendSegmentTime each tick, so both uses must match the actual tick period.
	 */
	private int tickPeriod = 20;
	/**
	 * At 20 ms per tick, an automatic send happens every 50 ticks.
	 */
	private int sendSegmentPeriod = 1000;
	int sendSegmentTime = 0;
	String imagesPrefix;
	
	TCPSimulator() {
		super(0, 0, 1000, 700
				);
		setTickPeriod(tickPeriod);
		setTurtleCentering(false);
	}
	
	private void paintEnvironment() {
		optionsPane = new OptionsPane(this);
		add(optionsPane);
		player[0] = new Player(this, false);
		player[1] = new Player(this, true);
		player[0].paintBase();
		player[1].paintBase();
		// The players are linked only after both exist.
		player[0].other = player[1];
		player[1].other = player[0];
	}
	
	@Override
	protected void onTick() {
		if(pause) {
			return;
		}
		
		sendSegmentTime += tickPeriod;
		
		if(sendSegmentTime >= sendSegmentPeriod) {
			sendSegmentTime = 0;
			if(started && sendSegmentsAutomatically()) {
				player[0].sendBuffer.sendWindowSegment(false);
				player[1].sendBuffer.sendWindowSegment(false);
			}
		}
		
		for(Turtle turtle: getTurtles()) {
			if(turtle instanceof Segment) {
				((Segment) turtle).onTickMove();
			}
			if(turtle instanceof RecieveData) {
				((RecieveData) turtle).onTickMove();
			}
		}
		
		// Before startSimulation, player[1] is null, so only turtle animation runs.
		if(player[1] != null) {
			player[0].onTickMove();
			player[1].onTickMove();
		}
	}

    public void startSimulation(String imagesPrefix) {
    	this.imagesPrefix = imagesPrefix;
    	paintEnvironment();
    }
	
	//Reakcia na kliknutie na mys
	@Override
	protected void onMouseClicked(int x, int y, MouseEvent detail) {
		// Pause toggles but the rest of the click is still handled.
		if(detail.getButton() == MouseEvent.BUTTON3) {
			//prave tlacidlo prepina pauzu
			pause = !pause;
		}
		
		player[0].engine.tryClick(x, y);

		if(started) {
			player[1].engine.tryClick(x, y);
			player[0].recieveBuffer.tryClick(x, y);
			player[1].recieveBuffer.tryClick(x, y);
		}
		
		for(Turtle turtle: getTurtles()) {
			if(turtle instanceof Segment) {
				Segment s = (Segment) turtle;

				// Clicking a sendable or already sent segment sends it again and restarts the
				// timer; clicking one in flight removes it from the pane, so onTick no longer
				// moves it.
				if(s.isAtPosition(x, y)) {
					if(started && (s.type == SegmentType.CAN_BE_SEND 
							|| s.type == SegmentType.SEND)) {
						((SendBuffer) s.parentBuffer).sendSegment(s);
						sendSegmentTime = 0;
						return;
					}
					
					if(s.type == SegmentType.SENDING) {
						remove(s);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Needs startSimulation first, since optionsPane is null until then.
	 */
	boolean sendSegmentsAutomatically() {
		return optionsPane.sendSegmentsAutomatically();
	}
	
	boolean randomSendBase() {
		return optionsPane.randomSendBase();
	}
	
	boolean dynamicWindowSize() {
		return optionsPane.dynamicWindowSize();
	}
}
