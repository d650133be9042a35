/*
 * Static helpers for the app's data: hex and Base64 text, zlib compression, byte sums, hashes, and
 * DES, triple-DES, AES and RSA ciphers over byte arrays. The RSA methods use no padding. On the
 * encrypt side, rsaMarkRandom first widens a short message to a 127-byte block whose first byte
 * records its length. On the decrypt side, rsaTrimRandom cuts the message back out. RSA keys
 * arrive as hex strings of encoded key bytes and are parsed with hex2bin. Many methods catch their
 * own exceptions, print the stack trace and return null or an empty array, so callers must check
 * results.
 */
package com.fenneto.instantx.common;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	/**
	 * convert bytes to hex
	 * 
	 * @param bin
	 * @return
	 */
	public static String bin2hex(byte[] bin) {
		StringBuilder sb = new StringBuilder();
		String result = null;

		try {
			// OR-ing with 0x100 forces a three-digit hex string, so substring(1) keeps exactly two
			// lowercase digits with any leading zero; e.g. byte 0x0A gives "10a", then "0a". A
			// null array throws inside the try, and the method returns null.
			for (int i = 0; i < bin.length; ++i) {
				sb.append(Integer.toHexString((bin[i] & 0xff) | 0x100)
						.substring(1));
			}
			result = sb.toString();
		} catch (Exception err) {
			err.printStackTrace();
		}

		return result;
	}

	/**
	 * convert hex to bytes
	 * 
	 * @param hex
	 * @return
	 */
	public static byte[] hex2bin(String hex) {
		// Each pair of characters becomes one byte, and the length is halved with integer
		// division, so an odd trailing character is dropped; e.g. "abc" gives the single byte
		// 0xab. A non-hex pair throws NumberFormatException.
		int l = hex.length() / 2;
		int i = 0, m, n;
		byte[] ret = new byte[l];

		for (i = 0; i < l; i++) {
			m = i * 2 + 1;
			n = m + 1;
			// The two substrings join to characters 2i and 2i+1; e.g. "ff" parses to 255, which
			// the cast turns into byte -1.
			ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, m)
					+ hex.substring(m, n), 16);
		}
		return ret;
	}

	/**
	 * 得到压缩后的数据
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] deflater(byte[] input) {
		Deflater compresser = new Deflater();
		compresser.setInput(input);
		compresser.finish();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int written;
		byte[] buffer = new byte[1024];
		// After finish(), deflate is called until it returns zero, collecting the compressed
		// stream in 1 KB chunks; end() then frees the native zlib state.
		written = compresser.deflate(buffer);
		while (written > 0) {
			baos.write(buffer, 0, written);
			written = compresser.deflate(buffer);
		}
		compresser.end();
		return baos.toByteArray();
	}

	/**
	 * 得到解压后的数据
	 * 
	 * @param input
	 * @return
	 */
	public static byte[] infater(byte[] input) {
		Inflater decompresser = new Inflater();
		decompresser.setInput(input);
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int written;
			byte[] buffer = new byte[1024];
			// Loops until the stream's end marker. An inflate that yields nothing while needing
			// input or a dictionary means the data is cut short or needs a preset dictionary; it
			// is raised as DataFormatException so the loop cannot spin without progress.
			while (!decompresser.finished()) {
				written = decompresser.inflate(buffer);
				if (written > 0) {
					baos.write(buffer, 0, written);
				} else if (decompresser.needsInput() || decompresser.needsDictionary()) {
					throw new DataFormatException("incomplete data");
				}
			}
			return baos.toByteArray();
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the native inflater is always released.
			decompresser.end();
		}
		return null;
	}
	
	/**
	 * get sum of bytes
	 * @param sendData
	 * @return
	 */
	public static int  getCheckSum(byte[] sendData)
	{
		long result=0L;
		for(int i=0;i<sendData.length;i++)
		{
			// (b+256)%256 maps a signed byte to 0..255, e.g. -1 becomes 255; the sum builds in a
			// long and is truncated to int on return.
			result+=(sendData[i]+256)%256;
		}
		return (int)result;
		
	}

	/**
	 * 获取指定编码格式的字符串，若发生错误则返回null
	 * 
	 * @param data
	 * @param charset
	 * @return
	 */
	public static String getStringByBytes(byte[] data, String charset) {
		String result = null;
		try {
			// An unknown charset name or null data ends in the empty catch, so the caller gets
			// null.
			result = new String(data, charset);
		} catch (Exception err) {
		}
		return result;
	}

	public static String base64Encode(byte[] data) {
		 // NO_WRAP keeps the output on one line; the result is built with the platform default
		 // charset.
		 return new String(android.util.Base64.encode(data,android.util.Base64.NO_WRAP));
	}

	public static byte[] base64Decode(String base64) {
			 return android.util.Base64.decode(base64,
				android.util.Base64.DEFAULT);
	}

	public static byte[] getSha1Hash(byte[] data) {
		return getSha1Hash(data, null);
	}

	public static byte[] getSha1Hash(byte[] data, String append) {
		byte[] result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data);
			// The appended string's default-charset bytes are hashed after the data, so the
			// 20-byte result is SHA-1 of the data followed by those bytes.
			if (append != null)
				md.update(append.getBytes());
			result = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getMd5Hash(byte[] data) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			// The 16-byte digest goes through bin2hex, giving 32 lowercase hex characters.
			result = bin2hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static byte[] getRandomBytes(int len) {
		byte[] data = new byte[len];
		try {
			SecureRandom secRand = SecureRandom.getInstance("");
			secRand.nextBytes(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return data;
	}

	public static String getRandomString(int len) {
		// len/2+1 bytes give len+1 or len+2 hex digits, always enough to cut exactly len; e.g. len
		// 5 takes 3 bytes, 6 digits, keeps 5.
		byte[] data = new byte[len / 2 + 1];
		try {
			SecureRandom secRand = SecureRandom.getInstance("");
			secRand.nextBytes(data);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return bin2hex(data).substring(0, len);
	}

	/**
	 * Places data at the end of an n-byte array and fills the bytes in front with random filler;
	 * data already n bytes or longer is returned as it is.
	 */
	private static byte[] alignByte(byte[] data, int n) {
		byte[] newData = new byte[n];
		if (data.length < n) {
			try {
				SecureRandom secRand = SecureRandom.getInstance("");
				secRand.nextBytes(newData);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// Right-aligns the message; e.g. 3 bytes into 127 land at indexes 124 to 126.
			System.arraycopy(data, 0, newData, n - data.length, data.length);
			data = newData;
		}
		return data;
	}

	private static byte[] rsaMarkRandom(byte[] data) {
		int len = data.length;
		// A message of up to 126 bytes becomes a 127-byte block: byte 0 holds the length, the
		// message fills the tail, and random bytes lie between. E.g. 10 bytes give data[0]=10,
		// with the message at 117..126. Longer messages pass through unmarked.
		if (len <= 126) {
			data = alignByte(data, 127);
			data[0] = (byte) len;
		}
		return data;
	}

	private static byte[] rsaTrimRandom(byte[] data) {
		// A 128-byte decrypted block is read as one leading byte followed by a marked 127-byte
		// block, so the length comes from byte 1 and the message from the tail; e.g. length 10
		// copies bytes 118..127. A length byte outside 1..126 leaves the block unchanged.
		if (data.length == 128) {
			if (data[1] > 0 && data[1] <= 126) {
	            byte[] newData = new byte[data[1]];
	            System.arraycopy(data, 128 - data[1], newData, 0, data[1]);
	 			data = newData;
			}
		}
		// Same trim for a 127-byte block, whose length sits in byte 0.
		if (data.length == 127) {
			if (data[0] > 0 && data[0] <= 126) {
				byte[] newData = new byte[data[0]];
				System.arraycopy(data, 127 - data[0], newData, 0, data[0]);
				data = newData;
			}
		}
		return data;
	}

	public static byte[] rsaPrvEncrypt(byte[] data, String hexKey) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException,
			IllegalBlockSizeException, BadPaddingException {
		// The block is marked before raw RSA so that rsaPubDecrypt can trim the message back out
		// with the matching public key.
		data = rsaMarkRandom(data);

		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		// The hex key must decode to PKCS#8 private-key bytes, or generatePrivate throws
		// InvalidKeySpecException to the caller.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(hex2bin(hexKey));
		// 转换密钥对象
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		// 执行加密操作
		cipher.init(Cipher.ENCRYPT_MODE, privateKey);
		return cipher.doFinal(data);
	}

	public static byte[] rsaPrvDecrypt(byte[] data, String hexKey) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(hex2bin(hexKey));
		// 转换密钥对象
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
		// 执行解密操作
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		
		// The raw block is trimmed back to the marked message when its length byte is in range.
		return rsaTrimRandom(cipher.doFinal(data));
	}

	public static byte[] rsaPubEncrypt(byte[] data, String hexKey) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		data = rsaMarkRandom(data);

		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		// The hex key must decode to X.509 public-key bytes.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hex2bin(hexKey));
		// 转换密钥对象
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		// 执行加密操作
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}
	public static byte[] PubDecrypt( String privateSign,String  key)
	{
		try {
			// The hex ciphertext is decoded and decrypted; any checked crypto exception is printed
			// and null returned.
			return rsaPubDecrypt(hex2bin(privateSign),key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public static String PubEncode(String data,String  key)
	{
		try {
			// The string's default-charset bytes are encrypted and the ciphertext returned as hex,
			// or null on a crypto exception.
			return bin2hex(rsaPubEncrypt(data.getBytes(),key));
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	public static byte[] rsaPubDecrypt(byte[] data, String hexKey) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(hex2bin(hexKey));
		// 转换密钥对象
		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		PublicKey publicKey = keyFactory.generatePublic(keySpec);
		// 执行解密操作
		cipher.init(Cipher.DECRYPT_MODE, publicKey);

		return rsaTrimRandom(cipher.doFinal(data));
	}

	public static byte[] des3(byte[] data, byte[] key, int type) 
	{
		byte[] keyData=key;
		byte[] cipherByte=data;

		SecretKey deskey = null;
		deskey = new SecretKeySpec(keyData, "DESede");
		// deskey is always set just above, so type alone decides: 0 encrypts and any other value
		// decrypts, both in ECB mode with PKCS5 padding. A key length the provider rejects makes
		// init throw, and null is returned.
		if (deskey != null && type==0) {
			try {
				Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				c1.init(Cipher.ENCRYPT_MODE, deskey);
				cipherByte = c1.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
				cipherByte = null;
			}
		}
		else
		{
			
			try {
				Cipher c1 = Cipher.getInstance("DESede/ECB/PKCS5Padding");
				c1.init(Cipher.DECRYPT_MODE, deskey);
				cipherByte = c1.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
				cipherByte = null;
			}
		
		}//解密
		
		return cipherByte;
	}
	public static byte[] des(byte[] src, byte[] key, int mode) {
		try {
		    // 获取DES原始密钥数据  
		      // 生成一个可信任的随机数源  
		SecureRandom sr = new SecureRandom();  
		   
		        //创建从原始密钥数据创建的DESKeySpec（DES密钥规范）  
		        DESKeySpec dks = new DESKeySpec(key);  
		   
		        // 创建一个密钥工厂，然后将原始密钥数据转换为一个SecreKey对象  
		        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");  
		        // DESKeySpec uses the first 8 key bytes and throws for a shorter key; the catch
		        // takes any Throwable and returns null.
		        SecretKey securekey = keyFactory.generateSecret(dks);  
		   
		        // 获取Cipher（密码）对象，进行实际加密和解密  
		        Cipher cipher = Cipher.getInstance("DES");  
		   
		        // 初始化该Cipher对象，并随机数据源。  
		        if (mode == 0) 
		        {
		        	// Mode 0 encrypts and any other mode decrypts with the provider's default DES
		        	// mode and padding.
		        	cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
					return cipher.doFinal(src);
		        } 
		        else 
		        {
		        	cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
					return cipher.doFinal(src);
		        }
		    } catch (Throwable e) {
		      e.printStackTrace();
		    }
		    return null;
	}

	public static byte[] des3cbc(byte[] data, byte[] key,byte[] iv, int type) 
	{
		byte[] keyData=key;
		
		SecretKey deskey = null;
		deskey = new SecretKeySpec(keyData, "DESede");
		IvParameterSpec ivspec =new IvParameterSpec(iv);
		
		// As in des3, type 0 encrypts and other values decrypt, here in CBC mode with the given
		// IV, which must be 8 bytes. Any failure prints the trace and falls through to the null
		// return.
		if (deskey != null && type==0) {
			try {
				Cipher c1 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				c1.init(Cipher.ENCRYPT_MODE, deskey,ivspec);
				return c1.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			try {
				Cipher c1 = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				c1.init(Cipher.DECRYPT_MODE, deskey,ivspec);
				return c1.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//解密
		
		return null;
	}

	
	public static byte[] encryptByAES(String content, String strKey) {
		// On failure this returns the empty array, unlike decryptByAES, which returns null.
		byte[] encrypted = new byte[0];
		try {
			SecretKeySpec skeySpec = getKey(strKey);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV is the same constant on every call, so decryptByAES with the same key string
			// reverses this.
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			encrypted = cipher.doFinal(content.getBytes("UTF8"));			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}
	  public static byte[] decryptByAES(byte[] content,String strKey) {
			  	byte[] decrypted=null;
	      try {
		      SecretKeySpec skeySpec = getKey(strKey);
		      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		      IvParameterSpec iv = new IvParameterSpec(new byte[16]);
		      cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
				  decrypted=cipher.doFinal(content);
	          
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	      return decrypted;
	 }      
	  
	  private static SecretKeySpec getKey(String strKey) {
		   // Copies at most 16 default-charset bytes of the string into a 16-byte AES-128 key;
		   // longer strings are truncated, and for shorter ones the remaining bytes keep the new
		   // array's initial value.
		   byte[]  arrBTmp = strKey.getBytes();
		   byte[]  arrB = new byte[16]; 
		   
		   for (int i=0;i<arrBTmp.length && i <arrB.length;i++) {
		    arrB[i] = arrBTmp[i];
		   }
		      
		   SecretKeySpec skeySpec = new SecretKeySpec(arrB, "AES");
		  
		  return skeySpec;
		 }
	  /**
	   * 是否为简单密码
	   * @param s 密码
	   * @return 是否为简单密码
	   */
	  public static boolean isSimplePassword(String s){
		  // Only the first 8 characters are judged; a shorter string throws
		  // StringIndexOutOfBoundsException. The result is true if all 8 are equal, or each steps
		  // up by one, or each steps down by one.
		  boolean result = true;
		  
		  int c0,c;
		  boolean pass = false;
		  c0 = s.charAt(0);
		  for (int i=1;i<8;i++){
			  if (s.charAt(i) != c0){
				  pass = true;
				  break;
			  }
		  }
		  if (pass){
			  pass = false;
			  for (int i=1;i<8;i++){
				  c = s.charAt(i);
				  // 48 and 57 are the codes of '0' and '9', so an ascending run may wrap from '9'
				  // to '0', e.g. "78901234" counts as simple.
				  if ((c-c0==1) || ((c==48) && (c0==57))){
					  c0 = c;					  
				  }
				  else {
					  pass = true;
					  break;
				  }
			  }
			  if (pass){
				  pass = false;
				  // The descending check restarts from the first character, and there '0' may wrap
				  // to '9', e.g. "21098765".
				  c0 = s.charAt(0);
				  for (int i=1;i<8;i++){
					  c = s.charAt(i);
					  if ((c-c0==-1) || ((c==57) && (c0==48))){
						  c0 = c;					  
					  }
					  else {
						  pass = true;
						  break;
					  }
				  }
			  }
		  }
		  // pass stays true only if all three checks failed, so only then is the password not
		  // simple.
		  if (pass){
			  result = false;
		  }
		  return result;
	  }
}
