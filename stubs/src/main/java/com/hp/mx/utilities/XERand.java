// Stand-in for HP SIM's random number source (com.hp.mx.utilities.XERand): a plain SecureRandom.
package com.hp.mx.utilities;

import java.security.SecureRandom;

public class XERand {
    public static SecureRandom newRNG(boolean flag) {
        return new SecureRandom();
    }
}
