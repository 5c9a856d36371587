/*
 * Font contract: measure strings and characters, report line height, set the colour, draw text.
 */
package unnamed;

public interface TextMetrics {
	public int stringWidth(String str);

	public void drawString(CanvasGraphics g, String s, int x, int y);

	public int getColor();

	public int charWidth(char ch);

	public void setColor(int color);

	public int measureString(String str, int start, int length);

	public int getHeight();
}
