/*
 * Root of a parsed diagram: it holds the interacting objects, constraints, messages, properties
 * and a mask-word map alongside the inherited interaction list. Each constructor call overwrites
 * the static isd field, so getInstance returns the most recently constructed diagram, or null
 * before any has been built. getEvents flattens the messages into sender and receiver events.
 * changeProperties rewrites comparisons between two non-numeric operands into difference form.
 * theVarifiedProperty chooses the text to check.
 */
package model.isd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterruptSeqenceDiagram extends CombinedFragment {

	private List<InteractObject> objects;

	private List<Constrain> constrains;

	/**
	 * messages and maskWord are final and have no setters, so they are filled only through the
	 * references their getters return.
	 */
	private final List<Message> messages;

	private List<Property> properties;

	private final Map<String, String> maskWord;
	/**
	 * Static and public, so any code can read or replace the current diagram; the constructor
	 * assigns it last, after all lists exist.
	 */
	public static InterruptSeqenceDiagram isd = null;


	public InterruptSeqenceDiagram() {
		// The implicit CombinedFragment constructor has already set the combined-fragment type and
		// a "CombinedFragment_N" id, and both are replaced here; the counter still advances.
		super.setType(InteractionType.Diagram);
		this.setId("isd");
		objects = new ArrayList<InteractObject>();
		constrains = new ArrayList<Constrain>();
		messages = new ArrayList<Message>();
		properties = new ArrayList<Property>();
		maskWord = new HashMap<String, String>();
		isd = this;
	}

	/**
	 * The pattern allows zero digits, so "" counts as a number; "12" is a number, while "-3",
	 * "1.5" and " 5" are not because signs, points and spaces don't match.
	 */
	public boolean isNum(String s) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(s);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Copies the list, clears it and re-adds every property in its old order, rewriting the raw
	 * text in place. For example, "x<=y" becomes "x-y<=0" and "x<5" stays as it is. Properties
	 * with neither "<=" nor "<", such as ">" forms, are re-added unchanged.
	 */
	public void changeProperties() {
		List<Property> temp = new ArrayList<Property>();
		temp.addAll(properties);
		properties.clear();
		for (int i = 0; i < temp.size(); i++) {
			Property p = temp.get(i);
			String s = p.getRawData();

			// "<=" must be tested first because it also contains "<"; splitting "x<=y" on "<"
			// would leave "=y" as the right operand.
			if (s.contains("<=")) {
				String[] ss = s.split("<=");
				// Operands are not trimmed, so "x <= 5" is rewritten too, as "x - 5<=0", because "
				// 5" fails isNum.
				if (!this.isNum(ss[0]) && !this.isNum(ss[1]))
					p.setRawData(ss[0] + "-" + ss[1] + "<=0");
			} else if (s.contains("<")) {
				String[] ss = s.split("<");
				if (!this.isNum(ss[0]) && !this.isNum(ss[1])) {
					p.setRawData(ss[0] + "-" + ss[1] + "<0");
				}
			}
			properties.add(p);
		}
	}

	public static InterruptSeqenceDiagram getInstance() {
		return isd;
	}

	public List<InteractObject> getObjects() {
		return objects;
	}

	public void setObjects(List<InteractObject> objects) {
		this.objects = objects;
	}

	@Override
	public List<Interaction> getInteractions() {
		return super.getInteractions();
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}

	public List<Constrain> getConstrains() {
		return constrains;
	}

	public void setConstrains(List<Constrain> constrains) {
		this.constrains = constrains;
	}

	/**
	 * Linear search that returns the first object with a matching id, or null; id itself must not
	 * be null because equals is called on it.
	 */
	public InteractObject getInteractObjectByID(String id) {
		for (InteractObject obj : objects) {
			if (id.equals(obj.getId())) {
				return obj;
			}

		}
		return null;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Adds two entries per message, sender then receiver, so 3 messages give 6 events. An event
	 * shared by two messages appears twice, and unset ends appear as null.
	 */
	public List<Event> getEvents() {
		List<Event> events = new ArrayList<Event>();
		for (Message msg : messages) {
			events.add(msg.getSender());
			events.add(msg.getReceiver());
		}
		return events;
	}

	public Map<String, String> getMaskWord() {
		return maskWord;
	}

	/**
	 * The first property, the one that is checked; only if there are none is the last constraint
	 * used, otherwise null.
	 */
	public String theVarifiedProperty() {
		if (properties.size() > 0) {
			return properties.get(0).getRawData();
		}

		if (constrains.size() > 0) {
			return constrains.get(constrains.size() - 1).getRawData();
		}
		return null;
	}

	@Override
	public void print() {
		System.out.println("objects++++++" + this.objects);
		System.out.println("constrain++++++" + this.constrains);
		System.out.println("messages++++++" + this.messages);
		System.out.println("interactions+++++begin");
		List<Interaction> i = super.getInteractions();
		List<Interaction> interacs;
		MessageBlock mb;
		// Loop and opt fragments print only their first child, which is cast to MessageBlock, so
		// each must hold at least one child of that type; every other interaction prints itself.
		for (Iterator<Interaction> iterator = i.iterator(); iterator.hasNext();) {
			Interaction it = iterator.next();
			if (it instanceof LoopCombinedFragment) {
				interacs = ((LoopCombinedFragment) it).getInteractions();
				mb = (MessageBlock) interacs.get(0);
				mb.print();
			} else if (it instanceof OptCombinedFragment) {
				interacs = ((OptCombinedFragment) it).getInteractions();
				mb = (MessageBlock) interacs.get(0);
				mb.print();
			} else {
				it.print();
			}
		}
		System.out.println("interactions+++++end");
		System.out.println("args++++++" + super.getArgs());
		System.out.println("properties++++++++++");
		for (int k = 0; k < properties.size(); k++) {
			properties.get(k).print();
		}
		System.out.println("maskWord++++++++++++" + this.maskWord);
	}
}
