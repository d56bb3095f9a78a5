// Stand-in for the DNIe card's JCA provider: signs SHA1withRSA by handing on to Bouncy Castle.
package com.pelvera.dnie;

import java.security.Provider;

public class DNIeJCAProvider extends Provider {
    public DNIeJCAProvider() {
        super("DNIeJCAProvider", "1.0", "DNIe card stand-in");
        put("Signature.SHA1withRSA", "org.bouncycastle.jcajce.provider.asymmetric.rsa.DigestSignatureSpi$SHA1");
    }
}
