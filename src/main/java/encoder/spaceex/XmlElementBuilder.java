/*
 * Static helpers that turn parameters, locations, transitions, binds and components into dom4j
 * elements for the "spaceex" format. componentToElem writes a component's params first, then its
 * locations, then its transitions. Locations take their location order as the id attribute, and
 * transitions refer to source and target through that same order number, so the two stay
 * consistent. Flows and guards are joined with " & ".
 */
package encoder.spaceex;

import java.util.ArrayList;
import java.util.List;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XmlElementBuilder {

    public static Document doc = DocumentHelper.createDocument();
    /**
     * Links a variable id to its derivative in a flow, as in "x'==1".
     */
    public static final String ASSIGN = "'==";
    public static final String AND = " & ";

    public static Element of( String tag) {
        return DocumentHelper.createElement(tag);
    }

    /**
     * Builds an element with text content, for example a label or guard.
     */
    public static Element of( String tagName,  String content) {
        return of(tagName).addText(content);
    }

    public static Element of( String tag,  String attrKey,  String attrValue) {
        return of(tag).addAttribute(attrKey, attrValue);
    }

    /**
     * Copies every Parameter field into an attribute, with the two dimensions and the local flag
     * written as text, such as d1="1" and local="false".
     */
    public static Element paramterToElem( Parameter param) {
        Element elem = of("param");
        elem.addAttribute("name", param.name);
        elem.addAttribute("type", param.type);
        elem.addAttribute("d1", String.valueOf(param.d1));
        elem.addAttribute("d2", String.valueOf(param.d2));
        elem.addAttribute("local", String.valueOf(param.isLocal));
        elem.addAttribute("dynamics", param.dynamics);
        return elem;
    }

    public static Element transitionToElem( Transition tran) {
        Element tranElem = of("transition");
        // Source and target use the location order, matching the id that locationToElem gives each
        // location, not the location's name.
        tranElem.addAttribute("source", String.valueOf(tran.getSource().getOrder()));
        tranElem.addAttribute("target",String.valueOf(tran.getTarget().getOrder()));

        // The label text is the transition id, which is also the name of the label parameter built
        // by Parameter.of(Transition).
        tranElem.add(of("label", tran.getId()));
        // Guard and assignment elements are written only for non-null, non-empty lists.
        if (tran.getGuard() != null && !tran.getGuard().isEmpty()) {
            tranElem.add(of("guard", String.join(" & ", tran.getGuard())));
        }

        if (tran.getAction() != null && !tran.getAction().isEmpty()) {
            tranElem.add(of("assignment", String.join(" & ", tran.getAction())));
        }

        return tranElem;
    }

    public static Element bindToElem( Bind bind) {
        Element elem = of("bind");

        elem.addAttribute("component", bind.getComponent().getName())
                .addAttribute("as", bind.getAlias());
        // Each map element carries the parameter name both as its key attribute and as its text,
        // so "x" becomes <map key="x">x</map>, binding the component's x to the system's x.
        bind.getMap().stream().map(v -> {
            Element e = of("map",v);
            e.addAttribute("key", v);
            return e;
        }).forEach(x -> {
            elem.add(x);
        });
        return elem;
    }

    /**
     * Uses the variable's default derivative, ignoring any flow given by a location.
     */
    private static String flowAssign( Variable var) {
        return var.getId() + "'==" + var.getDerivate();
    }

    /**
     * Builds a location element with its invariant and the flow of every variable,
     * e.g. <location id="2" name="OnHold"><invariant>...</invariant><flow>x'==1 &amp; y'==1</flow></location>
     */
    public static Element locationToElem( Automata aut, Location loc) {
        Element locElem = of("location");

        locElem.addAttribute("id", String.valueOf(loc.getOrder()));
        locElem.addAttribute("name", loc.getId());

        if (loc.getInvariant() != null && !loc.getInvariant().isEmpty()) {
            Element invElem = of("invariant");
            invElem.addText(String.join(" & ", loc.getInvariant()));
            locElem.add(invElem);
        }

         List<String> flows = new ArrayList<>();

        // Flows for the id and priority backups come first; mask words get no flow.
        if( aut.getIdBackup() != null)
            flows.add(flowAssign(aut.getIdBackup()));

        if (aut.getPriBackup() != null)
            flows.add(flowAssign(aut.getPriBackup()));

        if (loc.getFlows() != null) {

            // every variable gets a flow: the location's own one if present, otherwise its default derivative
             for ( Variable var : aut.getVariables()) {
                // The lookup depends on how Variable defines equality. With flows {x: 2}, and
                // variables x and y where y's derivative is 1, the result is "x'==2 & y'==1".
                if (!loc.getFlows().containsKey(var)) {
                    flows.add(flowAssign(var));
                } else {
                    flows.add(var.getId() + ASSIGN + loc.getFlows().get(var));
                }
            }
        } else {
            aut.getVariables().forEach(x -> flows.add(flowAssign(x)));
        }

        // The flow element is left out only when there are no backups and no variables.
        if( !flows.isEmpty()) {
            Element flowElem = of("flow").addText(String.join(AND, flows));
            locElem.add(flowElem);
        }

        return locElem;
    }

    public static Element componentToElem( Component component) {
        Element compo = of("component");
        // The id is the automaton id, the same value Component.getName gives to the bind's
        // component attribute.
        compo.addAttribute("id", component.getAut().getId());

        component.getParams().stream().map(p -> paramterToElem(p)).forEach(e -> compo.add(e));
        final Automata aut = component.getAut();
        aut.getLocations().stream().map(loc->locationToElem(aut, loc)).forEach(
                e -> compo.add(e));
        aut.getTransitions().stream().map(t -> transitionToElem(t)).forEach(
                e -> compo.add(e));

        return compo;
    }

    public static Element networkAutomatToElem( NetworkAutomata networkAut) {
        Element autsElem = of("sspaceex");
        return autsElem;
    }
}
