/*
 * Paints a Segment as a 100 by 50 rectangle coloured by its SegmentType. It writes up to four text
 * lines: sequence number, acknowledgement number when set, data size and flags. The height also
 * sets the receive buffer's pixels per byte.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import sk.upjs.jpaz2.JPAZUtilities;
import sk.upjs.jpaz2.Turtle;
import sk.upjs.jpaz2.TurtleShape;

public class SegmentShape implements TurtleShape {

	static int height=50;
	static int width=100;
	private Segment segment;
	
	SegmentShape(Segment segment){
		super();
		this.segment=segment;
	}
		
	@Override
	public void paintTurtle(Turtle t, Graphics2D g) {
		if ((t==null)||(g==null)) return;
		synchronized (JPAZUtilities.getJPAZLock()) {				
			g.translate(Math.round(t.getX()), Math.round(t.getY()));
			g.rotate(Math.toRadians(0));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Polygon p=new Polygon();
			p.addPoint(0,0);
			p.addPoint(0,height);
			p.addPoint(width,height);
			p.addPoint(width,0);
			// Yellow while waiting in the send buffer, pink once a sent copy exists, orange while
			// in flight or received.
			switch (segment.type){
			case IN_SEND_BUFFER: 
			case CAN_BE_SEND: g.setPaint(Color.yellow); break;
			case SEND: g.setPaint(Color.pink); break;
			default: g.setPaint(Color.orange);
			}
			g.fill(p);
			g.setPaint(Color.BLACK);
			// Text baselines are 12 pixels apart, so four lines fit in the 50-pixel height.
			g.drawString("SN:  "+segment.getSequenceNumber(),5,10);
			if (segment.getAcknowledgementNumber()!=null)
				g.drawString("ACK: "+segment.getAcknowledgementNumber(),5,22);
			g.drawString("SIZE:"+segment.getDataSize(),5,34);
			if (segment.flags!=null) g.drawString(segment.flags, 5,46);
		}
	}

	@Override
	public int getViewCount() {
		return 1;
	}

	@Override
	public int getFrameCount() {
		return 1;
	}

	@Override
	public long getFrameDuration() {
		return 0;
	}

	@Override
	public boolean isPointOfShape(Turtle t, double x, double y) {
		return segment.isAtPosition((int) x, (int) y);
	}
	
}
