// Stand-in for the platform's URL service: the client's domain context URL is the system property
// "domain.contextUrl" (default http://localhost:8080/ierp).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://localhost:8080/ierp");
    }
}
