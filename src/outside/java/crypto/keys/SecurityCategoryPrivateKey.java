/*
 * Holds a private key's bytes together with its security category, accepting only arrays sized for
 * that category.
 */
package crypto.keys;

public final class SecurityCategoryPrivateKey extends params.KeyParameters {
   private int securityCategory;
   private byte[] keyBytes;
	
   public byte[] getKeyBytes() {
      return io.ByteArrays.copy(this.keyBytes);
   }
   
   public int getSecurityCategory() {
      return this.securityCategory;
   }

   public SecurityCategoryPrivateKey(int securityCategory, byte[] keyBytes) {
      super(true);
      // The length must equal KeySizes.privateKeySize for the category; a null array fails with
      // NullPointerException before that check.
      if(keyBytes.length != KeySizes.privateKeySize(securityCategory)) {
         throw new IllegalArgumentException("invalid key size for security category");
      } else {
         this.securityCategory = securityCategory;
         this.keyBytes = io.ByteArrays.copy(keyBytes);
      }
   }

}
