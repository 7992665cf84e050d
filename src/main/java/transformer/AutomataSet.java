/*
 * Holds the automata built for one model: a main automaton grown by joining pieces, a list of
 * interrupt automata with priorities, projection and property automata, and control variables set
 * from outside. add and joinAut grow the set. mergeIntAut then folds the main and interrupt
 * automata into the single mergeIntAutoma. It wires each lower-priority location to every
 * higher-priority automaton by entry and return edges and gives every location its flow rates.
 * print and getMergeIntAut read that result, so mergeIntAut must run first; print also needs the
 * main automaton set.
 */
package transformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.automata.Automata;
import model.automata.CtrlVar;
import model.automata.Location;
import model.automata.MaskWord;
import model.automata.Transition;
import model.automata.Variable;

public class AutomataSet {
	private Automata automata;
	/**
	 * Null until mergeIntAut runs; each run replaces it with a fresh automaton.
	 */
	public Automata mergeIntAutoma;  //merge all IntAutomata
	private List<Automata> intAutomata = new ArrayList<Automata>();
	private final List<Automata> projAutomata = new ArrayList<Automata>();
	private Automata propAut;
	private CtrlVar globleAutId;
	private CtrlVar globleAutPriority;
	private CtrlVar curAutId;
	private CtrlVar curAutPri;
	/**
	 * Set by mergeIntAut to the gMacher counter it creates, which the entry and return edges of
	 * the merged automaton read and write.
	 */
	private Variable gMacher;
	
	public void setGMacher(Variable s){
		this.gMacher = s;
	}
	public Variable getGMacher(){
		return this.gMacher;
	}
	
	public CtrlVar getCurAutId() {
		return curAutId;
	}

	public void setCurAutId(CtrlVar curAutId) {
		this.curAutId = curAutId;
	}

	public CtrlVar getCurAutPri() {
		return curAutPri;
	}

	public void setCurAutPri(CtrlVar curAutPri) {
		this.curAutPri = curAutPri;
	}

	public Automata getPropAut() {
		return propAut;
	}

	public void setPropAut(Automata propAut) {
		this.propAut = propAut;
	}

	public Automata getAutomata() {
		return automata;
	}

	public void setAutomata(Automata automata) {
		this.automata = automata;
	}

	public List<Automata> getIntAutomata() {
		return intAutomata;
	}

	public void setIntAutomata(List<Automata> intAutomata) {
		this.intAutomata = intAutomata;
	}

	/**
	 * join returns the other side itself when either side is null, so the first call just stores
	 * aut; later calls lead the current final's incoming edges into aut's initial.
	 */
	public void joinAut(Automata aut) {
		this.automata = AutomataUtils.join(this.automata, aut);
	}

	public void addIntAut(Automata aut) {
		intAutomata.add(aut);
	}
	public void addProjAut(Automata aut){
		projAutomata.add(aut);
	}
	public List<Automata> getProjAutomata(){
		return projAutomata;
	}
	public CtrlVar getGlobleAutId() {
		return globleAutId;
	}

	public void setGlobleAutId(CtrlVar globleAutId) {
		this.globleAutId = globleAutId;
	}

	public CtrlVar getGlobleAutPriority() {
		return globleAutPriority;
	}

	public void setGlobleAutPriority(CtrlVar globleAutPriority) {
		this.globleAutPriority = globleAutPriority;
	}
    public Automata getMergeIntAut(){
    	return mergeIntAutoma;
    }
    
	/**
	 * Appends another set's main automaton after this one's, and its interrupt automata after
	 * these; its projection and property automata and control variables are not taken. The list is
	 * recreated here because setIntAutomata may have stored null.
	 */
	public void add(AutomataSet auts) {
		if (auts != null) {
			this.joinAut(auts.getAutomata());
			if (this.intAutomata == null) {
				this.intAutomata = new ArrayList<Automata>();
			}
			if (auts.getIntAutomata() != null) {
				this.intAutomata.addAll(auts.getIntAutomata());
			}
		}
	}

	/**
	 * Strictly greater: with priorities 1, 2, 2, 3 and pri 2, only the priority-3 automaton is
	 * returned.
	 */
	public List<Automata> autsPriorityGreatThan(int pri) {
		return this.intAutomata.stream().filter(x -> x.getPriority() > pri)
				.collect(Collectors.toList());
	}
	
	/* Function: get delayed projection variable */
	 public List<Variable> getProjVariableDel(List<Variable> variables){
		 List<Variable> result = new ArrayList<Variable>();
		 for(Variable v : variables){
			 // Keeps INT variables whose id has the substring ctrl anywhere, for example ctrl_1 or
			 // xctrl; the input list is not changed.
			 if((v.getVarType() == Variable.Type.INT) && (v.getId().contains("ctrl")))
				 result.add(v);
		 }
		 return result;
	 }
     
	 /**
	  * Returns the members of all that are not found in cur by equals, keeping their order;
	  * duplicates in all stay duplicated.
	  */
	 public List<Variable> getRemainProjVar(List<Variable> all, List<Variable> cur){
		 List<Variable> re = new ArrayList<Variable>();
		 for(Variable v : all){
			if (cur.contains(v)){
				continue;
			}
			else{
				re.add(v);  
			}
		}
	    return re;
	 }
	 
	 public List<Variable> getProjVar(List<Variable> variables){
		 List<Variable> result = new ArrayList<Variable>();
		 for(Variable v : variables){
			 if(v.getIsProj())
				 result.add(v);
		 }
		 return result;
	 }
	 
	/**
	 * Sorts the interrupt automata together with the main one by ascending priority and builds
	 * mergeIntAutoma from them. Collections.sort is stable, so on ties the interrupt automata stay
	 * ahead of the main one, in list order. It changes the source automata, because every
	 * location's flow is replaced. Their location, transition and variable objects go into the
	 * merged result by reference.
	 */
	public void mergeIntAut() {
		
		// Numbers each entry and return edge pair from 1 upward, so the initial gMacher value 0
		// matches no return guard.
		int macher_count = 1;
		this.mergeIntAutoma = new Automata(); 
		List<Automata> allAutomata = new ArrayList<Automata>();
		allAutomata.addAll(intAutomata);
		allAutomata.add(this.automata);
		
		Collections.sort(allAutomata, new Comparator<Automata>() {
			@Override 
			public int compare(Automata u1, Automata u2){
				//对自定义的类进行排序
			    Integer d1 = u1.getPriority();
			    Integer d2 = u2.getPriority();
			    return d1.compareTo(d2);  //compareTo是java.lang.Integer类提供的方法   
			}
		});

		// Only the main automaton is present, because the interrupt list is empty. Its locations
		// get rate 1 for each non-projection REAL variable and nothing more. It is copied over
		// with no counters and no new gMacher, so the gMacher field keeps its previous value.
		if (allAutomata.size() <= 1) { 
			Automata au = allAutomata.get(0);

			Map<Variable, String> flow = new HashMap<Variable, String>(); 
			for(Variable v : au.getVariables()){ 
			    if((v.getVarType() == Variable.Type.REAL) && (!v.getIsProj()))
			    	flow.put(v, "1"); 
			}

			for(Location  loc: au.getLocations()){
				loc.setFlow(flow);
			}
			this.mergeIntAutoma.getLocations().addAll(au.getLocations());
			this.mergeIntAutoma.getVariables().addAll(au.getVariables());
			this.mergeIntAutoma.getMaskWords().addAll(au.getMaskWords());
			this.mergeIntAutoma.getTransitions().addAll(au.getTransitions());
			this.mergeIntAutoma.setId(au.getId());
			this.mergeIntAutoma.setInitial(allAutomata.get(0).getInitial());
			this.mergeIntAutoma.setFinal(allAutomata.get(0).getFinal());
			return;
		}
		
		List<Location> allLocation = new ArrayList<Location>();
		List<Transition> allTransition = new ArrayList<Transition>();
		List<Variable> allVariables = new ArrayList<Variable>(); 
		List<MaskWord> allMaskWords = new ArrayList<MaskWord>(); 
		
		for(Automata aut : allAutomata){ 
			allMaskWords.addAll(aut.getMaskWords()); 
			allVariables.addAll(aut.getVariables());
			allTransition.addAll(aut.getTransitions());
		} 

		Map<Variable, String> flowCommon = new HashMap<Variable, String>(); 
		// Counters exist only for indices 1 onward, because index 0 is the lowest-priority
		// automaton and is never entered as an interrupt. With three automata this adds macher_1,
		// intcount_1, macher_2 and intcount_2, all with rate 0.
		for(int i = 1; i <allAutomata.size(); i++){
			//add 2 int variables for global macher counts and current automata entering times.
			Variable v = new Variable("");
			v.setDerivate("0");
			v.setId("macher_"+i);
			v.setVarType(Variable.Type.INT);
			allVariables.add(v);
			flowCommon.put(v, v.getDerivate());
			
			Variable v2 = new Variable("");
			v2.setDerivate("0");
			v2.setId("intcount_"+i);
			v2.setVarType(Variable.Type.INT);
			allVariables.add(v2);
			flowCommon.put(v2, v2.getDerivate());
		}//for
		
		//pre-add global variable macher
	  	Variable glMacher = new Variable("");
	  	glMacher.setDerivate("0");
	  	glMacher.setId("gMacher");
	  	glMacher.setVarType(Variable.Type.INT);
	  	glMacher.setValue("0");	
	  	this.gMacher = glMacher;
	  	allVariables.add(glMacher);
	    flowCommon.put(glMacher, glMacher.getDerivate());

		// Each automaton gets a fresh map, shared by all its locations. Non-projection REAL
		// variables run at rate 1. Projection variables run at rate 1 only in locations of the
		// automaton that declares them, and at 0 elsewhere. The counters run at 0.
		for(int i = 0; i < allAutomata.size(); i++){
			Automata au = allAutomata.get(i);
			Map<Variable, String> flow = new HashMap<Variable, String>(); 
			
			for(Variable v : allVariables){ 
				if((v.getVarType() == Variable.Type.REAL) && (!v.getIsProj()))
					flow.put(v, "1"); 
			}
			
			List<Variable> allProj = getProjVar(allVariables);
			List<Variable> curProj = getProjVar(au.getVariables());
			for(Variable v: curProj)
				flow.put(v, "1");
			for(Variable v: getRemainProjVar(allProj,curProj))
				flow.put(v, "0");
			
			flow.putAll(flowCommon);
			for(Location  loc: au.getLocations()){
				loc.setFlow(flow);
			}
		}//for	

        //collect the locations of all automata
		for(Automata aut: allAutomata)
			allLocation.addAll(aut.getLocations());
		
		//combine all local aut
		for (int i = 0; i < allAutomata.size()-1; i++) {
			// For every pair of indices i < j, each location of automaton i gets an edge into j's
			// initial location and an edge back from j's final location. Example: with 2, 3 and 4
			// locations at indices 0, 1 and 2, pair (0,1) uses counts 1 and 2, pair (0,2) uses 3
			// and 4, and pair (1,2) uses 5 to 7.
			Automata lowAuto = allAutomata.get(i);
			List<Location> lowLocations = lowAuto.getLocations();
			for (int j = i + 1; j < allAutomata.size(); j++) {
				Automata highAuto = allAutomata.get(j);
				Location inLoc = highAuto.getInitial();
				Location fiLoc = highAuto.getFinal();

				for (Location loc : lowLocations) {
					Transition toIn = new Transition(loc, inLoc);
					Transition toFi = new Transition(fiLoc, loc);

					toIn.setMacher("macher_"+j, String.valueOf(macher_count));
					toFi.setMacher("macher_"+j, String.valueOf(macher_count));
					
					// On entry the old gMacher value is saved in macher_j, and gMacher takes this
					// pair's count. On return the guard gMacher==count lets only the edge back to
					// the same origin location fire, and gMacher gets the saved value back, so
					// nested interrupts unwind in order. Example: entering from gMacher 0 via
					// count 3 saves 0; the return needs gMacher==3 and restores 0.
					String toInAction = "macher_"+j+"'=="+glMacher.getId();
					toIn.putAction(toInAction);
					toInAction =  glMacher.getId()+"'=="+macher_count;
					toIn.putAction(toInAction);

					String toFiAction = glMacher.getId() + "'==macher_"+j;
					toFi.putAction(toFiAction); 
					String toFiGuard = glMacher.getId() + "=="+macher_count;
					toFi.addGuard(toFiGuard); 
					
					// Both branches add the same guard and action: entry needs intcount_j below
					// max, and each return adds 1. Example: max 2 permits entry only while
					// intcount_j is 0 or 1.
					int min = highAuto.getMin();
					int max = highAuto.getMax();
					if((min==1 && max==1)|| min>max || min<0){
						String toInGuard = "intcount_"+j+"<"+max;
						toIn.addGuard(toInGuard);
						toFiAction = "intcount_"+j+"'==intcount_"+j+"+1";
						toFi.putAction(toFiAction); 
					}else{
						String toInGuard = "intcount_"+j+"<"+max;
						toIn.addGuard(toInGuard);
						toFiAction = "intcount_"+j+"'==intcount_"+j+"+1";
						toFi.putAction(toFiAction); 
					}
					
					macher_count++;
					allTransition.add(toIn);
					allTransition.add(toFi);
				}
			} 
		} 
		
		//delete same variables
		this.deleteSame(allVariables);
		
		//set merge result
		this.mergeIntAutoma.getLocations().addAll(allLocation);
		// allVariables was just deduplicated by equals, so a variable found in several automata is
		// listed once.
		this.mergeIntAutoma.getVariables().addAll(allVariables);
		this.mergeIntAutoma.getMaskWords().addAll(allMaskWords);
		this.mergeIntAutoma.getTransitions().addAll(allTransition);
		
		// The merged automaton takes its id, initial and final from the lowest-priority automaton.
		this.mergeIntAutoma.setId(allAutomata.get(0).getId());
		this.mergeIntAutoma.setInitial(allAutomata.get(0).getInitial());
		this.mergeIntAutoma.setFinal(allAutomata.get(0).getFinal());
	}

   /**
    * Works in place on the given list and keeps the first of each group of equal variables, in
    * order. It checks each item against a growing list, so cost grows with the square of the size.
    */
   public void deleteSame(List<Variable> all){
      List<Variable> v= new ArrayList<Variable>(); 
      for(int i = 0; i < all.size(); i++){
    	  if(!v.contains(all.get(i))){
    		  v.add(all.get(i));
    	  }
      }
      all.clear();
      all.addAll(v);
   }
	/**
	 * Needs automata and mergeIntAutoma to be set; propAut may be null.
	 */
	public void print() {
		System.out.println("**********Automata*********************");
		this.automata.print();
		System.out.println("***********IntAutomata****************");
		for (Automata aut : this.intAutomata) {
			aut.print();
		}
		System.out.println("***********projAut**********************");
		for (Automata aut : this.projAutomata) {
			aut.print();
		}
		System.out.println("***********propertiesAut*****************");
		if (propAut != null) {
			this.propAut.print();
		}
		System.out.println("*********globleAutId**********" + this.globleAutId);
		System.out.println("*********globleAutPriority*******" + this.globleAutPriority); 
		System.out.println("*********curAutId*********" + this.curAutId); 
		System.out.println("**********curAutPriority**********" + this.curAutPri); 
		System.out.println("*******************************mergeIntAutmata***********************************");
		this.mergeIntAutoma.print();

	}

}
