/*
 * Stand-in for the school's web service, which can't be had here. It answers the requests that
 * the app makes, from the tab-separated files in dados/ (the first line names the columns, the
 * first column is the number looked up) and the photos in fotos/.
 *
 * Run from the project's root: java stubs/wsmobile/Servidor.java PORT   (0 takes a free port)
 * It prints "Servidor em http://127.0.0.1:PORT" once it listens.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Servidor {
    static final Path PASTA = Path.of("stubs", "wsmobile");
    static final Pattern PARAMETROS = Pattern.compile("/wsmobile/parametros(\\d+)\\.php");
    static final Pattern REGISTROS = Pattern.compile("/wsmobile/(filhos|avisos|apoio|boletim|fiap|provas|tarefas)\\.php");
    static String dominio;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", Servidor::responde);
        server.start();
        dominio = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("Servidor em " + dominio);
    }

    static void responde(HttpExchange troca) throws IOException {
        String caminho = troca.getRequestURI().getPath();
        Matcher parametros = PARAMETROS.matcher(caminho);
        Matcher registros = REGISTROS.matcher(caminho);
        byte[] corpo = null;
        if (parametros.matches()) {
            List<String[]> escola = linhas("escolas", parametros.group(1));
            if (escola.size() > 1) {
                corpo = ("{\"parametros\":[{\"DOMINIO\":\"" + dominio + "\",\"PATH_ANEXOS\":\"" + dominio
                        + "/anexos/\",\"FOTO_ALUNO\":\"" + dominio + "/fotos/\",\"PATH_AVISOS\":\"" + dominio
                        + "/avisos/\"," + campos(escola.get(0), escola.get(1)) + "}]}").getBytes();
            }
        } else if (caminho.equals("/wsmobile/auth.php")) {
            String form = new String(troca.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String senha = campoDoFormulario(form, "password");
            List<String[]> usuarios = linhas("usuarios", campoDoFormulario(form, "username"));
            boolean confere = false;
            for (String[] linha : usuarios.subList(1, usuarios.size())) {
                confere |= linha[1].equals(senha);
            }
            corpo = (confere ? "1" : "0").getBytes();
        } else if (registros.matches()) {
            String nome = registros.group(1);
            String matricula = campoDoFormulario(String.valueOf(troca.getRequestURI().getRawQuery()), "matricula");
            List<String[]> linhas = linhas(nome, matricula);
            List<String> itens = new ArrayList<>();
            for (String[] linha : linhas.subList(1, linhas.size())) {
                itens.add("{" + campos(linhas.get(0), linha) + "}");
            }
            String chave = nome.equals("fiap") ? "ocorrencias" : nome;
            corpo = itens.isEmpty() ? new byte[0]
                    : ("{\"" + chave + "\":[" + String.join(",", itens) + "]}").getBytes();
        } else if (caminho.matches("/fotos/[\\w.-]+") && Files.isRegularFile(PASTA.resolve(caminho.substring(1)))) {
            corpo = Files.readAllBytes(PASTA.resolve(caminho.substring(1)));
        }
        if (corpo == null) {
            troca.sendResponseHeaders(404, -1);
        } else {
            troca.sendResponseHeaders(200, corpo.length == 0 ? -1 : corpo.length);
            try (OutputStream saida = troca.getResponseBody()) {
                saida.write(corpo);
            }
        }
        troca.close();
    }

    /** The header line, then the lines whose first column is chave. */
    static List<String[]> linhas(String arquivo, String chave) throws IOException {
        List<String> texto = Files.readAllLines(PASTA.resolve("dados").resolve(arquivo + ".tsv"));
        List<String[]> achadas = new ArrayList<>();
        for (int i = 0; i < texto.size(); i++) {
            String[] linha = texto.get(i).split("\t", -1);
            if (i == 0 || linha[0].equals(chave)) {
                achadas.add(linha);
            }
        }
        return achadas;
    }

    /** JSON members for every column but the first; non-ASCII characters are escaped. */
    static String campos(String[] colunas, String[] valores) {
        StringBuilder json = new StringBuilder();
        for (int i = 1; i < colunas.length; i++) {
            json.append(i > 1 ? "," : "").append('"').append(colunas[i]).append("\":\"");
            for (char c : valores[i].toCharArray()) {
                json.append(c == '"' || c == '\\' ? "\\" + c : c < 32 || c > 126 ? String.format("\\u%04x", (int) c) : c);
            }
            json.append('"');
        }
        return json.toString();
    }

    static String campoDoFormulario(String form, String nome) {
        for (String par : form.split("&")) {
            if (par.startsWith(nome + "=")) {
                return URLDecoder.decode(par.substring(nome.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }
}
