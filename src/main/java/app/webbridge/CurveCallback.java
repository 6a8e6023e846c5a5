/*
 * Receives the exchanged public and private key bytes, or an error.
 */
package app.webbridge;

public interface CurveCallback {

  public void onKeysReady(byte[] publicCurve, byte[] privateCurve);

  public void onError();

  }
