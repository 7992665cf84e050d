/*
 * Turns a message block into an automaton whose paths are the orders of its events allowed by
 * their partial order. Time constraints from the diagram add extra ordering edges. A depth-first
 * search then pops a location with its remaining order and adds one transition per event that has
 * no predecessor. Each transition leads to a fresh location, or to the shared final location when
 * one event remains. Mask-word settings on events become transition actions, and
 * AutomataUtils.merge post-processes the result.
 */
package transformer.fragment;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import model.automata.Automata;
import model.automata.Location;
import model.automata.MaskWord;
import model.automata.Transition;
import model.isd.Constrain;
import model.isd.Event;
import model.isd.InterruptSeqenceDiagram;
import model.isd.MessageBlock;
import model.isd.SimpleTimeConstrain;

import transformer.AutomataUtils;

/*
 * MessageBlock转换，实现了从MSB到Automata的变换（通过导出包内的数据结构PO）
 */
public class MessageBlockTransformer {

	private MessageBlock msgBlock;
	
	private Automata automata;
		
	public MessageBlockTransformer(MessageBlock msgBlock) {
		super();
		this.msgBlock = msgBlock;
	}

	public MessageBlock getMsgBlock() {
		return msgBlock;
	}

	public void setMsgBlock(MessageBlock msgBlock) {
		this.msgBlock = msgBlock;
	}
	
	public Automata transform(){
		PartialOrder po = new PartialOrder(msgBlock.getMessages());
		
		Automata aut = new Automata();
		
		// Constraints come from the diagram singleton, and any whose events are not both in this
		// block are skipped by the null check.
		InterruptSeqenceDiagram isd = InterruptSeqenceDiagram.getInstance();
		List<Constrain> cons = isd.getConstrains();
		
		for(Constrain con : cons){
			if(con instanceof SimpleTimeConstrain){
				SimpleTimeConstrain stc = (SimpleTimeConstrain)con;
				Event e0 = po.getEventByName(stc.getLowEvent());
				Event e1 = po.getEventByName(stc.getUpEvent());
				if(e0!=null && e1!=null){
					// The lower event must occur before the upper event.
					po.add(e0, e1);
				}
			}
		}
		
		//初始位置与终止位置
		Location initLoc = new Location();
		aut.addLocation(initLoc);
		aut.setInitial(initLoc);
		
		Location finalLoc = new Location();
		aut.addLocation(finalLoc);
		aut.setFinal(finalLoc);
		
		//深度遍历
		Stack<StackFrame> stack = new Stack<StackFrame>();
		stack.push(new StackFrame(initLoc, po));
		
		Transition t = null;
		StackFrame frame = null;
		while(!stack.isEmpty()){
			frame = stack.pop();
			Location cur = frame.cur;
			PartialOrder spo = frame.po;
			
			Set<Event> events = spo.getNodes();
			// With events a < b, a leads from init to a new location with {b} pushed, and then b,
			// as the last event, leads to finalLoc. An empty block leaves init and final
			// unconnected. A cycle leaves no event without a predecessor, so that path stops
			// before reaching final.
			boolean last = events.size()==1;
			
			for(Event e : spo.noPrior()){		
				Location loc = last ? aut.getFinal() : new Location();
				if(!last)
					aut.addLocation(loc);
				
				t = new Transition(cur, loc, e.getName());
				// Each entry becomes an action name'==value, and each mask word is registered once
				// on the automaton with the value 0.
				if(e.getMaskWords()!=null){
					for(Map.Entry<String, Integer> entry : e.getMaskWords().entrySet()){
						t.getAction().add(entry.getKey()+"'=="+entry.getValue());
						MaskWord mw = new MaskWord(entry.getKey());
						mw.setValue("0");
						if(!aut.getMaskWords().contains(mw)){
							aut.addMaskWorld(mw);
						}
					}
				}
				
				aut.addTransition(t);
				if(!last)
					stack.push(new StackFrame(loc, spo.copyReduce(e)));
			}
		}
		
		AutomataUtils.merge(aut);
		automata = aut;
		return automata;
	}
	
	/**
	 * Pairs the location reached so far with the order of events not yet taken on that path.
	 */
	class StackFrame{
		Location cur;
		PartialOrder po;
		
		public StackFrame(Location cur, PartialOrder po) {
			super();
			this.cur = cur;
			this.po = po;
		}
	}	
}
