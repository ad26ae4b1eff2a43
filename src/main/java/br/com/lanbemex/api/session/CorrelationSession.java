package br.com.lanbemex.api.session;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

import lombok.Getter;

/**
 * Identificador de correlação da requisição atual: o cabeçalho X-Correlation-ID ou um UUID novo
 */
@Getter
@Component
@RequestScope
public class CorrelationSession {

	private final String correlationId;

	public CorrelationSession(HttpServletRequest request) {
		String header = request.getHeader("X-Correlation-ID");
		correlationId = header != null ? header : UUID.randomUUID().toString();
	}
}
