/**
 * An object on the game grid that blasts outward after a fuse or when set off. onAdded starts the
 * fuse as an expiry; when Actor.update flags it removed, Scene calls onRemoved, which calls
 * explode. explode notifies the owner and spreads through its own cell and up to spreadRange cells
 * in each of four directions, each arm stopping where spreadTo returns false. While countdown is
 * positive, chooseDirection keeps it sliding toward kickDirection, and update and moveTo keep its
 * board cell registration in step with movement.
 */
public final class SpreadingCell extends TrackMover {
    private TrackMover owner;
    int spreadRange;
    boolean exploded = false;
    byte overlay;
    int countdown, kickDirection = -1;
    private int fuse, damage;

    public SpreadingCell(Game board, int x, int y, int damage, int fuse,
        int spreadRange, TrackMover owner) {
        super(board, Game.speeds[Game.bombSpeedLevel], -1, x, y, -1, Game.bombSprites[0].copy(), true);
        // Damage is scaled by 1000 before takeDamage: 2 becomes 2000.
        this.damage = damage * 1000;
        this.fuse = fuse;
        this.spreadRange = spreadRange;
        this.owner = owner;
    }

    public SpreadingCell(Game board, int x, int y, int damage, int fuse,
        int spreadRange, TrackMover owner, int dummy) {
        super(board, Game.speeds[Game.bombSpeedLevel], -1, x, y, -1, Game.bombSprites[4].copy(), true);
        this.damage = damage * 1000;
        // dummy only picks this constructor; the fuse argument is replaced by a fixed large value.
        this.fuse = 1073741823;
        this.spreadRange = spreadRange;
        this.owner = owner;
    }

    public SpreadingCell(Game board, int x, int y, byte fpControl,
        int fuse, TrackMover owner) {
        // Damage stays 0 and overlay 2, so its spread paints overlay 2 onto empty tiles instead of
        // breaking tiles; fpControl is not read.
        super(board, 10000, -1, x, y, -1, Game.bombSprites[2].copy(), true);
        this.overlay = 2;
        this.fuse = fuse;
        this.spreadRange = 2;
        this.owner = owner;
    }

    public final int chooseDirection() {

        if (countdown > 0) {
            --countdown;
            // While countdown lasts, it keeps moving toward kickDirection. A blocked step, or an
            // overlapping layer-2 object, sets it off instead.
            if (canEnter(stepX(gridX, kickDirection), stepY(gridY, kickDirection))) {

                for (int i = 0; i < board.cellActors[gridX][gridY].length; ++i) {

                    if (board.cellActors[gridX][gridY][i] != null
                        && board.cellActors[gridX][gridY][i].layer == 2) {

                        if (overlaps(board.cellActors[gridX][gridY][i])) {
                            explode();
                        }

                    }

                }

                return kickDirection;
            }

            // A blocked step sets it off, and it then reports no direction.
            explode();
        }
        return -1;
    }

    public final void onAdded() {
        // The expiry counts from scene.elapsed, so the fuse counts milliseconds from being added.
        this.setExpiry(fuse);
    }

    /**
     * explode sets removed itself, so one set off elsewhere is unlinked on a later tick, and this
     * call then returns at the exploded check.
     */
    public final void onRemoved() {
        super.onRemoved();
        explode();
    }

    public final void explode() {
        if (exploded)return;

        // Vibration happens only when the cell lies inside the visible window of the board.
        if (gridX >= board.viewLeft
            && gridX < (board.viewLeft + board.viewWidth)
            && gridY >= board.viewTop
            && gridY < (board.viewTop + board.viewHeight)) {
                GameCanvas.vibrate();
        }

        if (owner != null) {
            owner.onBombExploded();
        }
        // exploded is set before any spreading, so a neighbour that this blast sets off cannot
        // explode this one again.
        this.removed = true;
        this.exploded = true;
        spreadTo(gridX, gridY);

        // The right arm covers gridX+1 up to gridX+spreadRange within the board: gridX 3 with
        // range 2 tries cells 4 and 5.
        for (int x = gridX + 1; x < board.getColumns()
            && x <= gridX + spreadRange; ++x) {
            if (spreadTo(x, gridY) == false)
                break;
        }

        for (int x = gridX - 1; x >= 0 && x >= gridX - spreadRange; --x) {
            if (spreadTo(x, gridY) == false)
                break;
        }

        for (int y = gridY + 1; y < board.getRows()
            && y <= gridY + spreadRange; ++y) {
            if (spreadTo(gridX, y) == false)
                break;
        }

        for (int y = gridY - 1; y >= 0 && y >= gridY - spreadRange; --y) {
            if (spreadTo(gridX, y) == false)
                break;
        }

        return;
    }

    private boolean spreadTo(int x, int y) {

        // Overlays 3 and 6 leave the cell item as it is; every other kind clears it on an empty
        // tile.
        if (overlay != 3 && overlay != 6) {
            if (board.getTile(x, y) == 0) {

                board.setCellItem(x, y, (short) -1);
            }
        }

        if (board.getOverlay(x, y) == 5) {
            board.setOverlay(x, y, (byte) 0);
        }

        // A bomb with an overlay paints it on empty tiles and stops at the first non-empty
        // one.
        if (overlay != 0) {
            if (board.getTile(x, y) == 0) {
                board.setOverlay(x, y, overlay);
            } else {
                return false;
            }
        } else {
            boolean broke = false;
            if (Game.isBreakable(board.getTile(
                x, y))) {
                // A breakable tile becomes empty, so the damage and blast below still reach this
                // cell, but the arm then stops here.
                board.replaceTile(x, y, 0);

                broke = true;
            }

            if (board.getTile(x, y) == 0) {
                for (int i = 0; i < board.cellActors[x][y].length; ++i) {

                    if (board.cellActors[x][y][i] != null
                        && board.cellActors[x][y][i].hasHealth) {
                        // Actors with health in the reached cell take this bomb's damage.
                        board.cellActors[x][y][i].takeDamage(this.damage);
                    }
                    if (board.cellActors[x][y][i] != null
                        && board.cellActors[x][y][i] instanceof SpreadingCell) {

                        if (board.cellActors[x][y][i] != this) {
                            ((SpreadingCell) board.cellActors[x][y][i]).explode();
                        }
                    }

                }
                // The blast is placed at row y+1 in fixed point because Actor draws
                // bottom-anchored, and it removes itself by autoRemove.
                Actor expl = new Actor(x << 10, y + 1 << 10, -2, Game.blastSprite.copy(), true);
                board.addActor(1, expl);

                if (broke) {
                    return false;
                }
            } else {
                // A tile that is neither empty nor breakable stops the arm with no blast.
                return false;
            }
        }

        return true;
    }

    public final void update(int deltaTime) {
        // moved is read before super.update clears moveDuration on arrival, so only the frame
        // where a move ends registers the cell with the board.
        boolean moved = (moveDuration != 0);
        super.update(deltaTime);
        if (moved && moveDuration == 0 && onBoard) {
            board.addChild(gridX, gridY, this);
        }
    }

    public final void moveTo(int x, int y, int moveTime) {
        // Leaves the board cell when a move starts; update registers it again once the move is
        // done.
        if (onBoard) {
            board.removeChild(this);
        }
        super.moveTo(x, y, moveTime);
    }
}
