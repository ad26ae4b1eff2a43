package br.com.lanbemex.api.response;

import java.util.List;

import lombok.Data;

/**
 * Resposta da consulta de usuário e senha; status "SUCCESS" quando conferem
 */
@Data
public class UsuarioLogin {

	private String status;

	private Integer usuarioId;

	private Integer puntoventaId;

	private Integer estacionId;

	private Integer tipoventaId;

	private List<Integer> empresas;

	private boolean retornarTodasLocalidades;
}
