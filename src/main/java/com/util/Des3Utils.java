package com.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密: the "data" param of common/saveNewOrders is sent as Base64 of 3DES (CBC, PKCS5) with
 * the key and IV agreed with the server.
 */
public class Des3Utils {
	private static final String SECRET_KEY = "hsxyPayOrderKey3DesKey24";
	private static final String IV = "hsxy3Des";

	public static String encodeText(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(SECRET_KEY.getBytes("UTF-8"))),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
