/*
 * Holds one endpoint of the simulated connection: its layout positions, send and receive buffers,
 * counter text pane, network layer icon, application pane and countdown. The constructor computes
 * positions from the simulator size, mirrored for the right side. paintBase creates the parts; the
 * left player is drawn at once, and the right player's text pane and buffers are drawn only by
 * paintRightSide. Counters such as send base and application bytes live in the TextPane and are
 * read and written by label, so paintBase must run before any counter access.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.geom.Point2D;

/**
 * Reprezentuje jedno zariadenie, cize buffre, sietovu vrstvu, aplikacnu vrstvu a tak dalej.
 * Pozicie objektov su hardcodovane a aplikacna logika je rozdelena na viac malych tried.
 * Hodnoty ako "getApplicationSequenceNumber" sa citaju z textPane podla nazvu hodnoty,
 * dalsie metody su podobne.
 */
public class Player
{
    private boolean rightPlayer;
    /**
     * Set once this side has queued its FIN segment.
     */
    boolean finSend = false;
    boolean finRecieved = false;
    /**
     * Set by the closing countdown; OptionsPane skips ending players when changing the send base.
     */
    boolean ending = false;

    Point2D.Double applicationPanePosition;
    private Point2D.Double sendBufferPosition;
    private Point2D.Double recieveBufferPosition;
    private Point2D.Double netLayerPosition;
    private Point2D.Double textPanePosition;
    private Point2D.Double countDownPanePosition;
    /**
     * The right player's lane runs 10 below the network layer toward x 15. The left player's lane
     * runs SegmentShape.height+10 above it toward the right edge, so the two directions do not
     * overlap.
     */
    Point2D.Double highwayStart;
    Point2D.Double highwayEnd;

    NetworkLayerObject engine;
    TCPSimulator pane;
   
    Player other;
    ApplicationPane applicationPane;
    private TextPane textPane;
    RecieveBuffer recieveBuffer;
    SendBuffer sendBuffer;
    CountdownPane countdownPane;

    //pociatocna hodnota send base, od ktorej sa pocitaju sekvencne cisla
    private int firstSendBase = 0;

    public Player(TCPSimulator pane, boolean rightPlayer)
    {
        this.pane = pane;
        this.rightPlayer = rightPlayer;

        if(rightPlayer)
        {
            // On the right side the receive buffer sits outermost at the edge. The send buffer is
            // one frame plus 10 pixels further left, and the text pane is left of the send buffer.
            applicationPanePosition = new Point2D.Double(pane.getWidth()- AbstractBuffer.frameWidth*2 - 20, 0);
            recieveBufferPosition = new Point2D.Double(pane.getWidth()-AbstractBuffer.frameWidth - 10, 75);
            sendBufferPosition = new Point2D.Double(recieveBufferPosition.x - AbstractBuffer.frameWidth - 10, recieveBufferPosition.y);
            netLayerPosition = new Point2D.Double(pane.getWidth()- AbstractBuffer.frameWidth - 30, pane.getHeight() - 70);
            highwayStart = new Point2D.Double(sendBufferPosition.x + 5, netLayerPosition.y + 10);
            highwayEnd = new Point2D.Double(15, netLayerPosition.y + 10);
            textPanePosition = new Point2D.Double(sendBufferPosition.x - TextPane.textPaneWidth - 10, recieveBufferPosition.y + 5);
        }
        else
        {
            applicationPanePosition = new Point2D.Double(10, 0);
            recieveBufferPosition = new Point2D.Double(10,75);
            sendBufferPosition = new Point2D.Double(recieveBufferPosition.x + AbstractBuffer.frameWidth + 10, recieveBufferPosition.y);
            netLayerPosition = new Point2D.Double(recieveBufferPosition.x + AbstractBuffer.frameWidth + 10, pane.getHeight() - 70);
            highwayStart = new Point2D.Double(sendBufferPosition.x + 5, netLayerPosition.y - 10 - SegmentShape.height);
            highwayEnd = new Point2D.Double(pane.getWidth()-AbstractBuffer.frameWidth - 5, netLayerPosition.y - 10 - SegmentShape.height);
            textPanePosition = new Point2D.Double(sendBufferPosition.x + AbstractBuffer.frameWidth + 10, recieveBufferPosition.y + 5);
        }

        // The countdown sits 20 pixels below the text pane on either side.
        countDownPanePosition = new Point2D.Double(textPanePosition.x, textPanePosition.y +TextPane.textPaneHeight + 20);
    }

    void paintBase()
    {
        textPane = new TextPane(this, textPanePosition);
        recieveBuffer = new RecieveBuffer("Receive buffer", recieveBufferPosition, pane, this);
        sendBuffer = new SendBuffer("Send buffer", sendBufferPosition, pane, this);

        // The right engine turtles are added to the pane now, but its text pane and buffers wait
        // for paintRightSide.
        if(rightPlayer)
        {
            engine = new NetworkLayerObject(netLayerPosition, this, pane, true);
        }
        else
        {
            pane.add(textPane);
            recieveBuffer.paint();
            sendBuffer.paint();
            engine = new NetworkLayerObject(netLayerPosition, this, pane, false);
        }
    }

    void paintRightSide()
    {
        if(rightPlayer)
        {
            pane.add(textPane);
            recieveBuffer.paint();
            sendBuffer.paint();
        }
    }

    void paintAppPaneIfNotPresent()
    {
        // Creates the pane only once. inicializeFinalizing sets it to null, so a later call builds
        // a fresh one.
        if(applicationPane == null)
        {
            applicationPane = new ApplicationPane(this, applicationPanePosition, pane);
            pane.add(applicationPane);
        }
    }
    
    void onTickMove()
    {
        if(engine != null)
        engine.onTickMove();
    }
    
    void setFinRecieved()
    {
        finRecieved = true;
        System.out.println("Fin recieved!");
    }

    /**
     * Splits the data into segments of at most the segment size, so that size must be positive for
     * the loop to finish. For example, with 2500 bytes, segment size 1000 and first send base 0,
     * the segments have sequence numbers 1, 1001 and 2001, sizes 1000, 1000 and 500, and offTimes
     * 0, 12 and 24. The sequence number is read before App bytes grows.
     */
    void newAppData(int dataSize)   //poslane z ApplicationPane
    {
        int offTime = 0;
        while(dataSize > 0)
        {
            int size = Math.min(dataSize, getSegmentSize());
            int sn = getNextSequenceNumber();
            increaseApplicationSequenceNumber(size);
            Segment s = Segment.newSegment(sn, size, sendBuffer);
            sendBuffer.add(s, offTime);
            offTime += 12;
            dataSize -= size;
        }
    }

    void delivered(Segment s)
    {
        // The receive buffer handles the segment first, then the send buffer.
        recieveBuffer.delivered(s);
        sendBuffer.delivered(s);
    }

    void startWithSynSegment()  //poslane z engine(NetworkLayerObjekt)
    {
        paintAppPaneIfNotPresent();
        Segment s = Segment.newSynSegment(this);
        pane.add(s);
    }

    void replyWithSynAck(Segment segment)
    {
        Segment s = Segment.newSynAckSegment(segment, this);
        pane.add(s);
    }

    void startCountdown(boolean closing, int seconds)
    {
        // Reuses an existing countdown pane and simply restarts it with the new mode and seconds.
        if(countdownPane == null)
        {
            countdownPane = new CountdownPane(this, countDownPanePosition);
            pane.add(countdownPane);
        }
        countdownPane.startCountDown(closing, seconds);
    }

    void stopCountdown()
    {
        if(countdownPane != null)
        {
            countdownPane.stopCountdown();
            // Removing and nulling the pane makes the next startCountdown build a new one.
            pane.remove(countdownPane);
            countdownPane = null;
        }
    }

    void inicializeFinalizing() //poslane z ApplicationPane
    {
        // The FIN takes the next sequence number with size 0 and is queued with no delay. App
        // bytes is not increased, and removing the application pane ends further data input.
        Segment fin = Segment.newFinSegment(getNextSequenceNumber(), 0, sendBuffer);
        sendBuffer.add(fin, 0);
        pane.remove(applicationPane);
        applicationPane = null;

        finSend = true;
    }

    Integer getSegmentSize()
    {
        // Values are looked up by label, so these strings must match the TextPane labels exactly,
        // including spellings such as "Recieve base".
        return textPane.getValue("Segment size");
    }

    Integer getApplicationSequenceNumber()
    {
        return textPane.getValue("App bytes");
    }

    void increaseApplicationSequenceNumber(int dataSize)
    {
        textPane.setValue("App bytes", getApplicationSequenceNumber() + dataSize);
    }

    Integer getRecieveBase()
    {
        return textPane.getValue("Recieve base");
    }

    void setRecieveBase(int value)
    {
        textPane.setValue("Recieve base", value);
    }

    Integer getSendBase()
    {
        return textPane.getValue("Send base");
    }

    void setSendBase(int value)
    {
        textPane.setValue("Send base", value);
    }

    void setFirstSendBase(int value)
    {
        // Stores the offset and also shows it as the current send base.
        firstSendBase = value;
        setSendBase(firstSendBase);
    }

    int getNextSequenceNumber()
    {
        // Sequence numbers start one past the bytes already sent, counted from firstSendBase. For
        // example, base 500 with 3000 app bytes gives 3501.
        return firstSendBase + getApplicationSequenceNumber() + 1;
    }

    Integer getWindowSize()
    {
        return textPane.getValue("Window size");
    }
}
