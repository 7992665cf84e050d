/*
 * Renders automata as plain-text blocks for the "phaver" format. An instance holds one automaton,
 * and its encode method writes, in order, the header, the controlled variables, the sync labels,
 * each location with its outgoing transitions, and the initial condition. The static encode writes
 * a block for the main automaton, then one for each automaton from getIntAutomata, then one for
 * the property automaton. It then adds a composition line joining their ids with " & ", a
 * reachability command, and a trailing comment listing their final locations. Throughout,
 * "variables" means the automaton's variables followed by its mask words.
 */
package encoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;

import transformer.AutomataSet;
import transformer.AutomataUtils;

public class PhaverEncoderDriver {

    /**
     * The automaton rendered by encode; setAut lets one instance render another automaton.
     */
    Automata aut;

    public void setAut( Automata aut) {
        this.aut = aut;
    }

    public PhaverEncoderDriver( Automata aut) {
        this.aut = aut;
    }

    /**
     * The section order below is the order the output keeps; for id "A" the text starts "automaton
     * A\n" and ends "end\n".
     */
    public String encode() {
        StringBuilder strb = new StringBuilder();

        strb.append("automaton " + aut.getId() + "\n");
        strb.append(encodeCtrlVar());

        strb.append(encodeSynlabs());

        strb.append(encodeLocations());

        strb.append(encodeInit());

        strb.append("end\n");
        return strb.toString();
    }

    /**
     * Puts the initial location first, then sets every variable and mask word to zero; with
     * initial "l0" and variables x, y this gives "initially : l0 & x==0 & y==0 ;\n".
     */
    private String encodeInit() {
        StringBuilder strb = new StringBuilder();
        strb.append("initially : ");
        strb.append(aut.getInitial().getId() + " ");
        if (variables().size() > 0) {
            for (Variable var : variables()) {
                strb.append("& " + var.getId() + "==0 ");
            }
        }
        strb.append(";\n");
        return strb.toString();
    }

    /**
     * Every location gets the same wait block from encodeClock, since no per-location flows are
     * read here; each outgoing transition, found through AutomataUtils.transBySource, then takes
     * its own tab-indented line.
     */
    private String encodeLocations() {
        StringBuilder strb = new StringBuilder();
        for ( Location loc : aut.getLocations()) {

            strb.append("loc " + loc.getId() + ": ");
            strb.append("while " + inv2str(loc.getInvariant()) + " ");
            strb.append("wait { " + encodeClock() + " };\n");

             Set< Transition> trans = AutomataUtils.transBySource(aut, loc);
            for ( Transition tr : trans) {
                strb.append("\t");
                strb.append("when " + guard2str(tr.getGuard()) + " ");
                // The sync name is "id_label", the same form encodeSynlabs declares, so both must
                // change together.
                strb.append("sync " + tr.getId() + "_" + tr.getLabel() + " ");
                // The do block is written only for a non-null action list; an empty list still
                // gives "do {}".
                if (tr.getAction() != null) {
                    strb.append("do {" + actionToStr(tr.getAction()) + "}");
                }
                strb.append(" goto " + tr.getTarget().getId());
                strb.append(";\n");

            }

        }
        return strb.toString();
    }

    /**
     * A null or empty guard list becomes the literal "true"; otherwise the guards are joined as a
     * conjunction.
     */
    private String guard2str( List< String> guards) {
        if (guards != null && !guards.isEmpty()) {
            return String.join(" & ", guards);

        }

        return "true";
    }

    private String inv2str(List<String> inv) {
        if (inv != null && !inv.isEmpty()) {
            return String.join(" & ", inv);
        }

        return "true";
    }

    /**
     * Callers pass only non-null lists; an empty list yields an empty string.
     */
    private String actionToStr( List< String> actions) {

        return String.join(" & ", actions);
    }

    /**
     * Each entry is prefixed with " & " and only the first two characters are cut. With x and y
     * both of derivative 1, the builder holds " & x'==1 & y'==1" and the result is " x'==1 &
     * y'==1", which keeps a leading space. With no variables it returns "".
     */
    private String encodeClock() {
        StringBuilder strb = new StringBuilder();
        for ( Variable var : variables()) {
            strb.append(" & " + var.getId() + "'==" + var.getDerivate());
        }
        if (strb.length() < 2) {
            return "";
        }
        return strb.substring(2, strb.length());
    }

    /**
     * The automaton's variables, then its mask words.
     */
    private List< Variable> variables() {
        // A new list is built on each call, so appending the mask words leaves the automaton's own
        // variable list unchanged.
        List< Variable> vars = new ArrayList<>(aut.getVariables());
        vars.addAll(aut.getMaskWords());
        return vars;
    }

    private String encodeCtrlVar() {
        StringBuilder strb = new StringBuilder();
        strb.append("contr_var: ");
        if (variables().size() > 0) {
            for ( Variable var : variables()) {
                strb.append(var.getId() + ", ");
            }

        }
        // Each id is followed by ", " and the last two characters are cut, so x, y gives
        // "contr_var: x, y;\n".
        return strb.substring(0, strb.length()-2) + ";\n";
    }

    private String encodeSynlabs() {
        StringBuilder strb = new StringBuilder();
        strb.append("synclabs: ");
        for ( Transition t : aut.getTransitions()) {
            // Labels use the same "id_label" form as the sync clauses; the final comma is cut on
            // the next line.
            strb.append(t.getId()+"_" + t.getLabel() + ",");
        }
        return strb.substring(0, strb.length() - 1) + ";\n";
    }

    /**
     * Builds the final-location ids joined by " ~ " in block order: main first, then the int
     * automata, then the property automaton, each included only when its source is non-null.
     */
    private static String finalStats( AutomataSet auts) {
        String buf = auts.getAutomata().getFinal().getId() ;
        if (auts.getIntAutomata() != null ) {
            for ( Automata ia : auts.getIntAutomata()) {
                buf += " ~ " + ia.getFinal().getId();
            }
        }
        if (auts.getPropAut() != null) {
            buf += " ~ " + auts.getPropAut().getFinal().getId();
        }

        return buf;
    }

    private static String encodeReachable( AutomataSet auts) {

        // The final-state list is written as a comment line with no trailing newline.
        return "r = automata.reachable;\n\nr.print;\n\n" + "// " + finalStats(auts);
    }

    public static String encode( AutomataSet auts) {

        String s = "";
        String buf = "";

         Automata aut = auts.getAutomata();
        s += new PhaverEncoderDriver(aut).encode();
        s += "\n\n";
        if (auts.getIntAutomata() != null) {
            for ( Automata iaut : auts.getIntAutomata()) {
                s += new PhaverEncoderDriver(iaut).encode();
                s += "\n\n";
                // buf gathers " & id" for each extra automaton so the composition line can list
                // them after the main one.
                buf += " & " + iaut.getId();
            }

        }

        if (auts.getPropAut() != null) {
            // No blank lines follow the property block, so the composition line comes right after
            // its "end\n".
            s += new PhaverEncoderDriver(auts.getPropAut()).encode();
            buf += " & " + auts.getPropAut().getId();
        }
        // buf longer than the bare " & " means at least one extra id was added; with main "M" and
        // int automaton "I1" the line is "automata = M & I1;".
        if (buf.length() > 3) {
            buf = "automata = " + aut.getId() + buf + ";";
        } else {
            buf = "automata = " + aut.getId() + ";";
        }
        s += buf + "\n\n";
        s += encodeReachable(auts);
        return s;
    }
}
