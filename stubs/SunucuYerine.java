/*
 * Stand-in for the maker's update, licence and billing server, which can't be had. It is not that
 * server: it only lets the app's update, licence and purchase paths run on this machine.
 *   GET /saha-gozetim/surum  -> the version JSON Guncelleme reads; the APK itself at /saha-gozetim/indir
 *   GET /lisans?cihaz=...    -> always refuses (404, no licence code, ever)
 *   GET /satin-al?cihaz=...  -> a plain page saying the payment was not made
 * Run: java stubs/SunucuYerine.java PORT APK VERSIONCODE VERSIONNAME
 * and start the app's JVM with -Dsahagozetim.sunucu=http://localhost:PORT
 * Tests call SunucuYerine.baslat(0, apk, kod, surum) for a free port. Only the JDK is used.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SunucuYerine {

    /** Gelen isteklerin yolu ve sorgusu, geliş sırasıyla (örn. "/lisans?cihaz=..."). */
    public static final List<String> ISTEKLER = new CopyOnWriteArrayList<>();

    /** Sunucuyu yerel adreste [port]'ta (0: boş bir port) başlatır ve döndürür. */
    public static HttpServer baslat(int port, Path apk, long kod, String surum) throws IOException {
        HttpServer sunucu = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        sunucu.createContext("/saha-gozetim/surum", x -> {
            String indir = "http://" + x.getRequestHeaders().getFirst("Host") + "/saha-gozetim/indir";
            yanitla(x, 200, "application/json", ("{\"kod\": " + kod + ", \"surum\": \"" + surum + "\", \"boyut\": "
                + Files.size(apk) + ", \"indir\": \"" + indir + "\"}").getBytes(StandardCharsets.UTF_8));
        });
        sunucu.createContext("/saha-gozetim/indir", x ->
            yanitla(x, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk)));
        sunucu.createContext("/lisans", x ->
            yanitla(x, 404, "text/plain; charset=utf-8", "Bu cihaz için lisans kodu yok.".getBytes(StandardCharsets.UTF_8)));
        sunucu.createContext("/satin-al", x ->
            yanitla(x, 200, "text/html; charset=utf-8",
                "<html><body><p>Ödeme yapılmadı. Lisans verilmedi.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        sunucu.start();
        return sunucu;
    }

    private static void yanitla(HttpExchange x, int durum, String tur, byte[] govde) throws IOException {
        ISTEKLER.add(x.getRequestURI().toString());
        System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> " + durum);
        x.getResponseHeaders().set("Content-Type", tur);
        x.sendResponseHeaders(durum, govde.length);
        try (OutputStream cikis = x.getResponseBody()) {
            cikis.write(govde);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 4) {
            System.err.println("Kullanım: java stubs/SunucuYerine.java PORT APK VERSIONCODE VERSIONNAME");
            System.exit(2);
        }
        HttpServer s = baslat(Integer.parseInt(args[0]), Path.of(args[1]), Long.parseLong(args[2]), args[3]);
        System.out.println("SunucuYerine: http://localhost:" + s.getAddress().getPort()
            + "  (uygulama: -Dsahagozetim.sunucu=http://localhost:" + s.getAddress().getPort() + ")");
    }
}
