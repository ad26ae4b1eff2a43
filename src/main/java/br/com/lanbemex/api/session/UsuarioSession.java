/*
 * Holds the authenticated user's identifiers for one HTTP request; request scope gives each
 * request its own instance, and @Data supplies accessors and toString.
 */
package br.com.lanbemex.api.session;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

import lombok.Data;

/**
 * Dados do usuário autenticado na requisição atual
 */
@Data
@Component
@RequestScope
public class UsuarioSession {

	private Integer usuarioId;

	private Integer puntoventaId;

	private Integer estacionId;

	private Integer tipoventaId;

	private List<Integer> empresas;

	private boolean retornarTodasLocalidades;
}
