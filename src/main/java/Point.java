/** A pair of screen or board coordinates. */
public final class Point {
    int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
