/*
 * Shows a white-bordered options panel at a fixed place near the top, with checkbox rows stacked
 * 20 pixels apart. Each row, a BoolPane, shows an empty square or a green tick, swaps them on
 * click and then calls its switchedON or switchedOFF hook. The random send base row overrides the
 * hooks to give each player that has neither started nor ended a random or zero first send base.
 * The simulator reads the flags through the boolean accessors.
 */
package sk.nortatia.siete.tcpsimulator;

import java.awt.Color;
import java.awt.event.MouseEvent;

import sk.upjs.jpaz2.Pane;
import sk.upjs.jpaz2.Turtle;

public class OptionsPane extends Pane
{
    static int paneWidth = 350;
    static int paneHeight = 60;
    static int paneX = 400;
    static int paneY = 10;

    TCPSimulator pane;

    private BoolPane sendSegmentsAutomaticallyPane;
    private BoolPane randomSendBasePane;
    private BoolPane dynamicWindowSizePane;

    OptionsPane(TCPSimulator pane)
    {
        super(paneWidth, paneHeight);
        setPosition(paneX, paneY);
        this.pane = pane;

        setBorderColor(Color.white);

        // Row offsets 0, 20 and 40 place the rows inside the 60-pixel panel.
        sendSegmentsAutomaticallyPane = new BoolPane("Send window segments automatically", false, 0);
        add(sendSegmentsAutomaticallyPane);

        randomSendBasePane = new BoolPane("Random send base", false, 20) {
            @Override
            void switchedON()
            {
                for(int i=0; i<2; i++)
                {
                    // Only players whose engine is not running and who are not ending get a new
                    // base, because their sequence numbers start from it. The random value lies in
                    // 0..99999.
                    if(!pane.player[i].engine.engineRunned && !pane.player[i].ending)
                        pane.player[i].setFirstSendBase((int)(Math.random()*100000));
                }
            }

            @Override
            void switchedOFF()
            {
                for(int i=0; i<2; i++)
                {
                    if(!pane.player[i].engine.engineRunned && !pane.player[i].ending)
                        pane.player[i].setFirstSendBase(0);
                }
            }
        };
        add(randomSendBasePane);

        dynamicWindowSizePane = new BoolPane("Dynamic window size", false, 40);
    }

    boolean sendSegmentsAutomatically()
    {
        return sendSegmentsAutomaticallyPane.getValue();
    }

    /**
     * Called from NetworkLayerObject.tryClick. Afterwards the row gets no clicks, and
     * randomSendBase keeps returning its last value.
     */
    void removeRandomSendBase()
    {
        remove(randomSendBasePane);
    }

    boolean randomSendBase()
    {
        return randomSendBasePane.getValue();
    }
    
    boolean dynamicWindowSize()
    {
        return dynamicWindowSizePane.getValue();
    }

    /**
     * A checkbox row with a label. The value is changed only by clicking the box.
     */
    private class BoolPane extends Pane
    {
        private boolean value;

        private Pane truePane;
        private Pane falsePane;

        public BoolPane(String text, boolean value, int y)
        {
            super(paneWidth, 20);
            setPosition(0, y);
            setTurtleCentering(false);

            this.value = value;

            setBorderColor(Color.white);

            // truePane and falsePane are two 15x15 faces at the same spot, and only one is
            // attached at a time. Clicking either one toggles the value.
            truePane = new Pane(15, 15) {
                @Override
                protected void onMouseClicked(int x, int y, MouseEvent detail)
                {
                    switchValue();
                }
            };
            // One hidden painter draws a square on falsePane, then a square and a tick on
            // truePane, and finally prints the label on the row.
            Turtle painter = new Turtle();
            painter.setVisible(false);

            falsePane = new Pane(15, 15) {
                @Override
                protected void onMouseClicked(int x, int y, MouseEvent detail)
                {
                    switchValue();
                }
            };
            truePane.setPosition(2, 2);
            truePane.setTurtleCentering(false);
            falsePane.setPosition(2, 2);
            falsePane.setTurtleCentering(false);
            falsePane.add(painter);
            for(int i=0; i<4; i++)
            {
                painter.turn(90);
                painter.step(truePane.getWidth());
            }
            falsePane.remove(painter);
            truePane.add(painter);
            for(int i=0; i<4; i++)
            {
                painter.turn(90);
                painter.step(truePane.getWidth());
            }
            // With width and height 15, integer division gives 7, so the tick runs from (3,7) to
            // (7,12) to (12,3) in dark green.
            painter.setPosition(3,truePane.getHeight()/2);
            painter.setPenColor(new Color(0,100,0));
            painter.setPenWidth(2);
            painter.moveTo(truePane.getWidth()/2, truePane.getHeight()-3);
            painter.moveTo(truePane.getWidth() -3, 3);
            truePane.remove(painter);

            if(value)
                add(truePane);
            else
                add(falsePane);
            add(painter);
            painter.setPenColor(Color.black);
            // The label starts at (20,15), to the right of the box. Heading 90 is set for
            // printing.
            painter.setPosition(20,15);
            painter.setDirection(90);
            painter.print(text);
            remove(painter);
        }

        private boolean getValue()
        {
            return value;
        }

        /**
         * Swaps the attached face before running the hook, so a hook already sees the new
         * getValue.
         */
        private void switchValue()
        {
            value = !value;
            if(value)
            {
                remove(falsePane);
                add(truePane);
                switchedON();
            }
            else
            {
                remove(truePane);
                add(falsePane);
                switchedOFF();
            }
        }

        /**
         * The default hooks do nothing; the random send base row overrides both.
         */
        void switchedON()
        {
        }

        void switchedOFF()
        {
        }
    }
}
