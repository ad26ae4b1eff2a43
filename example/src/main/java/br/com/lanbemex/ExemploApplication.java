/*
 * Boots a Spring application whose one filter chain requires authentication on every request,
 * reads HTTP Basic credentials and passes them to the injected CustomAuthentication provider.
 */
package br.com.lanbemex;

import br.com.lanbemex.security.CustomAuthentication;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Serviço de exemplo: HTTP Basic em toda requisição, autenticado pela customAuthentication
 */
@SpringBootApplication
public class ExemploApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExemploApplication.class, args);
	}

	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http, CustomAuthentication customAuthentication) throws Exception {
		// Each .and() returns to the HttpSecurity builder so sections can be chained, and build()
		// yields the finished chain.
		return http.authorizeRequests().anyRequest().authenticated().and().httpBasic().and()
				.authenticationProvider(customAuthentication).build();
	}
}
