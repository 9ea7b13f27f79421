/*
 * Implements a whole family of drawable elements in one class, where the kind field picks the
 * behaviour in every switch: images, animations, tile cells, text, plain and rounded rectangles,
 * containers, clipped views, two-part sequences and proxies for entries of a numbered resource
 * pack. Layout code asks computeWidth and computeHeight for sizes, paint draws at an anchored
 * point, and translate advances animation counters. Both paint and the size methods walk through
 * animations and sequences until they reach the element that is currently visible. Pack entries
 * are one shared widget per index from getResource, and they report a 1 by 2 placeholder size
 * until the background pass in run() reads the real sizes. requestLoad marks entries, and
 * loadResources then decodes the marked images in place. createTextBlock turns marked-up text into
 * a container of line containers built by createLine, and those lines request their pack images
 * for loading as they go.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 *
 *  Be warned - one big hack coming... Graphical widgets package.
 * 
 */

public final class Widget implements Runnable {


	final public int getKind() {
		return kind;
	}

    /**
     * The flag reaches animation frames and both parts of a sequence, but not container children
     * or the content of a clipped view. Only image and tile leaves read it when painting.
     */
    final public void setMirrored(boolean mirrored) {
        this.mirrored  = mirrored;
        switch(kind) {
        case K_ANIMATION:
            for(int i = 0; i < frames.length; i++)
                frames[i].setMirrored(mirrored);
            break;
        case K_CONCAT:
             first.setMirrored(mirrored);
            second.setMirrored(mirrored);
        }
    }

    /**
     * Cache of image widgets keyed by image path, shared by all instances and filled only by
     * copy().
     */
    private static Hashtable imageCache = new Hashtable( 30 );
    /**
     * Stored without a leading slash or extension, because loadImage builds "/" + path + ".png"
     * from it.
     */
    private String imagePath;

    /**
     * For the image kind this is the picture itself. It is either loaded lazily from imagePath or
     * set by loadResources for pack entries, and it becomes null again when pack images are
     * released.
     */
    Image  image;
    /**
     * Created on the first mirrored paint and kept afterwards, so it holds whatever image
     * loadImage returned at that moment.
     */
    private Sprite sprite;
    /**
     * Animation frames. Copies of an animation share this same array.
     */
    Widget[] frames;
    /**
     * Parallel to offsets: element i of offsets is the top-left Point of child i, and both vectors
     * are always added to and removed from together.
     */
    Vector children;
    private Vector offsets;



    /**
     * Used by the tile kind, whose cell index is kept in width; requestLoad follows this sheet's
     * source.
     */
    TileSheet     tileSet;

    BitmapFont font;
    String[] lines;

    private Widget first, second;
    /**
     * Meaning depends on kind. For animations, width is the elapsed counter advanced by translate
     * and height is the period passed at creation. For tiles, width is the cell index. For text
     * built from one string, height is set to the width value. For the remaining kinds they are
     * the box size.
     */
    private int width, height;
    /**
     * For text, color holds Graphics alignment bits that paint uses to place each line inside the
     * box, not a colour. arcSize is used only by the rounded kinds.
     */
    private int color, arcSize;
    /**
     * Four insets of a clipped view: entries 0 and 2 come off the width, 1 and 3 come off the
     * height, and 0 and 1 shift the content when painting.
     */
    private int[] margins;

    private int kind;

    /**
     * Plain tags; only equality is tested. The default value 0 of a new widget coincides with
     * K_IMAGE.
     */
    private static final int
        K_EMPTY             = 6,
        K_ANIMATION         = 1,
        K_RECT              = 8,
        K_FILLED_RECT       = 9,
        K_ROUND_RECT        = 10,
        K_FILLED_ROUND_RECT = 11,
        K_TEXT              = 3,
        K_IMAGE             = 0,
        K_CONTAINER         = 2,
        K_CONCAT            = 5,
        K_TILE              = 4,
        K_INVISIBLE         = 7,
        K_RESOURCE_PROXY    = -1;

    /**
     * Stays -1 for widgets that do not come from the pack. When it is set, copy returns the shared
     * entry and requestLoad marks that index instead of looking at the kind.
     */
    private int resourceIndex = -1;
    /**
     * When true, addChild enlarges the box to cover each new child. Fixed-size containers and
     * copies of containers keep their size.
     */
    private boolean autoSize;
    private boolean mirrored;


    // the resource pack holds a fixed number of entries, so constant length arrays are used
    private static Object []  pendingResources = new Object[ 231 ];
    /**
     * Index i is marked by requestLoad, and pendingResources[i] holds the widget. Both arrays are
     * cleared at the end of every loadResources call.
     */
    private static boolean [] pendingLoaded    = new boolean[ 231 ];

    /**
     * One widget per pack index, created on first request and never removed. Every caller of
     * getResource(i) therefore holds the same object and sees it turn from proxy into image in
     * place.
     */
    private static Hashtable resourceCache = new Hashtable(30);


    /**
     * loading is true while loadResources runs; started is true while run() reads the sizes of
     * pack entries.
     */
    public static boolean loading = false, started = false;
    /**
     * Progress counters. loadResources sets resourceCount to the number of entries it still has to
     * decode and counts each decoded image in loadedCount; run() sets them to 231 and 0.
     */
    private static int resourceCount, loadedCount;

    /**
     * Leaves every field at its default, so kind is 0, the image kind, until a factory assigns
     * one. startLoading uses such a bare instance only to execute run().
     */
    private Widget() {}

    /**
     * Looks up the cache with a boxed Integer key. For index 5 requested twice, the second call
     * finds the entry stored by the first and returns the same object, so size updates and
     * decoding done later reach every holder.
     */
    public static Widget getResource(int resourceIndex) {
        Object result;
        if((result = resourceCache.get(new Integer(resourceIndex))) != null) {
            if(result instanceof Widget) return (Widget)result;
            else return null;
        } else {
            Widget resource = new Widget();
            resource.kind = K_RESOURCE_PROXY;
            resource.resourceIndex = resourceIndex;
            resource.width = 1;
            resource.height = 2;
            resourceCache.put(new Integer(resourceIndex), resource);
            return resource;
        }
    }


    // ---------------------------------------------------------------------------
    // WIDGET FACTORIES

    static Widget createEmpty(int x, int y) {
        Widget result = new Widget();
        result.width = x;
        result.height = y;
        result.kind = K_EMPTY;
        return result;
    }

    static Widget createRect(int x, int y, int color) {
        Widget result = new Widget();
        result.width = x;
        result.height = y;
        result.color = color;
        result.kind = K_RECT;
        return result;
    }

    /**
     * Produces the filled rounded kind, and copy uses it for that kind too.
     */
    static Widget createRoundRect(int x, int y, int color, int arc) {
        Widget result = new Widget();
        result.width = x;
        result.height = y;
        result.color = color;
        result.arcSize = arc;
        result.kind = K_FILLED_ROUND_RECT;
        return result;
    }

    static Widget createFilledRect(int x, int y, int color) {
        Widget result = new Widget();
        result.width = x;
        result.height = y;
        result.color = color;
        result.kind = K_FILLED_RECT;
        return result;
    }

    public final void setColor(int color) {
        this.color  = color;
    }

    /**
     * The counter in width starts at 0, and height is the divisor used by getFrameIndex. With 4
     * frames and 400, a counter of 250 gives 250*4/400 = 2, so all frames are shown once as the
     * counter runs from 0 to 400.
     */
    static final Widget createAnimation(Widget[] w, int timePerFrame) {
        Widget result = new Widget();
        result.frames = w;
        result.width = 0;
        result.height = timePerFrame;
        result.kind = K_ANIMATION;
        return result;
    }

    /**
     * Builds one tile widget per entry of frameColumns, each referring to that cell of the same
     * sheet; timing is set up as in createAnimation.
     */
    static final Widget createAnimationFromTiles(TileSheet source, int[] frameColumns,
                                                 int timePerFrame) {

        Widget result = new Widget();
        result.frames = new Widget[frameColumns.length];
        for(int i = 0; i < frameColumns.length; i++) {
            result.frames[i] = new Widget(source, frameColumns[i]);
        }
        result.width = 0;
        result.height = timePerFrame;
        result.kind = K_ANIMATION;
        return result;
    }


    /**
     * Takes its size from the image once. With no path or pack index, copy wraps this same Image
     * object again.
     */
    public Widget(Image image) {
        kind = K_IMAGE;
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * Fixed-size container: autoSize stays false, so children placed beyond width or height do not
     * enlarge it.
     */
    public Widget(int width, int height) {
        children = new Vector();
        offsets = new Vector();
        this.width = width;
        this.height = height;
        kind = K_CONTAINER;
        autoSize = false;
    }

    // container that grows to fit its children
    public static final Widget createContainer() {
        Widget result = new Widget();
        result.children = new Vector();
        result.offsets = new Vector();
        result.kind = K_CONTAINER;
        result.autoSize = true;
        return result;
    }


    /**
     * Colour 4 equals Graphics.LEFT, so paint gives the line no horizontal offset. computeHeight
     * ignores the height field and returns one line height.
     */
    Widget(String text, BitmapFont font) {
        this.lines = new String[] { text };
        this.font = font;
        this.color = 4;

        this.width  = font.stringWidth(text);
        this.height = width;
        kind = K_TEXT;
    }

    /**
     * width becomes maxWidth, so the per-line alignment bits in color work inside that box. The
     * height field holds the widest wrapped line's pixel width. An empty wrap result is replaced
     * by one empty line, so computeHeight returns one line height.
     */
    Widget(String text, BitmapFont font, int color, int maxWidth) {

        this.lines = font.wrapText(text, maxWidth);
        this.font = font;
        this.color = color;

        this.width = maxWidth;
        if(lines.length > 0) {
            this.height = font.stringWidth(lines[0]);
            for(int i = 1; i < lines.length; i++)
                height = Math.max(height, font.stringWidth(lines[i]));
        } else {
            lines = new String[] { "" };
            this.height = 0;
        }
        kind = K_TEXT;
    }

    Widget(TileSheet set, int id) {
        this.tileSet = set;
        this.width = id;
        kind = K_TILE;
    }


    /**
     * Reads back the cell index that the tile constructor stored in width.
     */
    public final int getTileId() {
            return width;
    }


    /**
     * Loops instead of recursing through animations (current frame) and sequences (active part).
     * Tiles read column 2 of their sheet's cell row. A clipped view returns its content width
     * minus margins 0 and 2, so content 100 wide with margins {10,0,20,0} gives 70.
     */
    public final int computeWidth() {

        Widget current = this;

        do {

        switch(current.kind) {

        case K_RESOURCE_PROXY:
            return current.width;

        case K_IMAGE:
            return current.width;

        case K_ANIMATION:
            current = current.currentFrame();
            break;

        case K_TILE:
            return current.tileSet.cells[current.width][2];

        case K_CONCAT:
            if(current.first.getFrameCount() == 0)
                current = current.first;
            else
                current = current.second;
            break;

        case K_EMPTY:
        case K_FILLED_RECT:
        case K_RECT:
        case K_FILLED_ROUND_RECT:
        case K_ROUND_RECT:
        case K_CONTAINER:
            return current.width;

        case K_INVISIBLE:
            return current.first.computeWidth() - current.margins[0] - current.margins[2];

        case K_TEXT:
            return current.width;

        default:
            return 0;
        }

        } while(true);
    }

    /**
     * Works like computeWidth, but tiles read column 3, and text multiplies its line count by the
     * font's line height. Three lines at a line height of 12 give 36, whatever the height field
     * holds.
     */
    public final int computeHeight() {

        Widget current = this;

        do {

        switch(current.kind) {

        case K_RESOURCE_PROXY:
            return current.height;

        case K_IMAGE:
            return current.height;

        case K_ANIMATION:
            current = current.currentFrame();
            break;

        case K_TILE:
            return current.tileSet.cells[current.width][3];

        case K_CONCAT:
            if(current.first.getFrameCount() == 0)
                current = current.first;
            else
                current = current.second;
            break;

        case K_EMPTY:
        case K_RECT:
        case K_FILLED_RECT:
        case K_ROUND_RECT:
        case K_FILLED_ROUND_RECT:
        case K_CONTAINER:
            return current.height;

        case K_INVISIBLE:
            return current.first.computeHeight() - current.margins[1] - current.margins[3];

        case K_TEXT:
            return current.lines.length * current.font.lineHeight;

        default:
            return 0;
        }

        } while(true);
    }

    /**
     * The child is stored, not copied, so one widget placed in two containers shares its animation
     * counter. With autoSize, growth only ever increases the size and uses the child's size at
     * this moment. A 50 by 20 box that gets a 30 by 10 child at (40,5) becomes 70 wide and stays
     * 20 high.
     */
    public final void addChild(int x, int y, Widget w) {
        children.addElement(w);
        offsets.addElement(new Point(x, y));
        if(autoSize) {
            if(x + w.computeWidth() > computeWidth())
                width = x + w.computeWidth();
            if(y + w.computeHeight() > computeHeight())
                height = y + w.computeHeight();
        }
    }


    /**
     * Converts an anchored point into a top-left corner with TileSheet's alignment helpers before
     * adding, so the stored offset is always the top-left.
     */
    public final void addChildAligned(int x, int y, Widget w, int alignment) {

        addChild(TileSheet.alignX(x, w.computeWidth(), alignment),
                 TileSheet.alignY(y, w.computeHeight(), alignment), w);

    }


    /**
     * An animation reports counter divided by period, which is 0 during its first period. A
     * sequence reports 0 while its first part is at 0 and otherwise the count of its second part.
     * Every other kind reports Integer.MAX_VALUE, so a sequence whose first part is static shows
     * its second part at once.
     */
    public final int getFrameCount() {
        Widget current = this;

        do {

        switch(current.kind) {
        case K_ANIMATION:
            return current.width / current.height;
        case K_CONCAT:
            if(current.first.getFrameCount() == 0)
                return 0;
            current = current.second;
            break;
        default:
            return Integer.MAX_VALUE;
        }

        } while(true);
    }


    /**
     * Containers pass the step to all children. A sequence passes it only to its active part, so
     * the second part's counter stays put until the first part completes one period. Clipped views
     * pass it to their content, and static kinds ignore it.
     */
    public final void translate(int val) {

        Widget current = this;

        do {

        switch(current.kind) {
        case K_ANIMATION:
            current.width += val;
            return;
        case K_CONTAINER:
            for(int i = 0; i < current.children.size(); i++)
                ((Widget)current.children.elementAt(i)).translate(val);
            return;
        case K_CONCAT:
            if(current.first.getFrameCount() == 0)
                current.first.translate(val);
            else
                current.second.translate(val);
            return;

        case K_INVISIBLE:
            current = current.first;
            break;
        default:
            return;
        }

        } while (
true            );
    }


    /**
     * How deep the copy goes depends on kind. Shapes and text get new widgets, but text shares its
     * lines array. Pack images return the shared entry. Animations get their own counter over a
     * shared frames array. Sequences, clipped views and container children share the widgets
     * inside them.
     */
    public final Widget copy() {

        switch(kind) {

        case K_ROUND_RECT: {
            Widget result = new Widget();
            result.width = computeWidth();
            result.height = computeHeight();
            result.color = color;
            result.arcSize = arcSize;
            result.kind = K_ROUND_RECT;
            return result; }

        case K_FILLED_ROUND_RECT:

            return  Widget.createRoundRect( computeWidth(), computeHeight(), color, arcSize  );


        case K_TEXT: {
            Widget result = new Widget();
            result.lines = lines;
            result.font = font;
            result.width = width;
            result.height = height;
            result.color = color;
            result.kind = K_TEXT;
            return result; }

        case K_TILE:
            return new Widget(tileSet, width);

        case K_RESOURCE_PROXY:
        case K_IMAGE: {

            // Pack-backed images, loaded or not yet, return the shared instance for their index,
            // not a new widget.
            if(resourceIndex != -1)
                return getResource(resourceIndex);

            // Without a path, the new widget wraps the same Image object.
            String name = imagePath;
            if(name == null)
                return new Widget(image);

            // On a cache miss, the widget stored in the cache is also the one returned. The second
            // loadImage call finds the image already set and does not load it again.
            if( Widget.imageCache.get( name ) == null ) {
                Widget result     = new Widget();
                result.kind       = K_IMAGE;
                result.imagePath  = name;
                result.width      = result.loadImage().getWidth();
                result.height     = result.loadImage().getHeight();
                Widget.imageCache.put( name, result );

            return result; }

            // On a cache hit, the new widget shares the cached Image but has its own sprite,
            // mirror flag and size fields.
            Widget           result = new Widget();
            result.kind       = K_IMAGE;
            result.image      = ((Widget)Widget.imageCache.get( name )).loadImage();
            result.imagePath  = name;
            result.width      = result.loadImage().getWidth();
            result.height     = result.loadImage().getHeight();

            return result; }

        // The copy starts from the current counter value and advances independently, but it draws
        // the same frame widgets.
        case K_ANIMATION: {
            Widget result = new Widget();
            result.kind = kind;
            result.frames = frames;
            result.width = width;
            result.height = height;
            return result; }

        // Parts are shared, so translating the copy also advances the counters of the parts that
        // the copied widget still uses.
        case K_CONCAT: {
            Widget result = new Widget();
            result.kind = K_CONCAT;
            result.first = first;
            result.second = second;
            return result; }

        // Rebuilt as a fixed-size container of the same size. Child widgets are shared, and
        // addChild stores fresh Points holding the same offsets.
        case K_CONTAINER: {
            Widget result = new Widget(this.width, this.height);

            for(int i = 0; i < children.size(); i++) {
                result.addChild(((Point)offsets.elementAt(i)).x,
                                ((Point)offsets.elementAt(i)).y,
                                ((Widget)children.elementAt(i)));
            }

            return result; }

        // The margins array is duplicated so it can change independently, while the clipped
        // content is shared.
        case K_INVISIBLE: {

            Widget result = new Widget();

            result.margins = new int[4];
            for(int i = 0; i < 4; i++)
                result.margins[i] = margins[i];
            result.kind = K_INVISIBLE;
            result.first = first;
            return result; }

        case K_FILLED_RECT:

            return Widget.createFilledRect(computeWidth(), computeHeight(), color);

        case K_RECT:

            return Widget.createRect(computeWidth(), computeHeight(), color);

        case K_EMPTY:
            return Widget.createEmpty(computeWidth(), computeHeight());
        }
        return null;
    }

    /**
     * Animations and sequences replace current and loop again with the same x, y and alignment.
     * Every other kind draws once and leaves through the labelled break. Shapes resolve the anchor
     * with TileSheet's helpers, while unmirrored images pass it straight to drawImage.
     */
    public final void paint(Graphics g, int x, int y, int alignment) {

        Widget current = this;

        painting:
        do {

        switch(current.kind) {

        case K_FILLED_ROUND_RECT: {
            int alignedX = TileSheet.alignX(x, current.computeWidth(), alignment);
            int alignedY = TileSheet.alignY(y, current.computeHeight(), alignment);
            g.setColor(current.color);
            g.fillRoundRect(alignedX, alignedY, current.computeWidth(), current.computeHeight(), current.arcSize, current.arcSize);
            break painting; }

        case K_ROUND_RECT: {
            int alignedX = TileSheet.alignX(x, current.computeWidth(), alignment);
            int alignedY = TileSheet.alignY(y, current.computeHeight(), alignment);
            g.setColor(current.color);
            g.drawRoundRect(alignedX, alignedY, current.computeWidth(), current.computeHeight(), current.arcSize, current.arcSize);
            break painting; }


        case K_IMAGE:
            // When mirrored, the image is drawn through a cached Sprite.
            // Sprite.setPosition takes the top-left corner, so the anchor is resolved by hand.
            if(current.mirrored) {
                int alignedX = TileSheet.alignX(x, current.width, alignment);
                int alignedY = TileSheet.alignY(y, current.height, alignment);
                current.getSprite().setPosition(alignedX, alignedY);
                current.getSprite().paint(g);
            } else {
                g.drawImage(current.loadImage(), x, y, alignment);
            }
            break painting;

        // The next pass draws whichever frame getFrameIndex picks from the current counter.
        case K_ANIMATION:
            current = current.currentFrame();
            break;

        // Anchor handling and mirroring for cells are left to the tile sheet.
        case K_TILE: {
            current.tileSet.drawCell(g, x, y, current.width, alignment, current.mirrored);
            break painting;
        }

        case K_EMPTY:
            break painting;

        case K_FILLED_RECT: {
            int alignedX = TileSheet.alignX(x, current.computeWidth(), alignment);
            int alignedY = TileSheet.alignY(y, current.computeHeight(), alignment);
            g.setColor(current.color);
            g.fillRect(alignedX, alignedY, current.computeWidth(), current.computeHeight());
            break painting; }

        case K_RECT: {
            int alignedX = TileSheet.alignX(x, current.computeWidth(), alignment);
            int alignedY = TileSheet.alignY(y, current.computeHeight(), alignment);
            g.setColor(  current.color );

            g.drawRect(alignedX, alignedY, current.computeWidth(), current.computeHeight());
            break painting; }

        case K_TEXT:

        {

            // Horizontal anchor bits place a block as wide as the box, and vertical bits use line
            // count times line height. Three lines at a line height of 10 anchored BOTTOM at y 100
            // therefore start at 70.
            BitmapFont font   = current.font;
            String[]      lines  = current.lines;
            int           color  = current.color;
            int  width = current.width;

            int xPos, yPos, xSize, ySize;

            xPos = x;
            yPos = y;
            xSize = width;
            ySize = lines.length;

            if((Graphics.BOTTOM & alignment) > 0)
                yPos -= font.lineHeight * ySize;
            if((Graphics.VCENTER & alignment) > 0)
                yPos -= (font.lineHeight * ySize) / 2;
            if((Graphics.RIGHT & alignment) != 0)
                xPos -= xSize;
            if((Graphics.HCENTER & alignment) != 0)
                xPos -= xSize / 2;

    int      stringWidth;
    for(int i = 0; i < ySize; i++) {
        // Lines only move downward, so once one starts below the clip bottom, none of the rest can
        // show.
        if(yPos > g.getClipY() + g.getClipHeight()) break;

        // only lines reaching into the clip area are drawn
        if( yPos + font.lineHeight > g.getClipY() ) {
            stringWidth = font.stringWidth(lines[i]);
            int stringOffset = 0;
            // Offsets within the box come from the bits kept in color. In a 100 wide box, a 60
            // wide line gets 20 with HCENTER and 40 with RIGHT.
            if((color & Graphics.HCENTER) != 0)
                stringOffset = (xSize - stringWidth) >> 1;
            else if( (color & Graphics.RIGHT) != 0 )
                stringOffset = xSize - stringWidth;

            // Drawn TOP|LEFT because every offset has already been applied to xPos and yPos.
            font.drawString(g, lines[i], xPos + stringOffset, yPos, Graphics.TOP | Graphics.LEFT);
        }

        yPos += font.lineHeight;
    }
    break painting; }


        // pushClip and popClip bracket the narrowed clip so it does not affect later painting. The
        // content is shifted by margins 0 and 1, so its left and top strips fall outside the clip.
        // With margins {5,8,…} aligned at (20,30), the content is drawn at (15,22).
        case K_INVISIBLE: {
            int alignedX = TileSheet.alignX(x, current.computeWidth(), alignment);
            int alignedY = TileSheet.alignY(y, current.computeHeight(), alignment);

            GameCanvas.pushClip(g);
            g.clipRect(alignedX, alignedY,
                       current.computeWidth(), current.computeHeight());

            current.first.paint(g, alignedX - current.margins[0],
                                 alignedY - current.margins[1], Graphics.TOP | Graphics.LEFT);
            GameCanvas.popClip(g);
            break painting; }

        // The active part is chosen by the same frame-count test as in computeWidth.
        case K_CONCAT:
            if(current.first.getFrameCount() == 0) {
                current = current.first;
            } else {
                current = current.second;
            }
            break;

        // Children are painted in insertion order, so later ones cover earlier ones. Each goes at
        // the container's aligned top-left plus its offset, drawn TOP|LEFT whatever anchor the
        // child would prefer.
        case K_CONTAINER: {
            int alignedX = TileSheet.alignX(x, current.width, alignment);
            int alignedY = TileSheet.alignY(y, current.height, alignment);

            for(int i = 0; i < current.children.size(); i++) {

                ((Widget)current.children.elementAt(i)).

                    paint(g, alignedX
                           + ((Point)current.offsets.elementAt(i)).x,
                           alignedY
                           + ((Point)current.offsets.elementAt(i)).y,
                           Graphics.TOP | Graphics.LEFT);
            }
            break painting; }

        default:
            break painting;
        }
        } while (
true            );
    }


    /**
     * Loads on first use and keeps the result. On IOException it prints the path and returns null,
     * leaving image unset so the next call tries again.
     */
    private Image loadImage() {
        if(image == null) {
            try {
                image = Image.createImage("/" + imagePath + ".png");
            }
            catch(IOException ex) {
                System.out.println("blad w czasie wczytywania obrazka: " + imagePath);
            }
        }
        return image;
    }

    /**
     * Built once with TRANS_MIRROR over the image available at that moment; later calls reuse it.
     */
    private Sprite getSprite() {
        if(sprite == null) {
            sprite = new Sprite(loadImage());
            sprite.setTransform(Sprite.TRANS_MIRROR);
        }
        return sprite;
    }


 	/**
 	 * Computes counter times frame count divided by the period, modulo the frame count. With 3
 	 * frames, period 300 and counter 650, that is 1950/300 = 6, and 6 mod 3 = 0, so the second
 	 * cycle wraps to the first frame. A period of 0 always gives frame 0.
 	 */
 	public final int getFrameIndex() {

        if(this.height == 0) {
             return 0;
        }
        return (this.width * this.frames.length / this.height )
                % this.frames.length;
  	}

    public final Widget currentFrame() {
        return frames[getFrameIndex()];
    }


    /**
     * Returns the period that createAnimation stored in height.
     */
    public final int getFrameTime() {
            return height;
    }



    /**
     * Walks the widget tree. Any pack-backed widget is marked whatever its kind, and the walk
     * stops there. Clipped views and tiles continue in the same loop with their content or the
     * tile sheet's source widget, while containers, animations and sequences recurse. null ends
     * the walk, and marking an index twice only stores the same widget again.
     */
    public static final void requestLoad(Widget w) {

        resourceInspected:
        do {
        if(w == null) break resourceInspected;

        if(w.resourceIndex != -1) {
            pendingResources[w.resourceIndex] = w;
            pendingLoaded[w.resourceIndex] = true;
            break resourceInspected;
        }


        switch(w.kind) {

        case Widget.K_ANIMATION:
            for (int i=0; i<w.frames.length; i++) {
                requestLoad(w.frames[i]);
            }
            break resourceInspected;

        case Widget.K_CONTAINER:
            for (int i = 0; i < w.children.size(); i++) {
                requestLoad((Widget)w.children.elementAt(i));
            }
            break resourceInspected;


        case Widget.K_INVISIBLE:
            w = w.first;
            continue;

        case Widget.K_TILE:
            w = w.tileSet.source;
            continue;

        case Widget.K_CONCAT:
            requestLoad(w.first);
            requestLoad(w.second);
            break resourceInspected;
        default:
            break resourceInspected;
        }

        } while(
true        );

    }

    /**
     * Only marks the entry; its image is decoded by the next loadResources call.
     */
    public static final Widget loadResource(int resourceIndex) {
        Widget resource;
        requestLoad(resource = Widget.getResource(resourceIndex));
        return resource;
    }

    /**
     * Turns every loaded pack image back into a proxy. The width and height are kept, so layouts
     * stay the same, and a later loadResources counts the entry again and decodes it anew.
     */
    public static void releaseImages() {
        Enumeration resources = resourceCache.elements();
        for(; resources.hasMoreElements(); ) {
            Object o;
            if(((o = resources.nextElement()) instanceof Widget)) {
                Widget loadedImage = (Widget)o;
                if(loadedImage.kind == K_IMAGE) {
                    loadedImage.image = null;
                    // hack: so the loadImages won't get confused
                    loadedImage.kind = K_RESOURCE_PROXY;
                }
            }
        }
    }

    /**
     * Loads the images of all resources previously passed to requestLoad().
     * With deallocate set, images of resources that were not requested are released first.
     */
    public static void loadResources(boolean deallocate) {

        // Entries not marked for this load are released; marked ones keep their images.
        if(deallocate) {
            Enumeration resources = resourceCache.elements();
            for(; resources.hasMoreElements(); ) {
                Object o;
                if(!((o = resources.nextElement()) instanceof Widget)) continue;
                Widget loadedImage = (Widget)o;
                if(pendingLoaded[loadedImage.resourceIndex] == false) {
                    if(loadedImage.kind == K_IMAGE) {
                        loadedImage.image = null;
                        // hack: so the loadImages won't get confused
                        loadedImage.kind = K_RESOURCE_PROXY;
                    }
                }
            }
        }

        // Only marked entries that are still proxies are counted, so images already loaded are not
        // decoded again. i ends as the highest such index.
        loadedCount = 0;
        resourceCount = 0;

        // highest index still to be loaded, so reading the pack stops there
        int i = 0;
        for( int j = 0; j < pendingResources.length; j++ ) {
            if( pendingLoaded[j] ) {
                Widget w = (Widget)pendingResources[j];
                if( w.kind == K_RESOURCE_PROXY )
                {
                    i = j;
                    resourceCount++;
                }
            }
        }


        loading = true;

        // With nothing to decode, the marks are cleared and the pack is never opened.
        if(resourceCount == 0) {
            pendingResources = new Object[ 231 ];
            pendingLoaded    = new boolean[ 231 ];
            loading = false;
            return;
        }


        try {
            // Entries are read in order, and the walk stops at the highest index that needs
            // decoding.
            ResManParser s = new ResManParser(new SplitResourceStream("pack", ".res", 200000) );

            int index = 0;

            // skipEntries gets the distance from the previously visited mark, so marks at 3 and 7
            // pass 3 and then 4. Marked entries that are already loaded are still visited, but the
            // kind check below skips them.
            for( int k = 0; k <= i; k++) {
                if(pendingLoaded[k] == false) continue;

                Widget w = (Widget)pendingResources[k];
                s.skipEntries(k - index);
                index = k;
                // Type 1 entries decode to an image. The shared widget changes kind in place, so
                // every holder paints it from then on; any other type prints an error.
                switch(s.getType()) {
                case 1:
                    if(w.kind != K_RESOURCE_PROXY) break;
                    Image image = s.decodeImage();
                    w.kind = K_IMAGE;
                    w.image = image;
                    loadedCount++;
                    break;
                default:

                    System.err.println("Za\ufffd\ufffddano wczytania zasobu nieznanego typu.");
                }
            }
            s.input.close();
            System.gc();
        } catch(Throwable e) {
            e.printStackTrace();
            new Exception(e + "\nloadResources");
        }

        for(i = 0; i < pendingResources.length; i++) {
            pendingResources[i] = null;
            pendingLoaded[i] = false;
        }
        loading = false;
    }




    /**
     * Reads the header of every type 1 entry in the pack and copies its size onto the shared
     * widget for that index, creating proxies for all of them. The stream is then moved past the
     * rest of the entry, and the parser's flags are set before next().
     */
    public final void run() {
        loadedCount = 0;
        resourceCount = 231;

        started = true;
        try {
            ResManParser s = new ResManParser(new SplitResourceStream("pack", ".res", 200000) );

            for(int i = 0; i < 231; i++) {
                if( s.getType() == 1 ) {
                    s.readHeader();
                    (Widget.getResource(i)).width = s.width;
                    (Widget.getResource(i)).height = s.height;
                    s.input.skip(s.getEntrySize(i)
                                  - 4 - 2);

                    s.consumed = true;
                    s.decoded = true;
                }
                s.next();
            }
            s.input.close();
        } catch(Exception e) {
            new Exception(e.toString() + "\nloadSizes");
        }
        started = false;



        // These five entries are forced to zero size after the pass, overriding what their headers
        // gave.
        Widget.getResource(215).height = 0;
        Widget.getResource(215).width = 0;

        Widget.getResource(214).height = 0;
        Widget.getResource(214).width = 0;

        Widget.getResource(217).height = 0;
        Widget.getResource(217).width = 0;

        Widget.getResource(216).height = 0;
        Widget.getResource(216).width = 0;

        Widget.getResource(218).height = 0;
        Widget.getResource(218).width = 0;

    }


    /**
     * started becomes true only once the new thread enters run(), so it can still read false right
     * after this returns.
     */
    public static void startLoading() {
        new Thread(new Widget()).start();
    }


    /**
     * Marks this tree for the next loadResources call and returns the widget for chaining.
     */
    public final Widget prepare() {
        requestLoad(this);
        return this;
    }

    /**
     * For animations this sets the counter, and for tiles the cell index, since both live in
     * width.
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    public static Widget createTextBlock(String text, BitmapFont[] fonts,
                                                   String[] texts,
                                                   int w, int lineAlign, boolean inti) {
        Widget w2 = Widget.createContainer();


        // This zero-height placeholder makes the auto-sized container at least w wide. Removing it
        // at the end does not shrink the stored width, so right and centre placement keep working
        // against w.
        w2.addChild(0, 0, Widget.createEmpty(w, 0));
	  // Escapes are resolved before layout. A doubled percent or backslash collapses to one, and
	  // backslash-n becomes a newline, and a percent with a number takes that entry of texts. The
	  // loop stops before the last character, which cannot start a pair.
	  for( int i = 0; i < text.length()-1; i++ ) {
            if( text.charAt(i) == '%' ) {
                if( text.charAt(i+1) == '%' ) {
                    text = text.substring(0,i) + text.substring(i+1,text.length());
                }
                else {
                    int[] psi = parseIndices( text, i+1 );
                    text = text.substring(0,i) + texts[psi[1]] + text.substring(psi[0],text.length());
                    // The inserted text is not scanned again.
                    i += texts[psi[1]].length()-1;
                    continue;
                }
            }
            if( text.charAt(i) == '\\' ) {
                if( text.charAt(i+1) == '\\' ) {
                    text = text.substring(0,i) + text.substring(i+1,text.length());
                }
                else if( text.charAt(i+1) == 'n' ) {
                    text = text.substring(0,i) + '\n' + text.substring(i+2,text.length());
                }
            }
        }


        // xPos is the width used so far on the current line, and lineStart is the text index where
        // that line begins. oldFont is the font at that start; createLine needs it because it
        // replays the '#' markers from lineStart onward. cCount is the length of the word being
        // measured.
        int            xPos        = 0;
        int            lineStart   = 0;
        int            lineHeight  = 0;
        BitmapFont font        = fonts[0];
        BitmapFont oldFont     = fonts[0];

        int            cCount      = 0;
        int            align       = Graphics.VCENTER;


	  for( int i = 0; i < text.length(); i++ ) {
            // A '#' with no digits after it selects fonts[0]. Setting i just before the digits'
            // end makes the loop's i++ continue right after the number, and a font switch does not
            // reset xPos.
            if( text.charAt(i) == '#' && i != text.length()-1 && text.charAt(i+1) != '#' ) {
                cCount = 0;
                int[] psi = parseIndices( text, i+1 );
                font = fonts[psi[1]];
                i = psi[0]-1;
            }
            else if(  text.charAt(i) == '$' && i != text.length()-1 && text.charAt(i+1) != '$' &&
                      i < text.length()-1 && text.charAt(i+1) >= '0' && text.charAt(i+1) <= '9' ) {
                cCount = 0;
                int[] psi  = parseIndices( text, i+1 );
                Widget widget2 = Widget.getResource( psi[1] );

                // When the image does not fit, the line is closed just before its '$' marker. The
                // next line then begins at the marker with the image's width already counted.
                if( xPos + widget2.computeWidth() >= w ) {
                    // lineAlign picks placement: LEFT puts lines at x 0, HCENTER centres them on w/2,
                    // and anything else aligns them right at w. Each line goes below the previous one.
                    if( Graphics.LEFT == lineAlign )
                        w2.addChild(0,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,i,oldFont,fonts,align,false));
                    else if( Graphics.HCENTER == lineAlign )
                        w2.addChildAligned(w>>1,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,i,oldFont,fonts,align,false),Graphics.TOP | Graphics.HCENTER);
                    else
                        w2.addChildAligned(w, w2.computeHeight(), Widget.createLine(lineHeight, text, lineStart, i, oldFont, fonts, align, false), Graphics.TOP | Graphics.RIGHT);
                    xPos        = widget2.computeWidth();                    oldFont     = font;
                    lineStart   = i;                                         lineHeight  = 0;

                } else xPos += widget2.computeWidth();

                // The line's height grows to the tallest image placed on it.
                lineHeight = Math.max( widget2.computeHeight(), lineHeight );
                i = psi[0]-1;
            }
            else if( text.charAt(i) == '@' && i != text.length()-1 && text.charAt(i+1) != '@' ) {
                // The letter after '@' is always consumed, but only B, C and T change align.
                // createLine receives one align value per line, namely the value current when that
                // line is closed.
                switch( text.charAt(++i) ) {
                case 'B': align = Graphics.BOTTOM; break;
                case 'C': align = Graphics.VCENTER; break;
                case 'T': align = Graphics.TOP; break;
                default: break;
                }
            }
            else {
                lineHeight = Math.max(font.lineHeight,lineHeight);
                // For a doubled marker, i moves to the second copy, so one literal character is
                // measured.
                if( ( text.charAt(i) == '$' || text.charAt(i) == '#' || text.charAt(i) == '@' ) && 
                    i < text.length()-1 && text.charAt(i) == text.charAt(i+1) ) i++;
                char ch = text.charAt(i);
                // A character fits only if the line stays strictly narrower than w, and a newline
                // never fits, so it always closes the line.
                if( xPos + font.charWidth(ch) < w && ch != '\n') {
                    if( ! isWhitespace(text.charAt(i)))  cCount++;
                    else                                 cCount = 0;
                    xPos += font.charWidth(text.charAt(i));
                }
                else {
                    // cCount non-whitespace characters precede i since the last whitespace, so
                    // this is the index just before the current word. For width-6 characters and w
                    // 30 in "abc defg", 'd' at 4 does not fit with cCount 0, giving 3. i then
                    // drops to 3, where the space stops the scan, and the line spans 0 to 3.
                    int lastWordLength  = Math.max(0, i - cCount - 1 );
                    // A newline keeps i on itself, so the line ends before it and the next line
                    // starts after it.
                    if( ch != '\n' ) i--;
                    boolean dash        = false;

                    // break the line at the last whitespace, or hyphenate a word longer than the line
                    if( lastWordLength != lineStart )
                        for(  ;   i >= lastWordLength &&    (! isWhitespace( text.charAt(i) ))   ;  i--   ) ;
                    else {
                        // The word began at the line start, so there is no whitespace to break at.
                        // Characters are dropped from the end until a '-' would fit within w.
                        dash = true;
                        while(i >= lastWordLength && xPos + font.charWidth('-') > w) {
                            xPos -= font.charWidth(text.charAt(i));
                            i--;
                        }
                    }

                    if( Graphics.LEFT == lineAlign )
                        w2.addChild(0,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,i,oldFont,fonts,align,dash));
                    else if( Graphics.HCENTER == lineAlign )
                        w2.addChildAligned(w>>1,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,i,oldFont,fonts,align,dash),Graphics.TOP | Graphics.HCENTER);
                    else
                        w2.addChildAligned(w,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,i,oldFont,fonts,align,dash),Graphics.TOP | Graphics.RIGHT);

                    // The new line starts with the font that is current now, which may differ from
                    // oldFont after '#' markers on the closed line.
                    xPos        = 0;                 oldFont     = font;
                    lineStart   = ch == '\n' ? i + 1 : i;
                    lineHeight  = 0;                 cCount      = 0;
                }
            }

        }

        // The last line runs from lineStart to the end of the text.
        if( Graphics.LEFT == lineAlign )
            w2.addChild(0,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,text.length(),oldFont,fonts,align,false));
        else if( Graphics.HCENTER == lineAlign )
            w2.addChildAligned(w>>1,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,text.length(),oldFont,fonts,align,false),Graphics.TOP | Graphics.HCENTER);
        else
            w2.addChildAligned(w,w2.computeHeight(),Widget.createLine(lineHeight,text,lineStart,text.length(),oldFont,fonts,align,false),Graphics.TOP | Graphics.RIGHT);

        // drop the width placeholder added at the start
        w2.children.removeElementAt(0);
        // The container keeps the width set by the placeholder, because removing children never
        // changes the stored size.
        w2.offsets .removeElementAt(0);

        return w2;
    }

	/**
	 * Reads decimal digits starting at index and returns the position after them together with
	 * their value. For "$12x" from index 1 it returns {3, 12}; with no digit it returns {index,
	 * 0}.
	 */
	private static int[] parseIndices(String text, int index)
	{
		int ind = 0;
		while( index < text.length() && text.charAt(index) >= '0' ) { //ZA DOLNY
			char c = text.charAt(index);
			if(!( c <= '9' ))  break; //ZA GORNY

			ind = ind*10 + c-'0';
			index++;
		}
		return new int[] { index, ind };
	}
	private static final boolean isWhitespace( char c )
	{
		return c == ' ' || c == '\n' || c == '\r' || c == '\t';
	}



	/**
	 * The leading empty child gives the line the height yOff, so VCENTER items are anchored at
	 * half that height and BOTTOM items at its full height. Each item is placed at the line's
	 * current right edge, and font starts as the font in effect at iBeg.
	 */
	private static Widget createLine(int yOff, String text, int iBeg, int iEnd, BitmapFont font,
                                           BitmapFont[] fonts, int align, boolean dash) {
        Widget w = Widget.createContainer();
        w.addChild(0, 0, Widget.createEmpty(0, yOff));

        // With dash set, the end moves one position further, so the character at iEnd is included
        // as well.
        if( dash ) {
            if(iEnd == text.length()) iEnd += 45;
            iEnd++;
        }
        for( int i = iBeg; i < iEnd; i++ ) {

            // Replays the font switches of the text, so later segments on the line use the new
            // font.
            if(text.charAt(i) == '#' && i < text.length() - 1 && text.charAt(i+1) != '#') {

                int[] psi = parseIndices( text, i+1 );
                font = fonts[psi[1]];
                i = psi[0]-1;
            }
            else if( text.charAt(i) == '@' && i < text.length()-1 && text.charAt(i+1) != '@' ) i++;
            else if( text.charAt(i) == '$' && i < text.length()-1 && text.charAt(i+1) != '$' ) {
                // Requesting the load here means the image is decoded on the next loadResources
                // call, while its size is already known from the pack pass.
                int[] psi = parseIndices( text, i+1 );
                Widget image   = Widget.getResource( psi[1] );
                Widget.requestLoad(image);

                switch(align) {
                case Graphics.VCENTER:
                    w.addChildAligned( w.computeWidth(), w.computeHeight()/2, image, Graphics.VCENTER | Graphics.LEFT );
                    break;
                case Graphics.TOP:
                    w.addChildAligned(w.computeWidth(),0,image,Graphics.TOP | Graphics.LEFT);
                    break;
                case Graphics.BOTTOM:
                    w.addChildAligned(w.computeWidth(),w.computeHeight(),image,Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
                // As in createTextBlock, the loop goes on with the character right after the number.
                i = psi[0]-1;
            }
            else {
                // Text runs become single-line text widgets, so each one is as wide as its string
                // in the current font.
                String print = "";
                // Collects plain text up to the next single '$', '#' or '@'; doubled markers add one
                // literal character, and so does a marker that ends the text.
                for(   ;   i < iEnd &&   !( ( text.charAt(i) == '$' || text.charAt(i) == '#' || text.charAt(i) == '@' ) && i < text.length()-1 && text.charAt(i+1) != text.charAt(i) )   ; i++  ) {
                    if( ( text.charAt(i) == '$' || text.charAt(i) == '#' || text.charAt(i) == '@' ) && i < text.length()-1 && text.charAt(i) == text.charAt(i+1) ) i++;
                    print += text.charAt(i);
                }
                // Stepping back makes the outer loop's i++ land on the marker that ended the run,
                // so that marker is handled next.
                if( i+1 < iEnd && ( text.charAt(i) == '$' || text.charAt(i) == '#' || text.charAt(i) == '@' ) && text.charAt(i+1) != text.charAt(i) ) i--;

                switch(align) {
                case Graphics.VCENTER:
                    w.addChildAligned( w.computeWidth(), w.computeHeight()/2, new Widget(print,font), Graphics.VCENTER | Graphics.LEFT );
                    break;
                case Graphics.TOP:
                    w.addChildAligned(w.computeWidth(),0,new Widget(print,font),Graphics.TOP | Graphics.LEFT);
                    break;
                case Graphics.BOTTOM:
                    w.addChildAligned(w.computeWidth(),w.computeHeight(),new Widget(print,font),Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }
            }
        }
        return w;
    }

}
