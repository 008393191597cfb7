package app.game;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Wrapped white text in the small system font.
public final class TextLayout {
	public final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int height = font.getHeight(), lineHeight = height, lineGap = 0;

	/**
	 * One {start, end} row a wrapped line, broken at spaces and line breaks. A word wider than
	 * the width takes a row of its own.
	 */
	public final short[][] paginate(char[] text, int width) {
		Vector rows = new Vector();
		// end is the last space in the current row, below start when there is none
		int start = 0, end = -1;
		for (int i = 0; i <= text.length; i++) {
			if (i < text.length && text[i] != ' ' && text[i] != '\n') {
				continue;
			}
			if (end >= start && font.charsWidth(text, start, i - start) > width) {
				rows.addElement(new short[] { (short) start, (short) end });
				start = end + 1;
			}
			if (i == text.length || text[i] == '\n') {
				if (i < text.length || start < i) {
					rows.addElement(new short[] { (short) start, (short) i });
				}
				start = i + 1;
			} else {
				end = i;
			}
		}
		short[][] pages = new short[rows.size()][];
		rows.copyInto(pages);
		return pages;
	}

	public final void drawText(Graphics g, String text, int x, int y, int w, int h, int anchor) {
		drawText(g, text.toCharArray(), x, y, w, h, anchor);
	}

	// The whole text wrapped in the box: anchor 3 centres it both ways, 17 from the top.
	public final void drawText(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
		short[][] rows = paginate(text, w);
		if ((anchor & Graphics.VCENTER) != 0) {
			y += (h - rows.length * (lineHeight + lineGap) + lineGap) >> 1;
		}
		drawPages(g, text, rows, x, y, w, anchor & Graphics.HCENTER, 0, rows.length);
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}

	// Rows from firstRow on; a row number outside the rows draws nothing but keeps its place.
	public final void drawPages(Graphics g, char[] text, short[][] rows, int x, int y, int width,
			int align, int firstRow, int count) {
		g.setColor(0xFFFFFF);
		g.setFont(font);
		for (int i = firstRow; i < firstRow + count; i++, y += lineHeight + lineGap) {
			if (i >= 0 && i < rows.length) {
				g.drawChars(text, rows[i][0], rows[i][1] - rows[i][0], align == 1 ? x + (width >> 1) : x,
						y, Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
			}
		}
	}
}
