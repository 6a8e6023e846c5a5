/*
 * Certificate-path build exception that keeps its cause in its own field and returns it from
 * getCause.
 */
package cert.exceptions;

import java.security.cert.CertPathBuilderException;

public class CertPathBuildCause extends CertPathBuilderException {
   private Throwable throwable;

   @Override
   public Throwable getCause() {
      return this.throwable;
   }

   public CertPathBuildCause(String message, Throwable cause) {
      super(message);
      this.throwable = cause;
   }
}
