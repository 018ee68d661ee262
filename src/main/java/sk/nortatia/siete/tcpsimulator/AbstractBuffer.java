/*
 * Draws a labelled, framed column on the simulator pane that holds a list of segments, one frame
 * per segment, and erases it with a white rectangle. Subclasses decide through add how a segment
 * is accepted. The constructor sizes the column from the pane height, and paint and erase both use
 * that size and position.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;

import sk.upjs.jpaz2.Turtle;

public abstract class AbstractBuffer
{
    /**
     * One frame is one segment slot: the segment shape size plus a 10-pixel margin.
     */
    static int frameHeight = SegmentShape.height + 10;  //vyska segmentu + okraj je vyska jedneho framu
    static int frameWidth = SegmentShape.width + 10; //sirka segmentu + okraj je sirka jedneho framu(1frame = 1 Segment)

    TCPSimulator pane;
    List<Segment> segments = new LinkedList<Segment>(); //zoznam v buffri

    Player player;
    int frameCount;
    int bufferHeight;

    private String text;
    Point2D.Double position;

    public AbstractBuffer(String text, Point2D.Double position, TCPSimulator pane, Player player)
    {
        this.text = text;
        this.position = position;
        this.pane = pane;
        this.player = player;
        // The count is the number of whole frames that fit between position.y and 105 pixels above
        // the pane bottom. For example, with pane height 600 and y 75, it is
        // (600-75-105)/frameHeight = 420/frameHeight, truncated.
        this.frameCount = (int)(pane.getHeight() - position.y - 105)/frameHeight;  //na spodku ostava miesto pre sietovu vrstvu
        this.bufferHeight = frameHeight * frameCount;
    }

    void paint()
    {
        paint(Color.black);
    }

    void erase()
    {
        // The turtle starts 15 pixels above position and covers bufferHeight+20, so the white fill
        // also covers the label printed above the outline.
        Turtle painter = new Turtle(position.x, position.y - 15);
        painter.turn(90);
        painter.setPenColor(Color.white);
        painter.setFillColor(Color.white);
        pane.add(painter);

        painter.openPolygon();
        //korytnacka prekresli buffer bielym stvoruholnikom
        painter.step(frameWidth);
        painter.turn(90);
        painter.step(bufferHeight+20);
        painter.turn(90);
        painter.step(frameWidth);
        painter.turn(90);
        painter.step(bufferHeight + 20);
        painter.closePolygon();

        pane.remove(painter);
    }

    /**
     * Prints the label at position, then moves 5 pixels lower and traces a rectangle frameWidth
     * wide and bufferHeight tall with four right turns.
     */
    private void paint(Color color)
    {
        Turtle painter = new Turtle(position.x, position.y);
        painter.setPenColor(color);
        pane.add(painter);

        painter.turn(90);
        painter.setFont(new Font("Lucida", Font.BOLD, 15));
        painter.print(text);

        painter.setPosition(position.x, position.y+5);

        painter.step(frameWidth);
        painter.turn(90);
        painter.step(bufferHeight);
        painter.turn(90);
        painter.step(frameWidth);
        painter.turn(90);
        painter.step(bufferHeight);
        pane.remove(painter);
    }

    public List<Segment> getSegments()
    {
        return segments;
    }

    /**
     * Puts a segment into the buffer. offTime is a delay from the caller; Player.newAppData passes
     * 0, 12, 24 and so on for consecutive segments.
     */
    abstract boolean add(Segment s, int offTime);
}
