/*
 * Adds priority-based preemption between the main automaton and the interrupt automata. Global gid
 * records which automaton may move, and gPri records the running priority. Every main transition
 * is guarded by gid equal to the main automaton's order. Each interrupt automaton gets a new start
 * and final: the entry edge saves gid and gPri into local backups and claims both, and the exit
 * edge restores them. An interrupt whose interval is not [1,1] also gets a run counter with skip
 * and repeat edges.
 */
package transformer.fragment;

import model.automata.Automata;
import model.automata.CtrlVar;
import model.automata.Location;
import model.automata.Transition;

import transformer.AutomataSet;

public class InterruptAutomataTransformer {
	AutomataSet auts;
	
	public InterruptAutomataTransformer(AutomataSet auts){
		this.auts = auts;
	}

	public AutomataSet getAuts() {
		return auts;
	}

	public void setAuts(AutomataSet auts) {
		this.auts = auts;
	}
	
	public void transform(){
		//初始化全局实例id
		CtrlVar gId = new CtrlVar("gid");
		CtrlVar gPri = new CtrlVar("gPri");
		// The main automaton holds gid first, and gPri 0 lets any interrupt with priority 1 or
		// more enter.
		gId.setValue(auts.getAutomata().getAutOrder()+"");
		gPri.setValue("0");
		auts.setGlobleAutId(gId);
		auts.setGlobleAutPriority(gPri);
		
		for(Transition tr : auts.getAutomata().getTransitions()){
			tr.addGuard(gId.getId()+"=="+auts.getAutomata().getAutOrder());
		}
		
		for(Automata ia : auts.getIntAutomata()){
			Location newStart = new Location();
			Location newFinal = new Location();
			Transition first = new Transition();
			first.setSource(newStart);
			first.setTarget(ia.getInitial());
			
			Transition last = new Transition();
			last.setSource(ia.getFinal());
			last.setTarget(newFinal);
			
			// Runs before first, last, toFinal and toInitial are added, so those edges do not get
			// this guard; last receives its own.
			for(Transition tran : ia.getTransitions()){
				tran.addGuard(gId.getId()+"=="+ia.getAutOrder());
			}
			
			CtrlVar priBackup = new CtrlVar(ia.getId()+"_pri");
			priBackup.setLocal(true);
			ia.setPriBackup(priBackup);
			CtrlVar idBackup = new CtrlVar(ia.getId()+"_id");
			idBackup.setLocal(true);
			ia.setIdBackup(idBackup);
			
			// An interrupt with priority 2 can enter while gPri is 0 or 1 and then raises gPri to
			// 2. From then on only a priority of 3 or more can preempt it.
			first.addGuard(gPri.getId()+"<"+ia.getPriority());		
			first.putAction(ia.getPriBackup().getId()+"'=="+gPri.getId());
			first.putAction(gPri.getId()+"'=="+ia.getPriority());
			first.putAction(ia.getIdBackup().getId()+"'=="+gId.getId());
			first.putAction(gId.getId()+"'=="+ia.getAutOrder());
			
			// Only the automaton currently holding gid can leave. Restoring from the backups hands
			// control back to whoever held it at entry.
			last.addGuard(gId.getId()+"=="+ia.getAutOrder());
			last.putAction(gId.getId()+"'=="+ia.getIdBackup().getId());
			last.putAction(gPri.getId()+"'=="+ia.getPriBackup().getId());
			
			ia.addLocation(newStart);
			ia.addLocation(newFinal);
			ia.addTransition(first);
			ia.addTransition(last);
			// The old initial and final become inner locations reached only through first and
			// last.
			ia.setInitial(newStart);
			ia.setFinal(newFinal);
			
			//处理区间
			int min = ia.getMin();
			int max = ia.getMax();
			// Intervals of [1,1], and invalid ones where min > max or min < 0, get no counter and
			// pass through once per entry. With [2,3], toFinal needs counter >= 2 and toInitial
			// needs counter < 3.
			if(!(min==1&&max==1) && min<=max && min>=0){		//转化对所有非【1，1】的区间都进行处理
				CtrlVar counter = new CtrlVar(ia.getId()+"_counter");
				counter.setLocal(true);
				ia.addVariable(counter);
				
				// Connects the new outer locations, so a skip or repeat bypasses first and last
				// along with their guards and actions.
				Transition toFinal = new Transition();
				toFinal.setSource(newStart);
				toFinal.setTarget(newFinal);
				toFinal.addGuard(counter.getId()+">="+min);
				ia.addTransition(toFinal);		//如果达到最小次数，则可以跳出，但非循环直至最大次数
				
				Transition toInitial = new Transition();
				toInitial.setSource(newFinal);
				toInitial.setTarget(newStart);
				toInitial.addGuard(counter.getId()+"<"+max);
				ia.addTransition(toInitial);	//如果没有达到最大次数，则可以从final回到initial
				
				// Counted on each completed run; with [0,2], the interrupt may skip at once or
				// run again while the counter is below 2.
				last.putAction(counter.getId()+"'=="+counter.getId()+"+1");
			}	
		}
	}
}
