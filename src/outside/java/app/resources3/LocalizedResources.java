/*
 * Shared holder of two Properties tables, one for the primary and one for the secondary configured
 * language, filled when the instance is constructed. getInstance creates the instance lazily under
 * the class lock. The protected constructor loads both tables from names built as base path plus
 * lowercase language code plus .properties. Missing or unreadable files are logged rather than
 * thrown, so either table can end up empty.
 */
package app.resources3;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LocalizedResources implements Serializable {
   private static final Logger LOG = Logger.getLogger(LocalizedResources.class);
   /**
    * Set on the first getInstance call and returned unchanged afterwards.
    */
   protected static LocalizedResources instance = null;
   private static String[] localeNames = null;
   /**
    * Empty, or only partly filled, when its file is missing or fails to load.
    */
   protected Properties primaryProperties = new Properties();
   protected Properties secondaryProperties = new Properties();

   public static synchronized LocalizedResources getInstance() {
      if (instance == null) {
         instance = new LocalizedResources();
      }
      return instance;
   }

   protected LocalizedResources() {
      // With primary language EN this resolves to /intresources/intresources.en.properties.
      loadResources("/intresources/intresources.");
   }

   // Loads the primary and secondary language files, first from the classpath, then from the file system.
   private void loadResources(String basePath) {
      InputStream primaryStream = null;
      InputStream secondaryStream = null;

      try {
         String primaryLanguage = settings.LanguageSettings.getPrimaryLanguage().toLowerCase(Locale.ENGLISH);
         String secondaryLanguage = settings.LanguageSettings.getSecondaryLanguage().toLowerCase(Locale.ENGLISH);
         primaryStream = LocalizedResources.class.getResourceAsStream(basePath + primaryLanguage + ".properties");
         // getResourceAsStream returns null when no such resource exists; the same name is then
         // opened as a file path.
         if (primaryStream == null) {
            try {
            	primaryStream = new FileInputStream(basePath + primaryLanguage + ".properties");
            } catch (FileNotFoundException e) {
               LOG.error("Localization files not found: " + e.getMessage());
            }
         }
         secondaryStream = LocalizedResources.class.getResourceAsStream(basePath + secondaryLanguage + ".properties");
         if (secondaryStream == null) {
            try {
               secondaryStream = new FileInputStream(basePath + secondaryLanguage + ".properties");
            } catch (FileNotFoundException e) {
               LOG.error("Localization files not found: " + e.getMessage());
            }
         }
         // A single IOException skips the rest of this block, so a failed primary load also leaves
         // secondaryProperties unloaded.
         try {
            if (primaryStream != null) {
               this.primaryProperties.load(primaryStream);
            } else {
               LOG.warn("primaryResourse == null");
            }
            if (secondaryStream != null) {
               this.secondaryProperties.load(secondaryStream);
            } else {
               LOG.warn("secondaryResource == null");
            }
         } catch (IOException e) {
            LOG.error("Error reading internal resourcefile", e);
         }
      } finally {
         // Runs whether loading succeeded or threw, closing whichever streams were opened.
         try {
            if (primaryStream != null) {
               primaryStream.close();
            }
            if (secondaryStream != null) {
               secondaryStream.close();
            }
         } catch (IOException e) {
            LOG.error("Error closing internal resources language streams: ", e);
         }
      }
   }
}
