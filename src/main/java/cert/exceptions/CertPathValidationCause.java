/*
 * Certificate-path validation exception whose getCause returns a locally stored cause, set only by
 * the two constructors that take one.
 */
package cert.exceptions;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidatorException;

public class CertPathValidationCause extends CertPathValidatorException {
   
   private Throwable cause;

   @Override
   public Throwable getCause() {
      return this.cause;
   }

   /**
    * Leaves the stored cause null, so getCause returns null.
    */
   public CertPathValidationCause(String message) {
      super(message);
   }

   public CertPathValidationCause(String message, 
		   Throwable cause) {
	      super(message);
	      this.cause = cause;
   }

   public CertPathValidationCause(String message, 
		   Throwable cause, 
		   CertPath certPath, 
		   int index) {
	   // The superclass also records the path and the index of the failing certificate, rejecting
	   // an index outside the path.
	   super(message, cause, certPath, index);
	   this.cause = cause;
   }
}
