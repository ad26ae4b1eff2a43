/*
 * Builds a password-based Jasypt string encryptor from the JASYPT.PASSWORD property, with a
 * built-in default when the property is absent.
 */
package br.com.lanbemex.api.utils;

import org.jasypt.encryption.StringEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component(value = "cryptUtil")
public class CryptUtil {

	@Value("${JASYPT.PASSWORD:lanbemex}")
	private String password;

	/**
	 * @return encriptador com a senha compartilhada entre os micro serviços
	 */
	public StringEncryptor stringEncryptor() {
		// A new encryptor is created on each call, so callers share no instance.
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(password);
		return encryptor;
	}
}
