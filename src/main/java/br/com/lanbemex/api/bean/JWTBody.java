package br.com.lanbemex.api.bean;

import java.util.Date;

import lombok.Data;

/**
 * Corpo do token JWT trocado entre os micro serviços
 */
@Data
public class JWTBody {

	private String subject;

	private String userId;

	private String role;

	private Date expiration;
}
