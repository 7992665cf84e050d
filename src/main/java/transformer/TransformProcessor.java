/*
 * Turns an interrupt sequence diagram into an AutomataSet in a fixed order. Fragments become
 * automata, time constraints become timer variables with resets and guards on those automata, and
 * the first property, if any, is transformed. The interrupt automata are then merged, and the
 * sizes of the merged automaton are printed. Each later step edits the automata built by the
 * fragment step, so the order cannot be changed.
 */
package transformer;

import model.automata.Automata;
import model.isd.InterruptSeqenceDiagram;

import transformer.constrain.ConstrainTranslator;
import transformer.fragment.FragmentTransformDriver;
import transformer.property.PropertyTransform;

public class TransformProcessor {

    public static AutomataSet process(InterruptSeqenceDiagram isd) {
        System.out.println("Start to transform ISD model into LHA model...");
        long st = System.currentTimeMillis();

        isd.changeProperties();

        // fragment (sd) -> automata
        FragmentTransformDriver ft = new FragmentTransformDriver(isd);
        AutomataSet auts = ft.proc();
        
        // time constrain -> variable:timer
        ConstrainTranslator ct = new ConstrainTranslator(isd.getConstrains(), auts);
        // Must run after ft.proc(), because it looks up constraint events in the automata that
        // call produced.
        ct.translate_chen();
        
        // property -> timer
        if(isd.getProperties() != null && isd.getProperties().size() > 0) {
            // Only the first property of the list is transformed; any further properties are not
            // used here.
            PropertyTransform pt = new PropertyTransform(auts, isd.getProperties().get(0));
            pt.transform();
        }
        
        // merge automata
        auts.mergeIntAut();

        long ed = System.currentTimeMillis();
        // Read only after mergeIntAut() has run, so the counts describe the merged automaton.
        Automata aut = auts.getMergeIntAut();
        int locs = aut.getLocations().size();
        int trans = aut.getTransitions().size();
        System.out.println(String.format("# of Loc: %d\n# of Tran: %d\n", locs, trans));

        return auts;
    }
}
