/*
 * Fans one SpriteListener dispatch out to every registered listener. Iteration uses the list's
 * iterator, so calling addListener during a dispatch throws ConcurrentModificationException. A
 * listener that throws stops delivery to all listeners after it in the list.
 */
package event.chain;

import java.util.ArrayList;
import java.util.Iterator;

import app.math.Vector2;

import app.sprite.Entity;
import app.sprite.Scene;
import app.sprite.SpriteListener;

/**
 * Forwards every dispatch to all registered listeners, in the order they were added.
 */
public class CompositeListener
implements SpriteListener {

protected ArrayList listeners;

public CompositeListener() {
	listeners = new ArrayList();
}


@Override
public void dispatch(Scene scene, Vector2 contactPt, Entity[] ents)
{
  Iterator i = listeners.iterator();
  while( i.hasNext() ) {
	  SpriteListener listener = (SpriteListener)i.next();
	  listener.dispatch(scene, contactPt, ents);
  }
	
}

/**
 * Nothing is deduplicated; a listener registered twice receives each dispatch twice.
 */
public void addListener(SpriteListener listener)
{ listeners.add(listener); }

}
