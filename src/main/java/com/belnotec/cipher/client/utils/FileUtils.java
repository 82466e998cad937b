/*
 * Reads a whole byte stream or character reader into memory and always closes the source, even
 * when a read throws, so the caller hands over ownership of the stream.
 */
package com.belnotec.cipher.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public class FileUtils {
  public static byte[] readBytes(InputStream in) throws IOException{
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try{
      byte[] buf = new byte[512];
      int len = in.read(buf);
      // The loop stops at the first count that is not positive, which is -1 at end of stream, and
      // it copies only len bytes from the reused buffer.
      while(len > 0) {
        out.write(buf, 0, len);
        len = in.read(buf);
      }
    }finally{
      in.close();
      out.close();
    }
    return out.toByteArray();
  }
  
  public static String readString(Reader in) throws IOException{
    StringBuilder sb = new StringBuilder();
    try{
      char[] buf = new char[512];
      int len = in.read(buf);
      while(len > 0) {
        // Only the len characters filled by this read are appended, because later parts of the
        // buffer may hold stale data.
        sb.append(buf, 0, len);
        len = in.read(buf);
      }
    }finally{
      in.close();
    }
    return sb.toString();
  }
}
