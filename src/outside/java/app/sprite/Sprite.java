/*
 * Sprite is an Entity that holds a position vector, a z-index, a state machine and a renderer. The
 * create method builds a sprite through the world-taking constructor, sets its coordinates and
 * then registers it with the world. The protected no-argument constructor leaves the world unset
 * and is used only by copy, which fills in the fields afterwards. Bounds are read from the state
 * machine, and getRenderer creates a renderer from the world when none is held.
 */
package app.sprite;

import java.io.IOException;
import app.math.Vector2;

public class Sprite extends Entity {
    protected Vector2 position;
    protected int zIndex;
    protected StateMachine stateMachine;
    protected Renderer renderer;
    /**
     * Leaves the state machine and renderer null; copy assigns them from the source sprite.
     */
    protected Sprite() {
        super(null);
        this.position = new Vector2(0f, 0f);
        this.zIndex = 1;
    }
    public static Sprite create(World world, float x, float y) {
        // Passes a null listener when adding the sprite to the world.
        return Sprite.createInternal(world, x,  y, null);
    }

    static Sprite createInternal(World world, float x, float y, Listener listener) {
        // The world must be non-null, since the constructor reads its state config and creates a
        // renderer from it.
        Sprite sprite = new Sprite(world);
        sprite.setX(x);
        sprite.setY(y);
        world.addEntity(sprite, listener);
        return sprite;
    }

    // The material is not carried over to the copy; the state machine and renderer are shared.
    @Override
    public Entity copy() {
        Sprite sprite = new Sprite();
        sprite.world = this.world;
        sprite.owner = this.owner;
        sprite.renderer = this.renderer;
        sprite.stateMachine = this.stateMachine;
        // The position gets its own vector, so moving the copy leaves the original in place, while
        // animation and tag stay shared references.
        sprite.position = new Vector2(this.position);
        sprite.animation = this.animation;
        if (this.transform != null) {
            sprite.transform = new Transform(this.transform);
        }
        sprite.tag = this.tag;
        return sprite;
    }

    @Override
    StateMachine getStateMachine() {
        return this.stateMachine;
    }

    public Vector2 getPosition() {
        return this.position;
    }

    Frame newFrame(int index) throws IOException {
        SpriteFrame spriteFrame = new SpriteFrame(this, index);
        return spriteFrame;
    }

    public Material getMaterial() {
        return this.material;
    }

    public float getX() {
        return this.position.getX();
    }

    public Renderer getRenderer() {
        // Creates a renderer from the world only when none is held.
        if (this.renderer == null) {
            this.renderer = this.world.createRenderer();
        }
        return this.renderer;
    }

    public Animation2 getAnimation() {
        return this.animation;
    }

    Transform getTransform() {
        return this.transform;
    }

    Bounds getBounds() {
        return this.getStateMachine().getBounds();
    }

    public int getZIndex() {
        return this.zIndex;
    }

    public float getY() {
        return this.position.getY();
    }

    public void setPosition(Vector2 position) {
        // Keeps the caller's vector by reference, so later setX and setY calls change that same
        // object.
        this.position = position;
    }

    public void setY(float y) {
        // The offset is cleared first, so an earlier Y offset does not carry over after setY.
        this.position.setOffsetY(0.0f);
        this.position.setY(y);
    }

    public void setX(float x) {
        this.position.setOffsetX(0.0f);
        this.position.setX(x);
    }

    Sprite(World world) {
        super(world);
        this.position = new Vector2(0f, 0f);
        this.zIndex = 1;
        this.stateMachine = new StateMachine();
        this.stateMachine.configure(world.getStateConfig());
        this.renderer = this.world.createRenderer();
    }
	
	protected Animation2 animation;
    protected Material material;
	protected Transform transform;
}
