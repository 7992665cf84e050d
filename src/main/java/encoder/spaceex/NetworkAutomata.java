/*
 * Builds, once in the constructor, a component for the main automaton and one for each automaton
 * from getIntAutomata. It then collects every non-local parameter of those components into one
 * list. A parameter found in several components is added once for each of them.
 */
package encoder.spaceex;

import java.util.ArrayList;
import java.util.List;

import transformer.AutomataSet;

public class NetworkAutomata {

     AutomataSet auts;
    List< Component> components;
    List< Parameter> params;

    public NetworkAutomata( AutomataSet auts) {
        this.auts = auts;
        params = new ArrayList<>();
        components = new ArrayList<>();
        init();
    }

    private void init() {

        // The main automaton goes first, so the collected parameters start with its own.
        components.add(Component.of(auts, auts.getAutomata()));
        auts.getIntAutomata().forEach(iaut -> {
            components.add(Component.of(auts, iaut));
        });

        components.forEach(compo -> {
            compo.getParams().stream().filter(param -> {
                return !param.isLocal();
            }).forEach(param -> {
                params.add(param);
            });
        });
    }

}
