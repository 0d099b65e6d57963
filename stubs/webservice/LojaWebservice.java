/*
 * Stand-in do webservice da loja (http://delivery-api.example/loja/webservice/v1/...), que não está ao
 * alcance: um servidor pequeno em com.sun.net.httpserver, escrito a partir do que o app lê e envia
 * (functions/Funcoes*JSON), que responde às 27 chamadas do app e às imagens dos produtos
 * (/loja/imagens/<imagem>). O app chega até ele pelas propriedades http.proxyHost/http.proxyPort
 * da JVM, que iniciar() define.
 *
 * Todo o estado fica em "dados", carregado de /webservice/loja.json e lido/alterado a cada
 * requisição (sincronizado em dados). Estrutura (chaves como os campos que trafegam):
 *   aberto (boolean), mensagem_atendimento, versao
 *   categorias [{id, nome}]                         categorias do cardápio
 *   categorias_composicao [{id, nome}]              categorias das composições (adicionais, sabores...)
 *   produtos [{id, nome, descricao, valor, imagem, categorias_id, tem_observacao, composto,
 *              impressoras_id, dependente, suspenso, embalagem, qtd_maxima, valor_extra, limite_produto}]
 *                                                   cardápio e composições (estas com categorias_id
 *                                                   de uma categoria de composição)
 *   produtos_categorias_composicao [{produtos_id, categorias_composicao_id, pizza, obrigatorio}]
 *   bairros [{id, nome, taxa_entrega, ativo}]       ativo = bairro atendido
 *   ceps [{cep, logradouro, id_bairro}]
 *   formas_de_entrega [{id, titulo, titulo_comanda, endereco, cobra_embalagem, tempo_min}]
 *   clientes [{id, nome, email, senha, telefone, cpf, ativo, registration_id}]
 *   enderecos [{id, id_cliente, logradouro, numero, complemento, cep, ponto_de_referencia,
 *               telefone, id_bairro, excluido}]      excluido = apagado pelo cliente (ainda legível)
 *   pedidos [{id, status, id_cliente, id_endereco, entrega, titulo_forma_entrega, forma_entrega,
 *             subtotal, desconto, valor_embalagem, taxa_entrega, total, forma_pagamento, troco_para,
 *             dinheiro, cartao, bandeira, local, id_entregador, id_usuario, completo}]
 *   itens_pedido [{id, id_pedido, id_cliente, id_entregador, quantidade, subtotal, preco_total, observacao}]
 *   composicoes_item_pedido [{id, id_item_pedido, id_pedido, id_cliente, id_entregador, id_produto,
 *             id_categoria, id_impressora, quantidade, preco, identificador, dependente}]
 *             a primeira linha de cada item é o produto base (dependente 0), as outras as composições (1)
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LojaWebservice {

    private static final String BASE = "/loja/webservice/v1/";
    private static final String IMAGENS = "/loja/imagens/";
    private static final List<String> ABERTOS = Arrays.asList("AGUARDANDO", "ACEITO", "SAIU");
    private static final List<String> FINALIZADOS = Arrays.asList("ENTREGUE", "CANCELADO");

    public final JSONObject dados;

    private final HttpServer servidor;
    private final ExecutorService executor;
    private final SecureRandom aleatorio = new SecureRandom();

    private LojaWebservice(JSONObject dados) throws IOException {
        this.dados = dados;
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        servidor.createContext("/", this::atender);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loja-webservice");
            t.setDaemon(true);
            return t;
        });
        servidor.setExecutor(executor);
        servidor.start();
    }

    public static LojaWebservice iniciar() throws IOException {
        JSONObject dados;
        try {
            dados = new JSONObject(new String(lerRecurso("/webservice/loja.json"), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("loja.json inválido", e);
        }
        LojaWebservice loja = new LojaWebservice(dados);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(loja.servidor.getAddress().getPort()));
        return loja;
    }

    public void parar() {
        servidor.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange troca) throws IOException {
        try {
            String caminho = troca.getRequestURI().getRawPath();
            if (caminho.startsWith(IMAGENS)) {
                enviarImagem(troca, decodificar(caminho.substring(IMAGENS.length())));
                return;
            }
            JSONObject resposta = null;
            if (caminho.startsWith(BASE)) {
                String[] partes = caminho.substring(BASE.length()).split("/");
                Map<String, String> p = lerFormulario(troca);
                synchronized (dados) {
                    resposta = responder(partes, p);
                }
            }
            if (resposta == null) {
                enviarJSON(troca, 404, erro("Serviço não encontrado"));
            } else {
                enviarJSON(troca, 200, resposta);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                enviarJSON(troca, 500, erro("Erro no servidor"));
            } catch (JSONException ignorada) {
                troca.sendResponseHeaders(500, -1);
            }
        } finally {
            troca.close();
        }
    }

    private static void enviarJSON(HttpExchange troca, int codigo, JSONObject json) throws IOException {
        byte[] corpo = json.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(codigo, corpo.length);
        troca.getResponseBody().write(corpo);
    }

    private void enviarImagem(HttpExchange troca, String arquivo) throws IOException, JSONException {
        boolean existe = false;
        synchronized (dados) {
            JSONArray produtos = dados.getJSONArray("produtos");
            for (int i = 0; i < produtos.length(); i++) {
                String imagem = produtos.getJSONObject(i).optString("imagem");
                existe |= !imagem.isEmpty() && imagem.equals(arquivo);
            }
        }
        if (!existe) {
            troca.sendResponseHeaders(404, -1);
            return;
        }
        byte[] png = lerRecurso("/webservice/produto.png");
        troca.getResponseHeaders().set("Content-Type", "image/png");
        troca.sendResponseHeaders(200, png.length);
        troca.getResponseBody().write(png);
    }

    // Campos de um POST form-urlencoded em UTF-8; um GET não tem corpo e a query string é ignorada.
    private static Map<String, String> lerFormulario(HttpExchange troca) throws IOException {
        Map<String, String> p = new HashMap<>();
        String corpo = new String(lerTudo(troca.getRequestBody()), StandardCharsets.UTF_8);
        for (String par : corpo.split("&")) {
            if (par.isEmpty()) continue;
            int igual = par.indexOf('=');
            String nome = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            p.put(decodificar(nome), decodificar(valor));
        }
        return p;
    }

    private static byte[] lerRecurso(String nome) throws IOException {
        try (InputStream in = LojaWebservice.class.getResourceAsStream(nome)) {
            if (in == null) throw new IOException("recurso ausente: " + nome);
            return lerTudo(in);
        }
    }

    private static byte[] lerTudo(InputStream in) throws IOException {
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) saida.write(buffer, 0, n);
        return saida.toByteArray();
    }

    // URL-decodifica uma vez; um '%' solto deixa o texto como veio.
    private static String decodificar(String texto) {
        try {
            return URLDecoder.decode(texto, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return texto;
        }
    }

    // ---------------------------------------------------------------- rotas

    private JSONObject responder(String[] s, Map<String, String> p) throws JSONException {
        String a = s.length > 1 ? s[1] : "", b = s.length > 2 ? s[2] : "";
        switch (s[0]) {
            // FuncoesUsuarioJSON
            case "login": return login(p);
            case "cadastrar": return cadastrar(p);
            case "esqueceu_senha": return esqueceuSenha(p);
            case "atendimento_aberto_fechado": return atendimento();
            case "registrar_gcm": return registrarGcm(p);
            // FuncoesVersaoJSON
            case "versao_app": return resposta(1).put("versao", dados.get("versao"));
            // FuncoesCategoriaJSON
            case "categorias": return categorias();
            case "categorias_composicao": return categoriasComposicao(inteiro(a));
            // FuncoesProdutosJSON
            case "produtos": return produtosDaCategoria(inteiro(a), false);
            case "produtos_composicao": return produtosDaCategoria(inteiro(a), true);
            case "produto": return produtoPorId(inteiro(a));
            case "produtoNome": return produtoPorNome(decodificar(a));
            // FuncoesEnderecoJSON
            case "bairros": return bairros();
            case "buscar_endereco_cep": return buscarCep(p.getOrDefault("cep", ""));
            case "cadastrar_endereco": return salvarEndereco(p, null);
            case "editar_endereco": return salvarEndereco(p, inteiro(p.get("id_endereco")));
            case "deletar_endereco": return deletarEndereco(p);
            case "enderecos": return enderecos(inteiro(a));
            case "endereco": return endereco(inteiro(a));
            case "formas_de_entrega": return resposta(1).put("formas_de_entrega", dados.getJSONArray("formas_de_entrega"));
            // FuncoesPedidoJSON
            case "cadastrar_pedido": return cadastrarPedido(p);
            case "cadastrar_item_pedido": return cadastrarItemPedido(p);
            case "cadastrar_composicao_produto": return cadastrarComposicao(p);
            case "pedido_completo": return pedidoCompleto(p);
            case "acompanhar_pedido": return pedidos(inteiro(a), ABERTOS, "Nenhum pedido em andamento");
            case "historico": return pedidos(inteiro(a), FINALIZADOS, "Nenhum pedido encontrado");
            case "detalhe_pedido": return detalhePedido(inteiro(a));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- clientes e loja

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject cliente = clientePorEmail(p.get("email"));
        if (cliente == null || !cliente.getString("senha").equals(p.get("senha"))) {
            return erro("E-mail ou senha inválidos");
        }
        if (!cliente.optBoolean("ativo", true)) {
            return erro("Seu cadastro está desativado");
        }
        JSONObject usuario = new JSONObject().put("id", cliente.getInt("id")).put("nome", cliente.getString("nome"));
        return resposta(1).put("message", "Bem-vindo, " + cliente.getString("nome")).put("usuario", usuario);
    }

    private JSONObject cadastrar(Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "").trim();
        if (clientePorEmail(email) != null) {
            return erro("Este e-mail já está cadastrado");
        }
        JSONObject cliente = new JSONObject()
                .put("id", proximoId("clientes"))
                .put("nome", decodificar(p.getOrDefault("nome", "")).trim())
                .put("email", email)
                .put("senha", p.getOrDefault("senha", ""))
                .put("telefone", p.getOrDefault("telefone", ""))
                .put("cpf", p.getOrDefault("cpf", ""))
                .put("ativo", true)
                .put("registration_id", "");
        dados.getJSONArray("clientes").put(cliente);
        return resposta(1).put("message", "Cadastro realizado com sucesso");
    }

    private JSONObject esqueceuSenha(Map<String, String> p) throws JSONException {
        JSONObject cliente = clientePorEmail(p.get("email"));
        if (cliente == null) {
            return erro("E-mail não cadastrado");
        }
        if (!cliente.optBoolean("ativo", true)) {
            return erro("Seu cadastro está desativado");
        }
        String letras = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder senha = new StringBuilder();
        for (int i = 0; i < 8; i++) senha.append(letras.charAt(aleatorio.nextInt(letras.length())));
        cliente.put("senha", senha.toString());
        System.out.println("[LojaWebservice] e-mail para " + cliente.getString("email")
                + " | Assunto: Nova senha | Olá, " + cliente.getString("nome")
                + ". Sua nova senha é: " + senha);
        return resposta(1).put("message", "Enviamos uma nova senha para o seu e-mail");
    }

    private JSONObject atendimento() throws JSONException {
        if (dados.getBoolean("aberto")) return resposta(1);
        return resposta(0).put("mensagem_atendimento", dados.getString("mensagem_atendimento"));
    }

    private JSONObject registrarGcm(Map<String, String> p) throws JSONException {
        JSONObject cliente = buscar("clientes", "id", inteiro(p.get("id_cliente")));
        if (cliente == null) return erro("Cliente não encontrado");
        cliente.put("registration_id", p.getOrDefault("registration_id", ""));
        return resposta(1).put("message", "Aparelho registrado");
    }

    private JSONObject clientePorEmail(String email) throws JSONException {
        if (email == null) return null;
        JSONArray clientes = dados.getJSONArray("clientes");
        for (int i = 0; i < clientes.length(); i++) {
            if (clientes.getJSONObject(i).getString("email").trim().equalsIgnoreCase(email.trim())) {
                return clientes.getJSONObject(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catálogo

    private JSONObject categorias() throws JSONException {
        JSONArray lista = new JSONArray();
        JSONArray categorias = dados.getJSONArray("categorias");
        for (int i = 0; i < categorias.length(); i++) {
            JSONObject c = categorias.getJSONObject(i);
            lista.put(new JSONObject().put("id", c.getInt("id")).put("nome", c.getString("nome")));
        }
        return resposta(1).put("categorias", lista);
    }

    private JSONObject categoriasComposicao(int idProduto) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject ligacao : filtrar("produtos_categorias_composicao", "produtos_id", idProduto)) {
            JSONObject c = buscar("categorias_composicao", "id", ligacao.getInt("categorias_composicao_id"));
            if (c == null) continue;
            lista.put(new JSONObject().put("id", c.getInt("id")).put("nome", c.getString("nome"))
                    .put("pizza", ligacao.optBoolean("pizza")).put("obrigatorio", ligacao.optBoolean("obrigatorio")));
        }
        return resposta(1).put("message", "Não foi possível carregar as composições").put("categorias", lista);
    }

    // produtos/{idCategoria} e produtos_composicao/{idCategoriaComposicao}/{idProduto}
    private JSONObject produtosDaCategoria(int idCategoria, boolean composicao) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject produto : filtrar("produtos", "categorias_id", idCategoria)) {
            lista.put(produtoJSON(produto, composicao));
        }
        return resposta(1).put("produtos", lista);
    }

    private JSONObject produtoPorId(int id) throws JSONException {
        JSONObject produto = buscar("produtos", "id", id);
        if (produto == null) return erro("Produto não encontrado");
        return resposta(1).put("produtos", new JSONArray().put(produtoJSON(produto, false)));
    }

    // Procura no cardápio (não nas composições), sem diferenciar maiúsculas nem acentos.
    private JSONObject produtoPorNome(String nome) throws JSONException {
        String procurado = normalizar(nome);
        JSONArray lista = new JSONArray();
        JSONArray produtos = dados.getJSONArray("produtos");
        for (int i = 0; i < produtos.length(); i++) {
            JSONObject produto = produtos.getJSONObject(i);
            if (buscar("categorias", "id", produto.getInt("categorias_id")) != null
                    && normalizar(produto.getString("nome")).contains(procurado)) {
                lista.put(produtoJSON(produto, false));
            }
        }
        if (procurado.isEmpty() || lista.length() == 0) return erro("Nenhum produto encontrado");
        return resposta(1).put("produtos", lista);
    }

    private static String normalizar(String texto) {
        return Normalizer.normalize(texto.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static JSONObject produtoJSON(JSONObject p, boolean composicao) throws JSONException {
        JSONObject json = new JSONObject()
                .put("id", p.getInt("id"))
                .put("nome", p.getString("nome"))
                .put("descricao", p.optString("descricao"))
                .put("valor", p.optDouble("valor", 0))
                .put("imagem", p.optString("imagem"))
                .put("categorias_id", p.getInt("categorias_id"))
                .put("tem_observacao", p.optInt("tem_observacao"))
                .put("composto", p.optInt("composto"))
                .put("impressoras_id", p.optInt("impressoras_id"))
                .put("dependente", p.optInt("dependente"))
                .put("suspenso", p.optInt("suspenso"))
                .put("embalagem", p.optDouble("embalagem", 0));
        if (composicao) {
            json.put("qtd_maxima", p.optDouble("qtd_maxima", 0))
                    .put("valor_extra", p.optDouble("valor_extra", 0))
                    .put("limite_produto", p.optInt("limite_produto"));
        }
        return json;
    }

    // ---------------------------------------------------------------- endereços e entrega

    private JSONObject bairros() throws JSONException {
        JSONArray lista = new JSONArray();
        JSONArray bairros = dados.getJSONArray("bairros");
        for (int i = 0; i < bairros.length(); i++) {
            JSONObject b = bairros.getJSONObject(i);
            if (b.getBoolean("ativo")) {
                lista.put(new JSONObject().put("id", b.getInt("id")).put("nome", b.getString("nome")));
            }
        }
        return resposta(1).put("bairros", lista);
    }

    private JSONObject buscarCep(String cep) throws JSONException {
        String digitos = cep.replaceAll("\\D", "");
        JSONArray ceps = dados.getJSONArray("ceps");
        for (int i = 0; i < ceps.length(); i++) {
            JSONObject c = ceps.getJSONObject(i);
            JSONObject bairro = buscar("bairros", "id", c.getInt("id_bairro"));
            if (!digitos.isEmpty() && c.getString("cep").replaceAll("\\D", "").equals(digitos) && bairro != null) {
                return resposta(1).put("logradouro", c.getString("logradouro"))
                        .put("bairro", bairro.getString("nome")).put("message", "");
            }
        }
        return erro("CEP não encontrado").put("logradouro", "").put("bairro", "");
    }

    // cadastrar_endereco (idEndereco null) e editar_endereco
    private JSONObject salvarEndereco(Map<String, String> p, Integer idEndereco) throws JSONException {
        int idCliente = inteiro(p.get("id_cliente"));
        if (buscar("clientes", "id", idCliente) == null) return erro("Cliente não encontrado");
        if (buscar("bairros", "id", inteiro(p.get("id_bairro"))) == null) return erro("Bairro não encontrado");
        JSONObject endereco;
        if (idEndereco == null) {
            endereco = new JSONObject().put("id", proximoId("enderecos")).put("id_cliente", idCliente).put("excluido", false);
        } else {
            endereco = buscar("enderecos", "id", idEndereco);
            if (endereco == null || endereco.getInt("id_cliente") != idCliente || endereco.getBoolean("excluido")) {
                return erro("Endereço não encontrado");
            }
        }
        endereco.put("logradouro", decodificar(p.getOrDefault("logradouro", "")))
                .put("numero", p.getOrDefault("numero", ""))
                .put("complemento", decodificar(p.getOrDefault("complemento", "")))
                .put("cep", p.getOrDefault("cep", ""))
                .put("ponto_de_referencia", decodificar(p.getOrDefault("ponto_referencia", "")))
                .put("telefone", p.getOrDefault("telefone", ""))
                .put("id_bairro", inteiro(p.get("id_bairro")));
        if (idEndereco == null) {
            dados.getJSONArray("enderecos").put(endereco);
            return resposta(1).put("message", "Endereço cadastrado com sucesso");
        }
        return resposta(1).put("message", "Endereço alterado com sucesso");
    }

    private JSONObject deletarEndereco(Map<String, String> p) throws JSONException {
        JSONObject endereco = buscar("enderecos", "id", inteiro(p.get("id_endereco")));
        if (endereco == null || endereco.getBoolean("excluido")
                || endereco.getInt("id_cliente") != inteiro(p.get("id_cliente"))) {
            return erro("Endereço não encontrado");
        }
        endereco.put("excluido", true);
        return resposta(1).put("message", "Endereço excluído");
    }

    private JSONObject enderecos(int idCliente) throws JSONException {
        JSONArray lista = new JSONArray();
        for (JSONObject endereco : filtrar("enderecos", "id_cliente", idCliente)) {
            if (!endereco.getBoolean("excluido")) lista.put(enderecoJSON(endereco));
        }
        if (lista.length() == 0) return erro("Nenhum endereço cadastrado");
        return resposta(1).put("enderecos", lista);
    }

    // Também responde pelos endereços excluídos: pedidos antigos ainda os mostram.
    private JSONObject endereco(int id) throws JSONException {
        JSONObject endereco = buscar("enderecos", "id", id);
        if (endereco == null) return erro("Endereço não encontrado");
        return resposta(1).put("endereco", enderecoJSON(endereco));
    }

    private JSONObject enderecoJSON(JSONObject e) throws JSONException {
        JSONObject bairro = buscar("bairros", "id", e.getInt("id_bairro"));
        return new JSONObject()
                .put("id", e.getInt("id"))
                .put("logradouro", e.getString("logradouro"))
                .put("numero", e.getString("numero"))
                .put("bairro", bairro == null ? "" : bairro.getString("nome"))
                .put("cep", e.getString("cep"))
                .put("complemento", e.getString("complemento"))
                .put("telefone", e.getString("telefone"))
                .put("ponto_de_referencia", e.getString("ponto_de_referencia"))
                .put("id_bairro", e.getInt("id_bairro"))
                .put("taxa_entrega", bairro == null ? 0 : bairro.getDouble("taxa_entrega"))
                .put("bairro_ativo", bairro != null && bairro.getBoolean("ativo"));
    }

    // ---------------------------------------------------------------- pedidos

    private JSONObject cadastrarPedido(Map<String, String> p) throws JSONException {
        int idCliente = inteiro(p.get("id_cliente"));
        if (buscar("clientes", "id", idCliente) == null) {
            return erro("Cliente não encontrado").put("id_pedido", 0);
        }
        if (!dados.getBoolean("aberto")) {
            return erro(dados.getString("mensagem_atendimento")).put("id_pedido", 0);
        }
        int id = proximoId("pedidos");
        JSONObject pedido = new JSONObject()
                .put("id", id)
                .put("status", "AGUARDANDO")
                .put("id_cliente", idCliente)
                .put("id_endereco", inteiro(p.get("id_endereco")))
                .put("entrega", inteiro(p.get("entrega")))
                .put("titulo_forma_entrega", p.getOrDefault("titulo_forma_entrega", ""))
                .put("forma_entrega", p.getOrDefault("forma_entrega", ""))
                .put("local", p.getOrDefault("local", ""))
                .put("forma_pagamento", p.getOrDefault("forma_pagamento", ""))
                .put("bandeira", p.getOrDefault("bandeira", ""))
                .put("id_entregador", inteiro(p.get("id_entregador")))
                .put("id_usuario", inteiro(p.get("id_usuario")))
                .put("completo", false);
        for (String campo : new String[]{"subtotal", "desconto", "valor_embalagem", "taxa_entrega", "total",
                "troco_para", "dinheiro", "cartao"}) {
            pedido.put(campo, decimal(p.get(campo)));
        }
        dados.getJSONArray("pedidos").put(pedido);
        return resposta(1).put("id_pedido", id).put("message", "Pedido recebido! Acompanhe o andamento em Acompanhar pedido.");
    }

    private JSONObject cadastrarItemPedido(Map<String, String> p) throws JSONException {
        int idCliente = inteiro(p.get("id_cliente"));
        JSONObject pedido = buscar("pedidos", "id", inteiro(p.get("id_pedido")));
        if (pedido == null || pedido.getInt("id_cliente") != idCliente) {
            return erro("Pedido não encontrado").put("id_item_pedido", 0);
        }
        int id = proximoId("itens_pedido");
        dados.getJSONArray("itens_pedido").put(new JSONObject()
                .put("id", id)
                .put("id_pedido", pedido.getInt("id"))
                .put("id_cliente", idCliente)
                .put("id_entregador", inteiro(p.get("id_entregador")))
                .put("quantidade", inteiro(p.get("quantidade")))
                .put("subtotal", decimal(p.get("subtotal")))
                .put("preco_total", decimal(p.get("preco_total")))
                .put("observacao", p.getOrDefault("observacao", "")));
        return resposta(1).put("id_item_pedido", id).put("message", "Item cadastrado");
    }

    private JSONObject cadastrarComposicao(Map<String, String> p) throws JSONException {
        int idItem = inteiro(p.get("id_item_pedido"));
        JSONObject item = buscar("itens_pedido", "id", idItem);
        if (item == null || item.getInt("id_pedido") != inteiro(p.get("id_pedido"))) {
            return erro("Item do pedido não encontrado");
        }
        // a primeira linha do item é o produto base; as seguintes, as composições escolhidas
        boolean base = filtrar("composicoes_item_pedido", "id_item_pedido", idItem).isEmpty();
        dados.getJSONArray("composicoes_item_pedido").put(new JSONObject()
                .put("id", proximoId("composicoes_item_pedido"))
                .put("id_item_pedido", idItem)
                .put("id_pedido", item.getInt("id_pedido"))
                .put("id_cliente", inteiro(p.get("id_cliente")))
                .put("id_entregador", inteiro(p.get("id_entregador")))
                .put("id_produto", inteiro(p.get("id_produto")))
                .put("id_categoria", inteiro(p.get("id_categoria")))
                .put("id_impressora", inteiro(p.get("id_impressora")))
                .put("quantidade", inteiro(p.get("quantidade")))
                .put("preco", decimal(p.get("preco")))
                .put("identificador", p.getOrDefault("identificador", ""))
                .put("dependente", base ? 0 : 1));
        return resposta(1).put("message", "Composição cadastrada");
    }

    private JSONObject pedidoCompleto(Map<String, String> p) throws JSONException {
        JSONObject pedido = buscar("pedidos", "id", inteiro(p.get("id_pedido")));
        if (pedido == null) return erro("Pedido não encontrado");
        pedido.put("completo", true);
        return resposta(1).put("message", "Pedido completo");
    }

    // acompanhar_pedido (abertos) e historico (finalizados), do mais novo para o mais antigo; sem nenhum, o aviso
    private JSONObject pedidos(int idCliente, List<String> status, String nenhum) throws JSONException {
        List<JSONObject> doCliente = filtrar("pedidos", "id_cliente", idCliente);
        JSONArray lista = new JSONArray();
        for (int i = doCliente.size() - 1; i >= 0; i--) {
            JSONObject pedido = doCliente.get(i);
            if (!status.contains(pedido.getString("status"))) continue;
            int idEndereco = pedido.getInt("id_endereco");
            lista.put(new JSONObject()
                    .put("id", pedido.getInt("id"))
                    .put("status", pedido.getString("status"))
                    .put("idEndereco", idEndereco)
                    .put("entrega", idEndereco == 0 ? 0 : 1)
                    .put("titulo_entrega", pedido.getString("titulo_forma_entrega")));
        }
        if (lista.length() == 0) return erro(nenhum);
        return resposta(1).put("pedidos", lista);
    }

    private JSONObject detalhePedido(int id) throws JSONException {
        JSONObject pedido = buscar("pedidos", "id", id);
        if (pedido == null) return erro("Pedido não encontrado");
        int idEndereco = pedido.getInt("id_endereco");
        JSONObject json = new JSONObject()
                .put("id", id)
                .put("status", pedido.getString("status"))
                .put("entrega", idEndereco == 0 ? 0 : 1)
                .put("nome_entrega", pedido.getString("titulo_forma_entrega"))
                .put("forma_pagamento", pedido.getString("forma_pagamento"))
                .put("idEndereco", idEndereco)
                .put("bandeira", pedido.getString("bandeira"));
        for (String campo : new String[]{"troco_para", "dinheiro", "cartao", "subtotal", "valor_embalagem",
                "taxa_entrega", "total"}) {
            json.put(campo, pedido.getDouble(campo));
        }
        JSONArray itens = new JSONArray();
        for (JSONObject linha : filtrar("composicoes_item_pedido", "id_pedido", id)) {
            JSONObject produto = buscar("produtos", "id", linha.getInt("id_produto"));
            itens.put(new JSONObject()
                    .put("item_pedido_id", linha.getInt("id_item_pedido"))
                    .put("produto", produto == null ? "" : produto.getString("nome"))
                    .put("quantidade", linha.getInt("quantidade"))
                    .put("preco_unitario", linha.getDouble("preco"))
                    .put("composto", produto == null ? 0 : produto.optInt("composto"))
                    .put("dependente", linha.getInt("dependente")));
        }
        return resposta(1).put("pedido", json).put("itens", itens);
    }

    // ---------------------------------------------------------------- auxiliares

    private static JSONObject resposta(int success) throws JSONException {
        return new JSONObject().put("success", success).put("error", 1 - success);
    }

    private static JSONObject erro(String message) throws JSONException {
        return resposta(0).put("message", message);
    }

    private JSONObject buscar(String lista, String chave, long valor) throws JSONException {
        List<JSONObject> achados = filtrar(lista, chave, valor);
        return achados.isEmpty() ? null : achados.get(0);
    }

    private List<JSONObject> filtrar(String lista, String chave, long valor) throws JSONException {
        List<JSONObject> achados = new ArrayList<>();
        JSONArray array = dados.getJSONArray(lista);
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optLong(chave, -1) == valor) achados.add(array.getJSONObject(i));
        }
        return achados;
    }

    private int proximoId(String lista) throws JSONException {
        int maior = 0;
        JSONArray array = dados.getJSONArray(lista);
        for (int i = 0; i < array.length(); i++) maior = Math.max(maior, array.getJSONObject(i).getInt("id"));
        return maior + 1;
    }

    // Ids e quantidades chegam como texto ("12" ou, vindo de um double, "12.0"); inválido vale 0.
    private static int inteiro(String texto) {
        return (int) decimal(texto);
    }

    private static double decimal(String texto) {
        try {
            double valor = texto == null ? 0 : Double.parseDouble(texto.trim());
            return Double.isFinite(valor) ? valor : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
