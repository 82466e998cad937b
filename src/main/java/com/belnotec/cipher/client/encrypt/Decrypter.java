/*
 * Common contract for decrypting raw bytes, or Base64 text into a string.
 */
package com.belnotec.cipher.client.encrypt;

public interface Decrypter
{
  public abstract String decryptStr(String info64, String charset)
    throws Exception;

  public abstract byte[] decrypt(byte[] encrypted)
    throws Exception;
}
