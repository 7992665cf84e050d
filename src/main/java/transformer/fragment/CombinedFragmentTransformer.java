/*
 * Builds one automaton for a combined fragment from its child interactions and then applies the
 * fragment's own loop or opt constraint. Each message block child is converted by
 * MessageBlockTransformer and each nested combined fragment by a recursive transformer. Each
 * result is joined in order into the instance's AutomataSet. Interrupt fragments are skipped here
 * because FragmentTransformDriver collects them separately. The fragment must be set through the
 * constructor or setCf before transform() runs, or cf.getInteractions() throws a
 * NullPointerException.
 */
package transformer.fragment;

import java.util.List;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;
import model.isd.CombinedFragment;
import model.isd.IntCombinedFragment;
import model.isd.Interaction;
import model.isd.LoopCombinedFragment;
import model.isd.MessageBlock;
import model.isd.OptCombinedFragment;

import transformer.AutomataSet;
import transformer.AutomataUtils;

/*
 * 处理所有的CombinedFragment，依此处理Interaction，再处理CombinedFragment自身的约束
 */
public class CombinedFragmentTransformer {
	/**
	 * Created once per instance, so a second call to transform() joins into the same set again.
	 */
	AutomataSet automataSet = new AutomataSet();
	
	CombinedFragment cf;

	
	public CombinedFragmentTransformer() {
	}
	
	public CombinedFragmentTransformer(CombinedFragment cf) {
		this();
		this.cf = cf;
	}

	public CombinedFragment getCf() {
		return cf;
	}

	public void setCf(CombinedFragment cf) {
		this.cf = cf;
	}

	public AutomataSet transform() {
		List<Interaction> interas = cf.getInteractions();
		
		for(Interaction intera : interas){
			// Must come before the CombinedFragment branch, because an IntCombinedFragment is also
			// a CombinedFragment and would otherwise be recursed into.
			if(intera instanceof IntCombinedFragment){
				continue;
			}
			else if(intera instanceof MessageBlock){
				Automata aut = new MessageBlockTransformer((MessageBlock) intera).transform();
				automataSet.joinAut(aut);
			}
			else if(intera instanceof CombinedFragment){
				CombinedFragmentTransformer driver = new CombinedFragmentTransformer((CombinedFragment)intera);
				// The nested transformer has its own set, and only its main automaton is joined
				// here.
				AutomataSet auts = driver.transform();
				automataSet.joinAut(auts.getAutomata());
			}
			else{
				System.err.println("unsupported interaction.");
			}	
		}
		
		Automata aut = automataSet.getAutomata();
		
		// Fragments that are neither loop nor opt keep the joined automaton unchanged.
		if(cf instanceof LoopCombinedFragment){
			aut = LoopTransform(aut,(LoopCombinedFragment)cf);
		}
		else if(cf instanceof OptCombinedFragment){
			aut = OptTransform(aut,(OptCombinedFragment)cf);
		}
		
		automataSet.setAutomata(aut);
		
		return automataSet;
	}
	
	/**
	 * Adds no transitions. It only adds a local variable opt_<id> and an initial-location
	 * invariant tying it to the guard expression, for example id 3 and expr x>0 give opt_3==x>0.
	 */
	public Automata OptTransform(Automata aut, OptCombinedFragment ocf){
		Location start = aut.getInitial();
		
		Variable optCtrl = new Variable("opt_"+ocf.getId());
		optCtrl.setLocal(true);
		start.addInvariant(optCtrl.getId()+"=="+ocf.getExpr());
		aut.addVariable(optCtrl);
		
		return aut;
	}
	
	public Automata AltTransform(Automata aut, OptCombinedFragment ocf){
		return aut;
	}
	
	/**
	 * Wraps the body in a counted loop. The entry transitions run while loop_<id> <= up, the old
	 * final jumps back to start and increments the counter, and start exits to a new final once
	 * the counter exceeds up. With up 2, the body runs for counter values 0, 1 and 2, and at 3
	 * only loop_out is enabled.
	 */
	public Automata LoopTransform(Automata aut, LoopCombinedFragment lcf){
		Location start = aut.getInitial();
		Location end = aut.getFinal();
		
		Variable loopCtrl = new Variable("loop_"+lcf.getId());
		loopCtrl.setVarType(Variable.Type.INT);
		loopCtrl.setLocal(true);
		aut.addVariable(loopCtrl);
		loopCtrl.setDerivate("0");
		start.addInvariant(loopCtrl.getId()+">="+"0");
		
		//循环跳转
		Location nend = new Location();
		Transition outLoop = new Transition();
		outLoop.setLabel("loop_out");
		outLoop.setSource(start);
		outLoop.setTarget(nend);
		outLoop.addGuard(loopCtrl.getId()+">"+lcf.getUp());
		// Done before outLoop is added, so the exit edge keeps only its > guard and the two guards
		// split the choice at start.
		for( Transition t : AutomataUtils.transBySource(aut, start)){
			t.addGuard(loopCtrl.getId()+"<="+lcf.getUp());
		}
		aut.addTransition(outLoop);
		aut.addLocation(nend);
		
		Transition backLoop = new Transition();
		backLoop.setSource(end);
		backLoop.setTarget(start);
		backLoop.addGuard(loopCtrl.getId()+"<="+lcf.getUp());
		// The primed name is the counter's value after the transition, for example
		// loop_4'==loop_4+1.
		backLoop.putAction(loopCtrl.getId()+"'=="+loopCtrl.getId()+"+1");
		aut.addTransition(backLoop);
		
		Transition nt = new Transition();
		nt.setLabel("loop_out");		//出口label设为 loop_out
		nt.setLocalLabel(true);
		nt.setSource(end);
		nt.setTarget(nend);
		nt.addGuard(loopCtrl.getId()+">"+lcf.getUp());
		
		// The old final now only leads back to start, so nend is the sole end of the wrapped
		// automaton.
		aut.setFinal(nend);
		
		return aut;
	}
}
