/*
 * Lets several SpriteCallback implementations share one registration point. Each dispatch walks
 * the list with its iterator, so adding a listener from inside a dispatch throws
 * ConcurrentModificationException. An exception thrown by one listener stops delivery to the
 * listeners after it.
 */
package event.chain;

import java.util.ArrayList;
import java.util.Iterator;

import app.sprite.Entity;
import app.sprite.Frame;
import app.sprite.SpriteCallback;

/**
 * Forwards every dispatch to all registered callbacks, in the order they were added.
 */
public class CompositeCallback
implements SpriteCallback {

protected ArrayList listeners;

public CompositeCallback() {
	listeners = new ArrayList();
}

@Override
public void dispatch(Frame frame, float[][] rootI, float[] pos, int x, int y,
		Entity[] ents) {
	Iterator i = listeners.iterator();
	while( i.hasNext() ) {
		SpriteCallback listener = (SpriteCallback)i.next();
		listener.dispatch(frame, rootI, pos, x, y, ents);
	}

}

/**
 * Duplicates are kept, so a listener added twice is called twice per dispatch.
 */
public void addListener(SpriteCallback listener)
{ listeners.add(listener); }

}
