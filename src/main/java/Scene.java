/*
 * Base for screens: it keeps elapsed milliseconds, the canvas size read once at construction, and
 * one actor ring per layer, each headed by a sentinel Actor. Subclasses override the enter, exit
 * and input hooks, which do nothing here. paint draws the layers from index 0 up, so higher layers
 * land on top; tick updates every actor of a layer before unlinking the removed ones, then adds
 * the delta to elapsed.
 */
import javax.microedition.lcdui.Graphics;

public class Scene {
    protected int elapsed;
    public final int getWidth() { return width; }
    public int getHeight() { return height; }
    protected int width, height;
    
    Actor actors[];

    public Scene(int layers) {
        actors = new Actor[layers];

        for (int i = 0; i < layers; ++i) {
            actors[i] = new Actor();
        }

        width = GameCanvas.getInstance().getWidth();
        height = GameCanvas.getInstance().getHeight();
    }

    /**
     * Inserts just after the head, so the newest actor comes first within its layer. The actor
     * must not already be in a ring, whose neighbours would keep pointing at it.
     */
    public final void addActor(int layer, Actor a) {
        a.scene = this;
        
        
        Actor currNode = actors[layer];
        Actor newNode = a;
        newNode.next = currNode.next;
        newNode.prev = currNode;
        newNode.prev.next = newNode;
        newNode.next.prev = newNode;
        
        newNode.onAdded();
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void paint(Graphics g) {
        int xOffset = -g.getTranslateX();
        int yOffset = -g.getTranslateY();
        for (int i = 0; i < actors.length; ++i) {
            for( Actor currNode = actors[i].next; currNode != actors[i] ; currNode = currNode.next)
            {
                // Actors anchor bottom-left, so the box x..x+width by y-height..y, in pixels, is
                // tested against the visible area found from the negated translation; actors
                // wholly outside it are skipped.
                if (((currNode.x + currNode.fixedWidth())*25>>10 >= xOffset)
                    && (currNode.x*25>>10 < (xOffset + width))
                    && (currNode.y*25>>10 >= yOffset)
                    && ((currNode.y - currNode.fixedHeight())*25>>10 < (yOffset + height))) {
                    currNode.draw(g);
                } 
            }
        }
    }

    public void tick(int deltaTime) {
        // loop over each layer
        for (int i = 0; i < actors.length; ++i) {
            
            for( Actor currNode = actors[i].next; currNode != actors[i]; )
            {
                Actor nextNode = currNode.next;
                currNode.update(deltaTime);
                currNode = nextNode;
            }


            // A second pass, so an actor flagged during any update in this layer is unlinked in
            // the same tick; the unlinked node keeps its own links, and onRemoved runs after it is
            // out.
            for( Actor currNode = actors[i].next; currNode != actors[i]; )
            {
                Actor nextNode = currNode.next;
                if(currNode.removed)
                {
                    currNode.prev.next = currNode.next;
                    currNode.next.prev = currNode.prev;
                    
                    currNode.onRemoved();
                }
                currNode = nextNode;
            }

        }
        // elapsed advances only after all updates, so every update in a tick reads the same time.
        elapsed += deltaTime;
    }

    public void onKey(int key) {
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onKeyReleased() {
    }

    public void onPointerMoved(int x, int y) {
    }
}
