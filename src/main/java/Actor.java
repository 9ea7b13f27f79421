/*
 * Holds position, sprite and timing for one drawable object kept in a Scene's per-layer ring.
 * Positions are fixed point, 1024 units to 25 pixels, so x 2048 draws at 2048*25>>10 = 50.
 * Scene.addActor sets scene, and Scene.tick calls update, which advances the sprite, steps any
 * move and raises removed so the Scene unlinks it. moveTo and setExpiry read scene.elapsed, so
 * they need the actor added first.
 */
import javax.microedition.lcdui.Graphics;

public class Actor {
    Actor next, prev;
    
    
    
    Scene scene;
    int x, y, layer;
    Widget sprite;
    boolean removed;

    private boolean autoRemove;
    int moveDuration;
    private int startTime, startX, startY, targetX, targetY;
    private int expireTime;

    public Actor(int x, int y, int layer, Widget sprite) {
        this.x     = x;
        this.y     = y;
        this.layer = layer;
        this.sprite = sprite;
        
        
        this.next = this;
        this.prev = this;

    }

    public Actor(int x, int y, int layer, Widget sprite, boolean bAutoRemove) {
        this.x     = x;
        this.y     = y;
        this.layer = layer;
        this.sprite = sprite;
        this.autoRemove = bAutoRemove;

        this.next = this;
        this.prev = this;
    }

    public Actor() {
        // Scene uses this as each layer's sentinel head: its loops start at head.next and stop on
        // reaching the head, so the self links mean an empty layer and the head is never drawn or
        // updated.
        this.layer = Integer.MIN_VALUE;
        this.next = this;
        this.prev = this;
    }
    
    public void setSprite( Widget sprite)
    {
        this.sprite = sprite;
    }
    
    public void moveTo(int x, int y, int duration) {
        moveDuration = duration;

        startX = this.x;
        startY = this.y;

        targetX = x;
        targetY = y;

        startTime = scene.elapsed;
    }

	public final int fixedWidth() { return (sprite.computeWidth() << 10) / 25; }
	public final int fixedHeight() { return (sprite.computeHeight() << 10) / 25; }

    public void draw(Graphics g) { sprite.paint(g, (x*25)>>10, (y*25)>>10, Graphics.BOTTOM | Graphics.LEFT); }

    public void update(int deltaTime) {
        sprite.translate(deltaTime);

        if (moveDuration != 0) {
            int currTime;
            if ((currTime = (scene.elapsed - startTime)) >= moveDuration) {
                moveDuration = 0;
                x = targetX;
                y = targetY;
            } else {
                // Linear step: moving x from 0 to 1024 over 200 ms gives 0 + 1024*100/200 = 512 at
                // 100 ms, and on reaching the duration it snaps to the target and stops.
                x = startX + ((targetX - startX) * (currTime)) / moveDuration;
                y = startY + ((targetY - startY) * (currTime)) / moveDuration;
            }
        }

        // An expireTime of 0 means no expiry; setting removed only flags the actor, and Scene.tick
        // does the unlinking.
        if ((expireTime < scene.elapsed && expireTime != 0)
            || (autoRemove && sprite.getFrameCount() > 0)) {
            removed = true;
        }
    }

    public final void setExpiry(int millis) { expireTime = millis + scene.elapsed; }

    public void onAdded() { }
    public void onRemoved() { }
}
