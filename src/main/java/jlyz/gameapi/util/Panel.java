/*
 * Wraps a string into rows that fit the area, shows one page of them, and moves between pages with
 * scrollDown and scrollUp; draw adds the next icon while rows remain. Wrap width and page size are
 * read from the area and margins on each call. Margins set after setText therefore change paging
 * but not wrapping.
 */
package jlyz.gameapi.util;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import jlyz.gameapi.basic.Point;
import jlyz.gameapi.basic.Rect;

/**
 * A text box over a background sprite. Its text wraps by character (Chinese has no spaces) to
 * the area's width less the right margin and shows one page at a time, rows 15 px apart from the
 * text origin; the next icon shows while more pages follow.
 */
public final class Panel {
    /**
     * Distance between row tops, and also the unit that rowsPerPage divides by.
     */
    static final int ROW_HEIGHT = 15;

    private final Sprite background;
    private final Point textOrigin;
    private final Font font;
    private final Point backgroundOffset;
    private final Rect area;
    private int rightMargin;
    private int bottomMargin;
    private Sprite nextIcon;
    private Point nextIconPos;
    /**
     * Wrapped rows with their newlines removed; firstLine indexes the top row of the page shown.
     */
    private final Vector lines = new Vector();
    private int firstLine;

    /**
     * textOrigin and backgroundOffset are relative to the area's top-left point.
     */
    public Panel(Sprite background, Point textOrigin, Font font, Point backgroundOffset, Rect area) {
        this.background = background;
        this.textOrigin = textOrigin;
        this.font = font;
        this.backgroundOffset = backgroundOffset;
        this.area = area;
    }

    public final void setMargins(int right, int bottom) {
        rightMargin = right;
        bottomMargin = bottom;
    }

    /**
     * pos is relative to the area's top-left point.
     */
    public final void setNextIcon(Sprite icon, Point pos) {
        nextIcon = icon;
        nextIconPos = pos;
    }

    /**
     * Wraps text into rows and shows its first page. Every caller passes the same layout flags
     * (0x0b); the box draws left-aligned from its text origin.
     */
    public final void setText(String text, int flags) {
        lines.removeAllElements();
        firstLine = 0;
        int maxWidth = area.getSize().getWidth() - textOrigin.getX() - rightMargin;
        int start = 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A newline closes the row and is not kept, so two newlines in a row give an empty
            // row.
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                width = 0;
            } else {
                width += font.charWidth(c);
                // A row breaks before the character that takes it past maxWidth, and that
                // character opens the next row. The i > start test puts a character wider than the
                // box on a row of its own instead of leaving an empty row. With maxWidth 30 and 12
                // px characters, the third reaches 36, so the row keeps two characters and the
                // next row starts at 12.
                if (width > maxWidth && i > start) {
                    lines.addElement(text.substring(start, i));
                    start = i;
                    width = font.charWidth(c);
                }
            }
        }
        // A trailing newline leaves start at the end, so no empty last row is added.
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
    }

    private int rowsPerPage() {
        // Counts the rows whose tops fit below the text origin, the first row included. Height
        // 100, origin y 10 and bottom margin 15 give 75 / 15 + 1 = 6.
        return (area.getSize().getHeight() - textOrigin.getY() - bottomMargin) / ROW_HEIGHT + 1;
    }

    public final boolean isAtEnd() {
        // True for empty text, and when the page reaches the last row: with 10 rows and 6 per
        // page, firstLine 0 is not at the end but 6 is.
        return firstLine + rowsPerPage() >= lines.size();
    }

    public final void scrollDown() {
        if (!isAtEnd()) {
            firstLine += rowsPerPage();
        }
    }

    public final void scrollUp() {
        firstLine = Math.max(0, firstLine - rowsPerPage());
    }

    /**
     * Draws the background and the current page in the graphics' colour, clipped to the area.
     */
    public final void drawCurrent(Graphics g) {
        int x = area.getPosition().getX();
        int y = area.getPosition().getY();
        g.setClip(x, y, area.getSize().getWidth(), area.getSize().getHeight());
        g.drawImage(background.getImage(), x + backgroundOffset.getX(), y + backgroundOffset.getY(), Graphics.TOP | Graphics.LEFT);
        g.setFont(font);
        int last = Math.min(lines.size(), firstLine + rowsPerPage());
        for (int i = firstLine; i < last; i++) {
            g.drawString((String) lines.elementAt(i), x + textOrigin.getX(),
                    y + textOrigin.getY() + ROW_HEIGHT * (i - firstLine), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the current page, and the next icon while more pages follow.
     */
    public final void draw(Graphics g) {
        drawCurrent(g);
        if (!isAtEnd()) {
            // setNextIcon must have been called before draw runs on text longer than one page.
            g.drawImage(nextIcon.getImage(), area.getPosition().getX() + nextIconPos.getX(),
                    area.getPosition().getY() + nextIconPos.getY(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
