/*
 * Scales an image by averaging blocks of source pixels into each target pixel. If buffers for the
 * whole image don't fit in memory, the work is split into a grid of tiles, cropStep by cropStep,
 * and each tile is read, scaled and drawn into the result on its own. Any failure returns the
 * original image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Класс, отвечающий за масштабирование загруженного изображения
 */
public final class ImageScaler {
	/**
	 * Масштабирует изображение под заданный размер
	 * @param original Исходное изображение
	 * @param nw Желаемая ширина
	 * @param nh Желаемая высота
	 * @return Масштабированное изображение
	 */
	public static Image scale(Image original, int nw, int nh) {
		if (original == null)
			return null;

		try {
			Image scaled = Image.createImage(nw, nh);
			Graphics g = scaled.getGraphics();

			int ow = original.getWidth();
			int oh = original.getHeight();
			int cropStep = 1;

			int scw;
			int sch;
			int ncw;
			int nch;

			int[] src;
			int[] dest;

			// алгоритм рисования изображения частями
			do {
				// Each retry shrinks the tiles: cropStep 2 makes four tiles of half width and
				// height.
				scw = ow / cropStep;
				sch = oh / cropStep;
				ncw = nw / cropStep;
				nch = nh / cropStep;

				try {
					src = new int[scw * sch];
					dest = new int[ncw * nch];
				} catch (OutOfMemoryError e) {
					src = null;
					dest = null;
					cropStep++;
				}
			} while ((src == null) || (dest == null));

			for (int sx = 0; sx < cropStep; sx++) {
				for (int sy = 0; sy < cropStep; sy++) {
					original.getRGB(src, 0, scw, sx * scw, sy * sch, scw, sch);

					// Steps are 16.16 fixed point: halving both sides, as 200 to 100, gives dx and
					// dy of 2<<16, so each target pixel averages a 2×2 block. When enlarging, the
					// integer part is 0 and is raised to 1, which picks single pixels.
					int dx = (scw << 16) / ncw;
					int dy = (sch << 16) / nch;
					int dxi = dx >>> 16;
					int dyi = dy >>> 16;

					if (dxi == 0) {
						dxi = 1;
					}
					if (dyi == 0) {
						dyi = 1;
					}

					int cn = dxi * dyi;

					try {
						for (int i = 0; i < ncw; i++) {
							for (int j = 0; j < nch; j++) {
								int srcX = i * dx >>> 16;
								int srcY = j * dy >>> 16;
								int blue = 0;
								int green = 0;
								int red = 0;

								for (int i2 = 0; i2 < dxi; i2++) {
									for (int j2 = 0; j2 < dyi; j2++) {
										int srcIndex = srcX + i2 + (srcY + j2) * scw;
										red += src[srcIndex] >> 16 & 0x000000FF;
										green += src[srcIndex] >> 8 & 0x000000FF;
										blue += src[srcIndex] & 0x000000FF;
									}
								}

								// Alpha is not kept, and drawRGB below ignores it.
								dest[i + j * ncw] = red / cn << 16 | green / cn << 8 | blue / cn;
							}
						}
					} catch (ArrayIndexOutOfBoundsException e) {
					}

					g.drawRGB(dest, 0, ncw, sx * ncw, sy * nch, ncw, nch, false);
				}
			}

			return scaled;
		} catch (Throwable e) {
			return original;
		}
	}
}
