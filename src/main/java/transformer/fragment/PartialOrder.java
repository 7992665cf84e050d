/*
 * Keeps a set of events and an adjacency table meaning "key must happen before each listed event".
 * The table is built from message sender, receiver and lifeline indices, and more edges can be
 * added. noPrior() returns the events no remaining key orders after anything, and reduce() drops
 * one event with its outgoing edges. copy() and copyReduce() give independent copies, so a search
 * can branch without the branches sharing removals.
 */
package transformer.fragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.isd.Event;
import model.isd.Message;

/**
 * 偏序树类，用作MessageBlock到Automata转换中的主要数据结构
 */
public class PartialOrder {

	//节点集合
	private final Set<Event> nodes = new HashSet<Event>();

	//邻接表
	private final Map<Event, List<Event>> table = new HashMap<Event, List<Event>>();

	/**
	 * Returns the live set, so changing it changes this order.
	 */
	public Set<Event> getNodes() {
		return nodes;
	}

	public Map<Event, List<Event>> getTable() {
		return table;
	}

	public PartialOrder(){
	}
	
	public PartialOrder(List<Message> msgs){
		this();
		create(msgs);
	}
	
	/**
	 * 增加偏序关系e0<e1
	 * @param e0
	 * @param e1
	 */
	public void add(Event e0, Event e1){
		// Duplicates are kept, and e1 need not be in nodes, since noPrior only works from nodes.
		if(table.containsKey(e0)){
			table.get(e0).add(e1);
		}else{
			List<Event> li = new LinkedList<Event>();
			li.add(e1);
			table.put(e0, li);
		}
	}
	
	/**
	 * Each message orders send before receive; events on the same object are ordered by their
	 * index on that object's lifeline, receives from different senders too.
	 */
	private void create(List<Message> msgs){
		for(Message m : msgs){
			nodes.add(m.getSender());
			nodes.add(m.getReceiver());
		}
		
		// Each pair i < j is visited once, and the direction of each edge comes from lifeline
		// indices, not list position.
		Message[] messages = msgs.toArray(new Message[0]);
		for(int i=0;i<messages.length;i++){	
			add(messages[i].getSender(), messages[i].getReceiver());
			
			for(int j=i+1;j<messages.length;j++){
				Event s0 = messages[i].getSender();
				Event r0 = messages[i].getReceiver();
				Event s1 = messages[j].getSender();
				Event r1 = messages[j].getReceiver();
				
				// Same sending object: senders are ordered by index, and receivers on a shared
				// object get the same direction without comparing their own indices. Equal sender
				// indices fall to the else branch and give s1 < s0. The branches are exclusive, so
				// only the first shared object that matches orders the pair.
				if(s0.getObject()==s1.getObject()){
					
					if(s0.getIndex()<s1.getIndex()){
						add(s0,s1);
						if(r0.getObject()==r1.getObject()){
							add(r0, r1);
						}
					}
					else{
						add(s1,s0);
						if(r0.getObject()==r1.getObject()){
							add(r1, r0);
						}
					}	
				}
				else if(r0.getObject()==s1.getObject()){
					if(r0.getIndex() < s1.getIndex()){
						add(r0, s1);
					}else{
						add(s1, r0);
					}		
				}
				else if(r1.getObject()==s0.getObject()){
					if(r1.getIndex() < s0.getIndex()){
						add(r1,s0);
					}
					else{
						add(s0,r1);
					}	
				}
				else if(r0.getObject()==r1.getObject()){
					if(r0.getIndex() < r1.getIndex()){
						add(r0, r1);
					}else{
						add(r1, r0);
					}
				}
				
			}
		}
	}
	
	/**
	 * 删除所有e为起点的偏序关系
	 * @param e
	 */
	public void remove(Event e){
		// Only outgoing edges go, and lists still naming e stay as they are.
		if(table.get(e)!=null)
			table.remove(e);
	}
	
	public void remove(Event e0, Event e1){
		if(table.get(e0)!=null)
			table.get(e0).remove(e1);
	}
	
	/**
	 * 获得无前序的事件集合
	 */
	public Set<Event> noPrior(){
		// With nodes {a,b,c} and table a->[b], the result is {a,c}. Because reduce drops the key,
		// a removed event's edges no longer block anything.
		Set<Event> es = new HashSet<Event>(nodes);
		for(Map.Entry<Event, List<Event>> entry : table.entrySet()){
			es.removeAll(entry.getValue());
		}
		
		return es;
	}
	
	/**
	 * Mutates this order in place.
	 */
	public PartialOrder reduce(Event event){
		remove(event);
		nodes.remove(event);
		return this;
	}
	
	public PartialOrder copyReduce(Event event){
		PartialOrder po = copy();
		po.reduce(event);
		return po;
	}
	
	public PartialOrder copyReduce(List<Event> events){
		return null;
	}
	
	@Override
	public String toString(){
		StringBuilder strb = new StringBuilder();
		for(Event key : table.keySet()){
			for(Event value : table.get(key)){
				strb.append(key.getName()+"<"+value.getName());
				strb.append("\n");
			}
		}
	
		return strb.toString();
	}
	
	/**
	 * New lists keep the copy's removals separate, while the Event objects are shared.
	 */
	protected PartialOrder copy(){
		PartialOrder po = new PartialOrder();
		po.nodes.addAll(nodes);
		for(Map.Entry<Event, List<Event>> entry : table.entrySet()){
			po.table.put(entry.getKey(), new LinkedList<Event>(entry.getValue()));
		}
		
		return po;
	}
	
	/**
	 * Linear scan that returns null when no name matches. With duplicate names, HashSet order
	 * decides which event is returned.
	 */
	public Event getEventByName(String en){
		for(Event e : nodes){
			if(e.getName().equals(en)){
				return e;
			}
		}
		
		return null;
	}
	
}
