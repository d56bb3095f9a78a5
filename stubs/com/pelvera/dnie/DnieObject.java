// Stand-in for the DNIe card's script objects: the card's private key and certificate chain, read from a
// PKCS12 file that stands for the card. Scriptable, so they reach plug-ins unwrapped.
package com.pelvera.dnie;

import org.mozilla.javascript.ScriptableObject;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Security;

public class DnieObject extends ScriptableObject {
    private final Object value;

    public DnieObject(Object value) {
        this.value = value;
    }

    /** Returns the card's private key and its certificate chain. */
    public static DnieObject[] readCard(String sCardFile, String sPin) throws Exception {
        if (Security.getProvider("DNIeJCAProvider") == null) {
            Security.addProvider(new DNIeJCAProvider());
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(sCardFile)) {
            keyStore.load(in, sPin.toCharArray());
        }
        String sAlias = keyStore.aliases().nextElement();
        return new DnieObject[] {
                new DnieObject(keyStore.getKey(sAlias, sPin.toCharArray())),
                new DnieObject(keyStore.getCertificateChain(sAlias))
        };
    }

    public Object getObject() {
        return value;
    }

    @Override
    public String getClassName() {
        return "DnieObject";
    }
}
