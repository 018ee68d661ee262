/*
 * Paints a RecieveData as a rectangle 100 pixels wide and as tall as its dataHeight. A FIN block
 * is solid red; any other block is orange, with its first and last sequence numbers. Hit tests go
 * back to the block's own isAtPosition.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import sk.upjs.jpaz2.JPAZUtilities;
import sk.upjs.jpaz2.Turtle;
import sk.upjs.jpaz2.TurtleShape;

public class RecieveDataShape implements TurtleShape {

	static int width=100;
	private RecieveData recieveData;
	private Color color;
	
	RecieveDataShape(RecieveData recieveData){
		super();
		color=Color.ORANGE;
		this.recieveData=recieveData;
	}
		
	@Override
	public void paintTurtle(Turtle t, Graphics2D g) {
		if ((t==null)||(g==null)) return;
		// Drawing happens under the JPAZ lock, with the origin moved to the turtle's position.
		synchronized (JPAZUtilities.getJPAZLock()) {				
			g.translate(Math.round(t.getX()), Math.round(t.getY()));
			g.rotate(Math.toRadians(0));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Polygon p=new Polygon();
			p.addPoint(0,0);
			p.addPoint(0,recieveData.dataHeight);
			p.addPoint(width,recieveData.dataHeight);
			p.addPoint(width,0);
			if (recieveData.isFin) {
				g.setPaint(Color.red);
				g.fill(p);
			} else {
				g.setPaint(color);
				g.fill(p);
				g.setPaint(Color.BLACK);
				g.drawString(""+recieveData.firstSequenceNumber,5,10);
				// The last number is right-aligned at the block's bottom edge at about 7 pixels
				// per digit; three digits start at x 76.
				g.drawString(""+recieveData.lastSequenceNumber,width-3-7*recieveData.lsnDigits,recieveData.dataHeight);
			}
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
		return recieveData.isAtPosition((int) x, (int) y);
	}
	
}
