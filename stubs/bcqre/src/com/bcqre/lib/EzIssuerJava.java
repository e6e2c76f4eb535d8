// Stand-in for the bcqre issuer library (com.bcqre.lib.EzIssuerJava) that the service loads by name at start-up;
// not part of the service. LoadProfile1 reads the profile file and fails when it cannot.
package com.bcqre.lib;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class EzIssuerJava {

    private byte[] profile;

    public void LoadProfile1(String path) throws IOException {
        profile = Files.readAllBytes(Paths.get(path));
    }
}
