// Part of the backend stand-in: the CA file host. GET /ca/<task>/<endpoint>/index.json lists the CA
// zip; GET /ca/<task>/<name>.zip holds <name>.der (the stand-in CA) and <name>.sha1 (its
// SHA1withRSA signature by the key whose public half the SDK ships as assets/mypublic.pem).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.security.Signature;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class CaRoutes implements StubServer.Area {
    private static final long INDEX_VALIDITY_MILLIS = 30L * 24 * 3600 * 1000;
    private State state;

    @Override
    public void register(StubServer server) {
        state = server.state();
        server.route("/ca/", this::serve);
    }

    private void serve(HttpExchange ex) throws Exception {
        if (!"GET".equals(ex.getRequestMethod())) {
            Http.sendJson(ex, 405, Http.result(405, "Method not allowed"));
            return;
        }
        State.Data d = state.data();
        String[] parts = ex.getRequestURI().getPath().substring("/ca/".length()).split("/");
        String task = parts[0];
        if (parts.length == 3 && "index.json".equals(parts[2])
                && ("app".equals(task) && parts[1].equals(d.brandID) || "pix".equals(task) && d.pixEndpoints.contains(parts[1]))) {
            Map<String, Object> entry = Map.of("A01", d.caName, "A02", 0,
                    "A03", System.currentTimeMillis() + INDEX_VALIDITY_MILLIS, "A04", 0, "A05", d.caName + ".zip");
            Http.sendJson(ex, 200, Map.of("CA_HEADER", List.of(entry)));
        } else if (parts.length == 2 && ("app".equals(task) || "pix".equals(task)) && parts[1].equals(d.caName + ".zip")) {
            Http.send(ex, 200, "application/zip", zip(d.caName));
        } else {
            Http.sendJson(ex, 404, Http.result(404, "Not found"));
        }
    }

    private byte[] zip(String name) throws Exception {
        byte[] der = Tls.caCertificate().getEncoded();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(Tls.caSigningKey());
        signer.update(der);
        byte[] sig = signer.sign();
        if (state.badCaSignature()) {
            sig[sig.length / 2] ^= 0x5a;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(name + ".der"));
            zip.write(der);
            zip.putNextEntry(new ZipEntry(name + ".sha1"));
            zip.write(sig);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
