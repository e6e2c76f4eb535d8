// Stand-in for Amazon S3; not part of the service. It answers HeadBucket (HEAD /<bucket>, path-style) with 200
// when <folder>/<bucket> is a folder and 404 otherwise. Start: S3Server <port> <folder>, then point the SDK at
// it with AWS_ENDPOINT_URL_S3=http://127.0.0.1:<port> (or -Daws.endpointUrlS3=...); an IP address as endpoint
// host makes the SDK use path-style requests.
package stubs.s3;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class S3Server {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("S3 stand-in on http://127.0.0.1:" + server.getAddress().getPort() + ", buckets in " + args[1]);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ex -> {
            String bucket = ex.getRequestURI().getPath().substring(1);
            boolean found = ex.getRequestMethod().equals("HEAD") && !bucket.isEmpty() && !bucket.contains("/")
                    && new File(folder, bucket).isDirectory();
            ex.sendResponseHeaders(found ? 200 : 404, -1);
            ex.close();
        });
        server.start();
        return server;
    }
}
