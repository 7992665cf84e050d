/*
 * Models a location of an automaton: a string id, an optional tag, a list of invariant strings and
 * a map from variables to their derivative expressions. Each constructor call takes the next
 * creation order from a static counter and a random id "LOC_" plus hex from Generator. The random
 * ids can collide, so order is the dependable way to tell locations apart. The flows map is
 * created lazily, so getFlows returns null until setFlow or putFlow has been called.
 */
package model.automata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Location {

	/**
	 * location's identitivtion
	 */
	private String id;

	/**
	 * additional information
	 */
	private String tag;

	/**
	 * 位置不变式
	 */
	private List<String> invariant;

	/**
	 * 变量导数列表
	 */
	private Map<Variable, String> flows;

	/**
	 * Starts at 1 and is shared by all locations, so the first location created has order 1, the
	 * second order 2.
	 */
	private static int counter = 1;

	/**
	 * the creation order of the location
	 */
	private final int order;

	public Location() {
		order = counter++;
		this.id = "LOC_" + Generator.generate();
		invariant = new ArrayList<String>();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getInvariant() {
		return invariant;
	}

	public void setInvariant(List<String> invariant) {
		this.invariant = invariant;
	}

	public void addInvariant(String invariant) {
		this.invariant.add(invariant);
	}

	public Map<Variable, String> getFlows() {
		return flows;
	}

	/**
	 * Merges into any existing map rather than replacing it, and entries for variables already
	 * present are overwritten.
	 */
	public void setFlow(Map<Variable, String> flowMap) {
		if (flows == null) {
			flows = new HashMap<Variable, String>();
		}
		flows.putAll(flowMap);
	}

	public void putFlow(Variable var, String flow) {
		if (flows == null) {
			flows = new HashMap<Variable, String>();
		}
		flows.put(var, flow);
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getOrder() {
		return order;
	}

	@Override
	public String toString() {
		return "Location+" + order + " [id=" + id + "]";
	}

}
