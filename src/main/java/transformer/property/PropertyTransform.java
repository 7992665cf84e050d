/*
 * Classifies a property's raw text as a data race, an atomicity or a time-out constraint, and
 * stores the parsed pieces in `info` during construction. `transform` then picks the automaton
 * that holds the events and runs the matching transformer. For data race and atomicity, the
 * resulting property automaton is stored in the `AutomataSet`.
 */
package transformer.property;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.automata.Automata;
import model.isd.Property;
import model.isd.SimpleTimeConstrain;

import transformer.AutomataSet;
import transformer.AutomataUtils;

public class PropertyTransform {

	private final AutomataSet auts;
	private final Property prop;

	/**
	 * Matches "a<b" anywhere in the text; group 1 is a and group 2 is b.
	 */
	private final static String regExpDataRace = "([a-zA-Z0-9_]+)<([a-zA-Z0-9_]+)";
	private static final Pattern patternDataRace = Pattern.compile(regExpDataRace);

	/**
	 * Greedy match between the outermost braces, e.g. "{a,b,c}" yields "a,b,c". The split does not
	 * trim, so "{a, b}" yields " b".
	 */
	private final static String regExpAtom = "\\{(.*)\\}";
	private final static Pattern patternAtom = Pattern.compile(regExpAtom);

	/**
	 * Holds a List<String> for the data-race and atomicity types, or a `SimpleTimeConstrain` for
	 * time-out; the casts in `transform` depend on this.
	 */
	private Object info;

	public PropertyTransform(AutomataSet auts, Property prop) {
		this.auts = auts;
		this.prop = prop;

		postInit();
	}

	private void postInit() {

		String raw = this.prop.getRawData();
		Matcher macher = null;
		info = raw;
		// The order of checks is data race, then atomicity, otherwise time-out. Any text
		// containing "-" is never a data race. Since `find` matches anywhere, "{a<b}" is
		// classified as a data race, not atomicity.
		if (!raw.contains("-") && (macher = patternDataRace.matcher(raw)).find()) {// data_race
			info = Arrays.asList(macher.group(1), macher.group(2));
			this.prop.setType(Property.Type.DataRace);
		} else {

			if ((macher = patternAtom.matcher(raw)).find()) {// atomicty
				info = Arrays.asList(macher.group(1).split(","));
				this.prop.setType(Property.Type.Atomicity);
			} else {
				SimpleTimeConstrain cons = SimpleTimeConstrain.convertFromProp(raw);
				info = cons;
				this.prop.setType(Property.Type.TimeOut);
			}

		}

	}

	/**
	 * Returns the main automata if it contains all events, otherwise the first
	 * interrupt automata that does; falls back to the main automata.
	 */
	private Automata eventsInAut(String... events) {
		Automata aut = auts.getAutomata();
		if (!AutomataUtils.containsEvent(aut, events)) {
			for (Automata ia : auts.getIntAutomata()) {
				if (AutomataUtils.containsEvent(ia, events)) {
					aut = ia;
					break;
				}
			}
		}
		return aut;
	}

	public boolean transform() {

		Automata aut = null;
		if (this.prop.getType() == Property.Type.DataRace) {
			List<String> events = (List<String>) this.info;
			Automata aut0 = eventsInAut(events.get(0));
			Automata aut1 = eventsInAut(events.get(1));
			// The pair is passed swapped: for "x<y", y transitions (from aut1) become the start
			// edges and x transitions (from aut0) become the end edges.
			aut = new DataRacePropertyTransformer(events.get(1), events.get(0), aut1, aut0).transform();
			this.auts.setPropAut(aut);
		} else if (this.prop.getType() == Property.Type.Atomicity) {
			List<String> events = (List<String>) this.info;
			// One automaton is chosen that should contain all the listed events.
			Automata aut0 = eventsInAut(events.toArray(new String[0]));
			aut = new AtomicityPropertyTransformer(events, aut0, this.auts.getIntAutomata()).transform();
			this.auts.setPropAut(aut);
		} else if (this.prop.getType() == Property.Type.TimeOut) {
			SimpleTimeConstrain stc = (SimpleTimeConstrain) this.info;
			Automata aut0 = eventsInAut(stc.getLowEvent(), stc.getUpEvent());
			// The timeout transformer returns aut0 itself after changing it, so on this path
			// nothing is stored with `setPropAut`.
			aut = new TimeoutPropertyTransformer(stc, aut0, this.auts).transform();
		} else {
			System.out.println("Unsupported property : " + this.info);
			return false;
		}

		return true;
	}

}
