// Stand-in do serviço remoto de consulta de usuários (DB access), não o serviço real: só JDK.
// Uso, na raiz do projeto: java stubs/DBAcesso.java [porta], porta 8081 por padrão.
// Lê stubs/usuarios.csv, uma linha por usuário:
// usuario;senha;usuarioId;puntoventaId;estacionId;tipoventaId;empresas (1,2);retornarTodasLocalidades
// e responde GET /usuario/login?usuario=...&senha=... com o JSON de UsuarioLogin.

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBAcesso {

	public static void main(String[] args) throws Exception {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		List<String> usuarios = Files.readAllLines(Path.of("stubs/usuarios.csv"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", porta), 0);
		server.createContext("/usuario/login", troca -> {
			Map<String, String> parametros = new HashMap<>();
			String query = troca.getRequestURI().getRawQuery();
			for (String par : query == null ? new String[0] : query.split("&")) {
				String[] valor = par.split("=", 2);
				parametros.put(URLDecoder.decode(valor[0], UTF_8), valor.length > 1 ? URLDecoder.decode(valor[1], UTF_8) : "");
			}
			String json = "{\"status\":\"USUARIO_INVALIDO\"}";
			for (String linha : usuarios) {
				String[] c = linha.split(";");
				if (c.length == 8 && c[0].equals(parametros.get("usuario")) && c[1].equals(parametros.get("senha"))) {
					json = String.format("{\"status\":\"SUCCESS\",\"usuarioId\":%s,\"puntoventaId\":%s,\"estacionId\":%s,"
							+ "\"tipoventaId\":%s,\"empresas\":[%s],\"retornarTodasLocalidades\":%s}", c[2], c[3], c[4], c[5], c[6], c[7]);
				}
			}
			byte[] corpo = json.getBytes(UTF_8);
			troca.getResponseHeaders().set("Content-Type", "application/json");
			troca.sendResponseHeaders(200, corpo.length);
			troca.getResponseBody().write(corpo);
			troca.close();
		});
		server.start();
		System.out.println("DBAcesso (stand-in) em http://localhost:" + porta);
	}
}
