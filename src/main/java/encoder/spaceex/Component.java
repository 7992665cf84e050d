/*
 * Pairs one automaton with the list of parameters it declares for the "spaceex" model. The factory
 * fills this list in a fixed order: the set's global id and priority, then the automaton's id and
 * priority backups when present, then its variables, mask words and transition labels. Both the
 * XML param elements and the bind maps follow this order.
 */
package encoder.spaceex;

import java.util.ArrayList;
import java.util.List;

import model.automata.Automata;

import transformer.AutomataSet;

public class Component {

    Automata aut;
    /**
     * Filled only through addParam; getParams hands out this same list.
     */
    List<Parameter> params = new ArrayList<>();

    public String getName() {
        return aut.getId();
    }

    public Automata getAut() {
        return aut;
    }

    public void setAut(Automata aut) {
        this.aut = aut;
    }

    public List<Parameter> getParams() {
        return params;
    }

    public void addParam(Parameter param) {
        params.add(param);
    }

    /**
     * Every component gets the two global parameters, so several components share those names, and
     * SpaceexModel declares each name only once.
     */
    public static Component of( AutomataSet auts,  Automata aut) {
        Component component = new Component();
        component.setAut(aut);
        // setup globle id and priority
        component.addParam(Parameter.of(auts.getGlobleAutId()));
        component.addParam(Parameter.of(auts.getGlobleAutPriority()));

        // The backup parameters are added only when the automaton has them; XmlElementBuilder also
        // gives these two a flow in every location.
        if (aut.getIdBackup() != null) {
            component.addParam(Parameter.of(aut.getIdBackup()));
        }
        if (aut.getPriBackup() != null) {
            component.addParam(Parameter.of(aut.getPriBackup()));
        }

        aut.getVariables().forEach(var -> component.addParam(Parameter.of(var)));

        // setup masked word
        aut.getMaskWords().forEach(mw -> component.addParam(Parameter.of(mw)));

        // setup transition label
        aut.getTransitions().forEach(tran -> component.addParam(Parameter.of(tran)));

        return component;
    }
}
