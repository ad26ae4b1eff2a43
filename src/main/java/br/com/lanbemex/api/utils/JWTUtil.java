package br.com.lanbemex.api.utils;

import br.com.lanbemex.api.bean.JWTBody;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

@Component(value = "jwtUtil")
public class JWTUtil {

	@Value("${JWT.SECRET:lanbemex-security-chave-jwt-padrao}")
	private String secret;

	@Value("${JWT.EXPIRATION:60000}")
	private long expiration;

	/**
	 * @return token assinado com subject, userId e role, válido por JWT.EXPIRATION milissegundos
	 */
	public String generateToken(JWTBody body) {
		return Jwts.builder().setSubject(body.getSubject()).claim("userId", body.getUserId()).claim("role", body.getRole())
				.setExpiration(new Date(System.currentTimeMillis() + expiration)).signWith(key()).compact();
	}

	/**
	 * Lança exceção para assinatura inválida ou token mal formado. Um token expirado com assinatura
	 * válida é devolvido, para que quem chama verifique a expiração.
	 */
	public JWTBody parseToken(String token) {
		Claims claims;
		try {
			claims = Jwts.parserBuilder().setSigningKey(key()).build().parseClaimsJws(token).getBody();
		} catch (ExpiredJwtException e) {
			claims = e.getClaims();
		}
		JWTBody body = new JWTBody();
		body.setSubject(claims.getSubject());
		body.setUserId(claims.get("userId", String.class));
		body.setRole(claims.get("role", String.class));
		body.setExpiration(claims.getExpiration());
		return body;
	}

	private Key key() {
		return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
	}
}
