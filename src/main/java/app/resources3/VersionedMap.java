/*
 * Serializable base holding insertion-ordered entries, first seeded with a version supplied by the
 * subclass.
 */
package app.resources3;

import java.io.Serializable;
import java.util.LinkedHashMap;

public abstract class VersionedMap implements Serializable {
   private boolean initialized = false;
   protected LinkedHashMap<Object, Object> entries;

   public VersionedMap() {
      this.entries = new LinkedHashMap<>();
      // Runs the subclass getVersion before the subclass's own field initializers.
      this.entries.put("version", new Float(this.getVersion()));
   }

   public abstract float getVersion();
}
