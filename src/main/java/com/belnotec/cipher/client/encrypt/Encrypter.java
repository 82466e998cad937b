/*
 * Common contract for encrypting raw bytes, or a string into Base64 text.
 */
package com.belnotec.cipher.client.encrypt;

public interface Encrypter
{
  public abstract String encryptStr(String info, String charset)
    throws Exception;

  public abstract byte[] encrypt(byte[] data)
    throws Exception;
}
