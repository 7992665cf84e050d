/*
 * Converts a whole interrupt sequence diagram into automata. proc() does a breadth-first walk from
 * the root fragment to find interrupt fragments and turns each into its own automaton tagged with
 * its priority and repetition interval. It then builds the main automaton from the root's direct
 * children. convert() chains proc() with InterruptAutomataTransformer, which links the main and
 * interrupt automata through shared control variables.
 */
package transformer.fragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import model.automata.Automata;
import model.isd.CombinedFragment;
import model.isd.IntCombinedFragment;
import model.isd.Interaction;
import model.isd.InterruptSeqenceDiagram;
import model.isd.MessageBlock;

import transformer.AutomataSet;

//处理一个CombinedFragment，实现了对最外层的嵌套组合片段的遍历
public class FragmentTransformDriver {
	CombinedFragment cf;
	/**
	 * Holds both the main automaton, joined in transform(), and the interrupt automata, added in
	 * proc() before transform() runs.
	 */
	AutomataSet automataSet = new AutomataSet(); 
	
	public FragmentTransformDriver(){
	}
	
	public FragmentTransformDriver(CombinedFragment cf) {
		this();
		this.setCf(cf);
	}

	public CombinedFragment getCf() {
		return cf;
	}

	public void setCf(CombinedFragment cf) {
		this.cf = cf;
	}

	public AutomataSet getAutomataSet() {
		return automataSet;
	}

	public void setAutomataSet(AutomataSet automataSet) {
		this.automataSet = automataSet;
	}
	
	public void intAutTransform(){
		
	}
	
	public AutomataSet proc(){
		List<IntCombinedFragment> intAuts = new ArrayList<IntCombinedFragment>();
		// Breadth-first queue of fragments still to search for interrupt children.
		Queue<CombinedFragment> queue = new LinkedList<CombinedFragment>();
		queue.offer(cf);
		while(!queue.isEmpty()){
			CombinedFragment tcf = queue.poll();
			for(Interaction intera : tcf.getInteractions()){
				// Interrupt fragments are collected but never enqueued, so interrupts nested
				// inside another interrupt are not collected. Interrupts nested inside ordinary
				// fragments at any depth are.
				if(intera instanceof IntCombinedFragment)
					intAuts.add((IntCombinedFragment)intera);
				else if(intera instanceof CombinedFragment)
					queue.offer((CombinedFragment)intera);
			}	
		}
		
		for(IntCombinedFragment icf : intAuts){
			FragmentTransformDriver td = new FragmentTransformDriver(icf);
			// Calls transform(), not proc(), so the nested driver builds only the interrupt's own
			// automaton.
			AutomataSet auts = td.transform();
			auts.getAutomata().setPriority(icf.getPriority());
			auts.getAutomata().setMin(icf.getMin());
			auts.getAutomata().setMax(icf.getMax());
			this.automataSet.addIntAut(auts.getAutomata());
		}
		
		// The main automaton comes only from the root's direct children, and nested ordinary
		// fragments reach it through CombinedFragmentTransformer.
		return transform();
	}
	
	//获取当前片段的实例 automata
	AutomataSet transform(){
		List<Interaction> intera = cf.getInteractions();
		
		Automata aut = null;
		
		for(Interaction e : intera){
			if(e instanceof MessageBlock){
				MessageBlockTransformer mbt = new MessageBlockTransformer((MessageBlock)e);
				aut = mbt.transform();
				this.automataSet.joinAut(aut);
			}
			else if(e instanceof IntCombinedFragment){
				//中断片段在proc()中单独处理
			}
			else if(e instanceof CombinedFragment){
				CombinedFragmentTransformer cft = new CombinedFragmentTransformer((CombinedFragment)e);
				AutomataSet auts = cft.transform();
				// Nested fragment results go in through add(auts), while message blocks use
				// joinAut.
				this.automataSet.add(auts);
			}
			else {
				System.err.println("unsupport interaction.");
			}
		}
		
		return this.automataSet;
	}
	
	public static AutomataSet convert(InterruptSeqenceDiagram isd){
		// The diagram itself serves as the root CombinedFragment.
		FragmentTransformDriver td = new FragmentTransformDriver(isd);
		AutomataSet auts = td.proc();
		// transform() changes auts in place and returns nothing, so the same set is returned.
		new InterruptAutomataTransformer(auts).transform();
		
		return auts;
	}
}
