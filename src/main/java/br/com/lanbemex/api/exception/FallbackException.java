package br.com.lanbemex.api.exception;

/**
 * Falha na consulta remota do usuário
 */
public class FallbackException extends Exception {

	private static final long serialVersionUID = 1L;
}
