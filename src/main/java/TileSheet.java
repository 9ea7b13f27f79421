import javax.microedition.lcdui.Graphics;

public final class TileSheet {
	int[][] cells;
	/** facilita acceso al valor de la imagen. */
	Widget source;

	/** Graba la informacion del Gfx. */
	public TileSheet(Widget source, int cols, int rows) {
		this.source = source;
		// Integer division drops the remainder, so a 100 pixel wide source split in 3 columns
		// gives 33 wide cells and one unused pixel column.
		int w = source.computeWidth() / cols;
		int h = source.computeHeight() / rows;
		cells = new int[cols * rows][];
		for (int y = 0; y < rows; y++) {
			final int offY = y * h;
			for (int x = 0; x < cols; x++)
				cells[x + y * cols] = new int[] { x * w, offY, w, h };
		}

	}

	public final int getCellWidth(final int value) {
		return cells[value][2];
	}

	public final int getCellHeight(final int value) {
		return cells[value][3];
	}

	/** Dibuja una celda del TileSheet usando las coordenadas la celda de la imagen. */
	public final void drawCell(final Graphics g, final int x, final int y, final int value, final int anchor, final boolean activeFlip) {
		// The clip is saved and restored so that narrowing it to the cell does not affect later
		// drawing.
		GameCanvas.pushClip(g);
		// se preserva el valor para que se tome en cuenta lo del exterior

		int py = alignY(y, getCellHeight(value), anchor);
		int px = alignX(x, getCellWidth(value), anchor);
		g.clipRect(px, py, cells[value][2], cells[value][3]);
		if (!activeFlip)
			source.paint(g, px - cells[value][0], py - cells[value][1], Graphics.TOP | Graphics.LEFT);
		else {
			source.setMirrored(true);
			// When flipped, the cell sits mirrored, so its left is width minus x minus cell width:
			// 96 minus 0 minus 32 gives 64.
			source.paint(g, px - (source.computeWidth() - cells[value][0] - getCellWidth(value)), py - cells[value][1], Graphics.TOP | Graphics.LEFT);

			source.setMirrored(false);
		}
		GameCanvas.popClip(g);
	}

	public static final int alignY(final int nY, final int height, final int anchor) {
		if ((anchor & Graphics.BOTTOM) > 0)
			return nY - height + 1;
		if ((anchor & Graphics.VCENTER) > 0)
			return nY - height / 2;
		return nY;
	}

	public static final int alignX(final int nX, final int width, final int anchor) {
		if ((anchor & Graphics.RIGHT) > 0)
			return nX - width;
		if ((anchor & Graphics.HCENTER) > 0)
			return nX - width / 2;

		return nX;
	}

}
