/*
 * Turns an automata set into the "spaceex" format through SpaceExEncoder. dump writes the model
 * and its configuration to a pair of files sharing a base name. encode returns only the model
 * text.
 */
package encoder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import model.automata.Generator;

import transformer.AutomataSet;

public class SpaceExEncoderDriver {

    /**
     * The base name comes from Generator.generate() unless the prefix is longer than 4 characters
     * and contains "_". For prefixes longer than 4 characters, the chosen name then has spaces
     * turned into underscores and dots removed, so "my_run.1" becomes "my_run1". A prefix of 4 or
     * fewer characters keeps the generated name as it is.
     */
    public static File[] dump( AutomataSet auts, String prefix) {

        String fileName = Generator.generate();
        if( prefix.length() > 4) {
            if ( prefix.contains("_")) {
                fileName = prefix;
            }
            fileName = fileName.replaceAll(" ", "_");
            fileName = fileName.replaceAll("\\.", "");
        }
        File autFile = new File(fileName + ".xml");
        File confFile = new File(fileName + ".conf");

        FileWriter fw1 = null;
        FileWriter fw2 = null;
        try {
            // Files are created only when absent, but FileWriter replaces any earlier content.
            if (!autFile.exists()) {
                autFile.createNewFile();
            }
            if (!confFile.exists()) {
                confFile.createNewFile();
            }

             SpaceExEncoder encoder = new SpaceExEncoder(auts);


            fw1 = new FileWriter(autFile);
            fw1.write(encoder.encode_chen());

            fw2 = new FileWriter(confFile);
            fw2.write(encoder.genConf_chen());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes whichever writers were opened, so a failure on the first file does not leave
            // the second open.
            try {
                if (fw1 != null) {
                    fw1.close();
                }
                if (fw2 != null) {
                    fw2.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new File[]{autFile, confFile};
    }


    public static String encode(  AutomataSet auts){

        SpaceExEncoder encoder = new SpaceExEncoder(auts);
        return encoder.encode_chen();
    }
}
