/*
 * Dispatches an automata set to the "phaver" or "spaceex" text encoder by a case-insensitive type
 * name; any other name prints an error and returns null.
 */
package encoder;

import transformer.AutomataSet;

public class EncoderDriver {

    public static String encode( AutomataSet auts,  String type) {
        if ( "phaver".equalsIgnoreCase(type)) {
            return PhaverEncoderDriver.encode(auts);
        } else if ( "spaceex".equalsIgnoreCase(type)) {
            return SpaceExEncoderDriver.encode(auts);
        } else {
            System.err.println("unsupport enoding type : " + type);
            return null;
        }

    }

}
