/*
 * Turns an AutomataSet into the text of a hybrid-automaton model in sspaceex XML, plus a matching
 * analysis configuration. There are two paths. encode and genConf keep a main automaton and its
 * int automata as separate components, tied together by a global id variable and a global priority
 * variable. A second set of methods encodes one merged int automaton without those two globals. In
 * each path the XML method runs first: its system-component step rebuilds the shared initStr
 * field, which the configuration method then splices into the initially condition. The system
 * component binds every component under an alias (main, int_, proj_, prop_), and the configuration
 * refers to each one through loc(alias).
 */
package encoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;

import transformer.AutomataSet;

	/**
	 * The only mutable state is initStr. Both system encoders write it and both configuration
	 * builders read it, so a configuration reflects whichever system encoder last ran on this
	 * instance.
	 */
	public class SpaceExEncoder {
		
		/**
		 * Conjunction separator for text inside XML elements, with the ampersand already written
		 * as an entity. The configuration text joins its terms with a plain " & " instead.
		 */
		final static String AND = " &amp; ";
		final static String TAB = "\t";
		final static String RET = "\n";
		/**
		 * Appended after a variable name to form a flow equation on its derivative; for example, x
		 * with rate 1 becomes x'==1.
		 */
		final static String ASSIGN = "'==";
		
		private final AutomataSet auts;
		/**
		 * Holds " & name==value" for each shared variable. Each system encoder clears and refills
		 * it.
		 */
		private final StringBuilder initStr = new StringBuilder();
		
		public SpaceExEncoder(AutomataSet auts) {
			super();
			this.auts = auts;
		}
		
		/**
		 * 
		 * Generate conf file
		 * 
		 * @return The configuration file
		 */
		
		public String genConf() {
	        // Builds the initially and forbidden conditions side by side. Each component adds its
	        // initial location to the first and its final location to the second, so the forbidden
	        // state is every automaton sitting in its final location at once. Example: main order
	        // 2, initial l0, int automaton a starting at s0, and initStr " & x==0" give initially
	        // = ctrl_gid==2 & ctrl_gPri == 0 & x==0 & loc(main)==l0 & loc(int_a)==s0.
	        StringBuilder buf = new StringBuilder();
	        buf.append("system = system\n");
	        // The global id starts at the main automaton's order value and the priority at 0. Both
	        // names are written literally here, not read from the AutomataSet's global variables.
	        buf.append("initially = \"ctrl_gid=="+auts.getAutomata().getAutOrder());
	        buf.append(" & ctrl_gPri == 0");
	        // initStr is filled only as a side effect of encodeSystem, so encode() must run before
	        // genConf() or the initial condition lacks the shared variables.
	        buf.append(initStr.toString());
	        buf.append(" & loc(main)=="+auts.getAutomata().getInitial().getId());
	        String forbiden = "loc(main)=="+auts.getAutomata().getFinal().getId();
	        for (Automata iaut : auts.getIntAutomata()) {
	        	buf.append(String.format(" & loc(int_%s)==%s" , iaut.getId(), iaut.getInitial().getId()));
	        	forbiden += String.format(" & loc(int_%s)==%s" , iaut.getId(), iaut.getFinal().getId());
	        }	

	        for (Automata paut : auts.getProjAutomata()) {
	        	buf.append(String.format(" & loc(proj_%s)==%s" , paut.getId(), paut.getInitial().getId()));
	        	forbiden += String.format(" & loc(proj_%s)==%s" , paut.getId(), paut.getFinal().getId());
	        }
	        
	        // The property automaton is optional; without it, neither condition mentions a prop_
	        // location.
	        if (auts.getPropAut() != null) {
	        	buf.append(String.format(" & loc(prop_%s)==%s", auts.getPropAut().getId(), auts.getPropAut().getInitial().getId()));
	        	forbiden += String.format(" & loc(prop_%s)==%s", auts.getPropAut().getId(), auts.getPropAut().getFinal().getId());
	        }
	        
	        buf.append("\"\n");
	        buf.append("forbidden = \"" + forbiden + "\"\n");
	        buf.append("directions = box\n");
	        buf.append("set-aggregation = \"none\"\n");
	        buf.append("sampling-time = 1\n");
	        buf.append("flowpipe-tolerance = 1\n");
	        buf.append("flowpipe-tolerance-rel = 0\n");
	        buf.append("simu-init-sampling-points = 0\n");
	        buf.append("time-horizon = 5\n");
	        buf.append("iter-max = -1\n");
	        buf.append("output-format = TXT\n");
	        buf.append("verbosity = m\n");
	        buf.append("output-error = 0\n");
	        buf.append("rel-err = 1.0E-10\n");
	        buf.append("abs-err = 1.0E-12");
	        return buf.toString();
	    }
		
		/**
		 * 
		 * Generate src.xml
		 */
		
		public String encode() {
	        // Components appear in the order main, int, proj, then the optional prop automaton.
	        // The system component that binds them all comes last.
	        StringBuilder buf = new StringBuilder();
	        buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
	        buf.append("<sspaceex xmlns=\"http://www-verimag.imag.fr/xml-namespaces/sspaceex\" version=\"0.2\" math=\"SpaceEx\">\n");
	        buf.append(encodeAut(auts.getAutomata(), TAB));
	        auts.getIntAutomata().forEach(aut -> buf.append(encodeAut(aut,TAB))); 
	        // Writes the list of projection automata to standard output as a trace; the returned
	        // XML is not affected.
	        System.out.println("************************encodeTheProjAut***************" + auts.getProjAutomata());
	        auts.getProjAutomata().forEach(aut -> buf.append(encodeAut(aut, TAB)));
	        if (auts.getPropAut() != null)
	        	buf.append(encodeAut(auts.getPropAut(), TAB));
	        buf.append(encodeSystem(TAB));
	        buf.append("</sspaceex>");
	        return buf.toString();
	    }
	    
	    /**
	     * Emits one bind element that instantiates aut under alias and maps each shared name to
	     * the system parameter of the same name. The global id and priority are always mapped.
	     * Non-local variable ids, mask word names and non-local transition labels are then
	     * gathered in sets, so a label used by several transitions yields one map. The maps follow
	     * hash-set order, not declaration order.
	     */
	    private String bindAut(Automata aut, String alias, String prefix) {
	    	StringBuilder buf = new StringBuilder();
	    	// Map elements sit two tabs deeper than prefix, one tab below the bind element.
	    	String mapTemp = prefix + TAB + TAB + "<map key=\"%s\">%s</map>" + RET;
	    	buf.append(prefix + TAB + String.format("<bind component=\"%s\" as=\"%s\" >\n", aut.getId(), alias));
	    	buf.append(String.format(mapTemp, auts.getGlobleAutId().getId(), auts.getGlobleAutId().getId()));
	    	buf.append(String.format(mapTemp, auts.getGlobleAutPriority().getId(), auts.getGlobleAutPriority().getId()));
	    	Set<String> sharedVar = new HashSet<>();
	    	aut.getVariables().stream().filter(v -> !v.isLocal()).map(v -> v.getId()).forEach(name -> sharedVar.add(name));
	    	aut.getMaskWords().stream().map(mw -> mw.getName()).forEach(name -> sharedVar.add(name));
	    	sharedVar.forEach(v -> buf.append(String.format(mapTemp, v, v)));
	    	
	    	Set<String> sharedLabel = new HashSet<>();
	    	aut.getTransitions().stream().filter(t -> !t.isLocalLabel()).map(t -> t.getId()).forEach(name -> sharedLabel.add(name));
	    	
	    	sharedLabel.forEach(sl -> buf.append(String.format(mapTemp, sl, sl)));
	    	buf.append(prefix + TAB + "</bind>" + RET);
	    	buf.append(RET);
	    	return buf.toString();
	    }
		
		/**
		 * Declares the system-level parameters that the bindings map onto. These are the global id
		 * and priority, the non-local variables and all mask words of the main and int automata,
		 * and the non-local labels of their transitions. Proj and prop automata add no
		 * declarations here, though they are bound below.
		 */
		public String encodeSystem(String prefix) {
			StringBuilder buf = new StringBuilder();
	        
	        String labelTemp = prefix + TAB + "<param name=\"%s\" type=\"label\" local=\"false\" />" + RET;
	        String paramTemp = prefix + TAB + "<param name=\"%s\" type=\"%s\" d1=\"1\" d2=\"1\" local=\"false\" dynamics=\"any\" />" + RET;
	        
	        buf.append(prefix + "<component id=\"system\">" + RET);
	        
	        // Parameter order in the output follows this hash set's iteration order, not the order
	        // in which variables are added.
	        Set<Variable> vars = new HashSet<>();
	        vars.add(auts.getGlobleAutId());
	        vars.add(auts.getGlobleAutPriority());
	        
	        List<Automata> autList = new ArrayList<>();
	        autList.add(auts.getAutomata());
	        autList.addAll(auts.getIntAutomata());
	        
	        autList.forEach(aut -> {
	        	aut.getVariables().stream().filter(v -> !v.isLocal()).forEach(item -> vars.add(item));
	        	aut.getMaskWords().stream().forEach(item -> vars.add(item));
	        });
	        
	        Set<String> sharedLabels = new HashSet<String>();
	        autList.forEach(aut -> aut.getTransitions().stream().filter(t -> !t.isLocalLabel()).map(t -> t.getId())
	        		.forEach(name -> sharedLabels.add(name)));
	        
	        // Cleared before refilling, so calling encode twice does not list the variables twice
	        // in the initial condition.
	        initStr.setLength(0);
	        // Each variable adds " & id==value"; for example, x with value 0 adds " & x==0".
	        // genConf appends this straight after its priority term.
	        vars.stream().forEach(v -> initStr.append(" & " + v.getId() + "==" + v.getValue()));
	        
	        vars.forEach(v -> buf.append(String.format(paramTemp, v.getId(), v.getVarType())));
	        
	        sharedLabels.forEach(sl -> buf.append(String.format(labelTemp, sl)));
	        
	        // These aliases must match the loc(...) names that genConf writes: main, int_ plus id,
	        // proj_ plus id, and prop_ plus id.
	        buf.append(bindAut(auts.getAutomata(), "main", prefix));
	        
	        auts.getIntAutomata().forEach(aut -> buf.append(bindAut(aut, "int_" + aut.getId(), prefix)));
	        auts.getProjAutomata().forEach(aut -> buf.append(bindAut(aut, "proj_" + aut.getId(), prefix)));
	        if (auts.getPropAut() != null)
	        	buf.append(bindAut(auts.getPropAut(), "prop_"+auts.getPropAut().getId(), prefix));
	        
	        buf.append(prefix + "</component>" + RET);
	        return buf.toString();
		}
	    
	    /**
	     * Wraps one automaton in a component element holding its parameters, then its locations,
	     * then its transitions. Each part is indented one tab deeper and followed by a blank line.
	     */
	    public String encodeAut(Automata aut, String prefix) {
	        StringBuilder buf = new StringBuilder();
	        buf.append(prefix + String.format("<component id=\"%s\">", aut.getId()));
	        buf.append(RET);
	        
	        buf.append(encodeParam(aut, prefix + TAB));
	        buf.append(RET);
	        
	        buf.append(encodeLocations(aut, prefix + TAB));
	        buf.append(RET);
	        
	        buf.append(encodeTransition(aut, prefix + TAB));
	        buf.append(RET);
	        
	        buf.append(prefix + "</component>" + RET);
	        
	        return buf.toString();
	    }
		
		/**
		 * Each location's id attribute is its numeric order, which transitions use as source and
		 * target; its name attribute is its id. The flow always starts with the derivatives of the
		 * global id and priority. Every variable of the automaton then gets its rate from the
		 * location's flow map or, failing that, its own derivative.
		 */
		public String encodeLocations(Automata aut, String prefix) {
			StringBuilder builder = new StringBuilder();
	        for (Location loc : aut.getLocations()) {
	        	builder.append(prefix);
		        // %d requires getOrder to yield an integral value; otherwise String.format throws.
		        builder.append(String.format("<location id=\"%d\" name=\"%s\">\n", loc.getOrder(), loc.getId()));
		        
		        if (!loc.getInvariant().isEmpty()) {
			        builder.append(prefix + TAB);
			        builder.append("<invariant>");
			        // Only < and > in the terms are escaped; the separator added between them is
			        // already an entity.
			        builder.append(String.join(AND, escapeChars(loc.getInvariant())));
			        builder.append("</invariant>");
			        builder.append("\n");
		        }
	        
		        List<String> invs = new ArrayList<>();
		        invs.add(auts.getGlobleAutId().getId() + ASSIGN + auts.getGlobleAutId().getDerivate());
		        invs.add(auts.getGlobleAutPriority().getId() + ASSIGN + auts.getGlobleAutPriority().getDerivate());
		        // Both branches append the same indentation. The null check only decides whether
		        // the flow map is consulted.
		        if (loc.getFlows() == null) {
		        	builder.append(prefix + TAB);
		        	for (Variable var : aut.getVariables()) 
		        		invs.add(var.getId() + ASSIGN + var.getDerivate());
		        } else {
		        	builder.append(prefix + TAB);
		        	for (Variable var : aut.getVariables()) {
		        		// Lookup is by Variable key, so a rate is found only for keys equal to the
		        		// automaton's own Variable objects. Example: with x of derivative 0 and
		        		// the map {x=1}, the term is x'==1; a variable y absent from the map gets
		        		// y'== followed by its own derivative.
		        		if (loc.getFlows().containsKey(var)) {
		        			invs.add(var.getId() + ASSIGN + loc.getFlows().get(var));
		        		} else {
		        			invs.add(var.getId() + ASSIGN + var.getDerivate());
		        		}
		        	}
		        }
		        
		        builder.append("<flow>");
		        builder.append(String.join(AND, escapeChars(invs)));
		        builder.append("</flow>");
		        builder.append("\n");
		        
		        builder.append(prefix + "</location>" + RET);
	        }
	        return builder.toString();
		}
	    
	    /**
	     * Declares the global id and priority as non-local INT parameters and the optional id and
	     * priority backups as local. Each variable and mask word follows with its own locality
	     * flag printed as true or false, then each transition label once.
	     */
	    public String encodeParam(Automata aut, String prefix) {
	    	StringBuilder buf = new StringBuilder();
	    	String intParamTemp = "<param name=\"%s\" type=\"INT\" d1=\"1\" d2=\"1\" local=\"false\" dynamics=\"any\" />";
	    	buf.append(prefix + String.format(intParamTemp + RET, auts.getGlobleAutId().getId()));
	    	buf.append(prefix + String.format(intParamTemp + RET, auts.getGlobleAutPriority().getId()));
	    	/* priority and id are backed up */
	        String varParam = prefix + "<param name=\"%s\" type=\"%s\" d1=\"1\" d2=\"1\" local=\"%s\" dynamics=\"any\" />" + RET;
	        if (aut.getIdBackup() != null)
	        	buf.append(prefix + String.format(varParam + RET, aut.getIdBackup().getId(), aut.getIdBackup().getVarType(), "true"));
	        if (aut.getPriBackup() != null)
	        	buf.append(prefix + String.format(varParam + RET, aut.getPriBackup().getId(), aut.getPriBackup().getVarType(), "true"));
	        aut.getVariables().forEach(var -> buf.append(String.format(varParam, var.getId(), var.getVarType(), var.isLocal())));
	        aut.getMaskWords().forEach(mw -> buf.append(String.format(varParam, mw.getId(), mw.getVarType(), mw.isLocal())));
	        
	        String labParam = "<param name=\"%s\" type=\"label\" local=\"%s\" /> ";
	        // A label shared by several transitions is declared once.
	        Set<String> labels = new HashSet<>();
	        // labels.add returns false for a repeated id, so the locality flag written is that of
	        // the first transition carrying the label.
	        aut.getTransitions().stream().filter(t -> labels.add(t.getId())).forEach(t -> {
	        	buf.append(prefix);
	        	buf.append(String.format(labParam, t.getId(), t.isLocalLabel()));
	        	buf.append(RET);
	        });
	        return buf.toString();
	    }
	    
	    /**
	     * Writes one transition element per transition. Source and target are given by location
	     * order, matching the ids from encodeLocations. Guard and assignment elements appear only
	     * when their list is non-null and non-empty. Guard terms pass through escapeChars;
	     * assignment terms are joined as given.
	     */
	    public String encodeTransition(Automata aut, String prefix) {
	    	StringBuilder builder = new StringBuilder();
	        for (Transition tran : aut.getTransitions()) {
	        	builder.append(prefix);
	            builder.append(String.format("<transition source=\"%s\" target=\"%s\">\n", tran.getSource().getOrder(), tran.getTarget().getOrder()));
	            builder.append(prefix + TAB);
	            builder.append(String.format("<label>%s</label>\n", tran.getId()));
	            if (tran.getGuard() != null && !tran.getGuard().isEmpty()) {
		            builder.append(prefix + TAB);
		            builder.append("<guard>");
		            builder.append(String.join(AND, escapeChars(tran.getGuard())));
		            builder.append("</guard>\n");
	            }
	            if (tran.getAction() != null && !tran.getAction().isEmpty()) {
		            builder.append(prefix + TAB);
		            builder.append("<assignment>");
		            builder.append(String.join(AND, tran.getAction()));
		            builder.append("</assignment>");
		            builder.append("\n");
	            }
	            builder.append(prefix + "</transition>" + RET);
	        }
	        return builder.toString();
	    }
	    
	    /**
	     * Returns a new list of the same size and leaves the input unchanged. replaceAll reads "<"
	     * as a regex, but it has no special meaning there, so both replacements act literally.
	     * Ampersands in the terms are left as they are.
	     */
	    List<String> escapeChars(List<String> strs) {
			List<String> res = new ArrayList<>(strs.size());
			for (String s : strs) {
				res.add(s.replaceAll("<", "&lt;").replace(">", "&gt;"));
			}
			return res;
		}
	    
	  //transform the automaton into the src.xml
	  	    public String encode_chen() {
	          // Encodes one merged int automaton in place of the main and int automata, followed
	          // by the proj automata, the optional prop automaton and a system component. It must
	          // run before the matching configuration builder, because its system step refills
	          // initStr.
	          StringBuilder buf = new StringBuilder();
	         
	          buf.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n");
	          buf.append("<sspaceex xmlns=\"http://www-verimag.imag.fr/xml-namespaces/sspaceex\" version=\"0.2\" math=\"SpaceEx\">\n");
	          buf.append(encodeAut_chen(auts.getMergeIntAut(), TAB));
	         
	          auts.getProjAutomata().forEach(aut -> buf.append(encodeAut_chen(aut, TAB)));
	         
	          if (auts.getPropAut() != null)
	          	buf.append(encodeAut_chen(auts.getPropAut(), TAB));
	          buf.append(encodeSystem_chen(TAB));
	          buf.append("</sspaceex>");
	          return buf.toString();
	      }
	    //encode every automaton, no need id and pri
	      public String encodeAut_chen(Automata aut, String prefix) {
	          // Same layout as encodeAut, but built from the variant encoders, which declare no
	          // global id, priority or backups.
	          StringBuilder buf = new StringBuilder();
	          buf.append(prefix + String.format("<component id=\"%s\">", aut.getId()));
	          buf.append(RET);
	          
	          buf.append(encodeParam_chen(aut, prefix + TAB));
	          buf.append(RET);
	         
	          
	          buf.append(encodeLocations_chen(aut, prefix + TAB));
	          buf.append(RET);
	          
	          buf.append(encodeTransition_chen(aut, prefix + TAB));
	          buf.append(RET);
	          
	          buf.append(prefix + "</component>" + RET);
	          
	          return buf.toString();
	      }
	      
	      /**
	       * Declares only the automaton's own variables, mask words and labels. Labels are
	       * deduplicated as in encodeParam, keeping the locality of the first transition with each
	       * label.
	       */
	      public String encodeParam_chen(Automata aut, String prefix) {
		    	StringBuilder buf = new StringBuilder();
		        String varParam = prefix + "<param name=\"%s\" type=\"%s\" d1=\"1\" d2=\"1\" local=\"%s\" dynamics=\"any\" />" + RET;
		        aut.getVariables().forEach(var -> buf.append(String.format(varParam, var.getId(), var.getVarType(), var.isLocal())));
		        aut.getMaskWords().forEach(mw -> buf.append(String.format(varParam, mw.getId(), mw.getVarType(), mw.isLocal())));
		        
		        String labParam = "<param name=\"%s\" type=\"label\" local=\"%s\" /> ";
		        Set<String> labels = new HashSet<>();
		        aut.getTransitions().stream().filter(t -> labels.add(t.getId())).forEach(t -> {
		        	buf.append(prefix);
		        	buf.append(String.format(labParam, t.getId(), t.isLocalLabel()));
		        	buf.append(RET);
		        });
		        return buf.toString();
		    }
	      
	    /**
	     * The invariant and flow elements are built as in encodeLocations, but the flow terms
	     * follow the flow map's entry order. For example, a map {v=2} gives the flow v'==2, and a
	     * location with no map gets an empty flow element.
	     */
	    public String encodeLocations_chen(Automata aut, String prefix) {
		    StringBuilder builder = new StringBuilder();
		
	        for (Location loc : aut.getLocations()) {
// get the flow for every automaton  
	        	List<String> invs = new ArrayList<>();	
		        // Unlike encodeLocations, only variables present in the flow map get a flow term;
		        // a location without a flow map gets an empty flow.
		        Iterator<Map.Entry<Variable, String>> it = loc.getFlows() == null ? Collections.<Map.Entry<Variable, String>>emptyIterator()
		        		: loc.getFlows().entrySet().iterator();
		        while(it.hasNext()) {
			        Map.Entry<Variable,String> entry = it.next();
			        invs.add(entry.getKey().getId() + ASSIGN + entry.getValue());	        	
		        }
		        
		        builder.append(prefix);
		        builder.append(String.format("<location id=\"%d\" name=\"%s\">\n", loc.getOrder(), loc.getId()));
		        if (!loc.getInvariant().isEmpty()) {
			        builder.append(prefix + TAB);
			        builder.append("<invariant>");
			        builder.append(String.join(AND, escapeChars(loc.getInvariant())));
			        builder.append("</invariant>");
			        builder.append("\n");
		        }
		        
		        builder.append(prefix + TAB);
		        builder.append("<flow>");
		        builder.append(String.join(AND, escapeChars(invs)));
		        builder.append("</flow>");
		        builder.append("\n");
		         
		        builder.append(prefix + "</location>" + RET);
	        }
	        return builder.toString();
		}
	    
	    /**
	     * Same conversion as escapeChars: a new list in which each < and > becomes its XML entity.
	     */
	    List<String> escapeChars_chen(List<String> strs) {
			List<String> res = new ArrayList<>(strs.size());
			for (String s : strs) {
				res.add(s.replaceAll("<", "&lt;").replace(">", "&gt;"));
			}
			return res;
		}
	    
	    /**
	     * Produces the same elements as encodeTransition. Guards go through escapeChars, and
	     * assignments are joined unescaped.
	     */
	    public String encodeTransition_chen(Automata aut, String prefix) {
	    	StringBuilder builder = new StringBuilder();
	        for (Transition tran : aut.getTransitions()) {
	        	builder.append(prefix);
	            builder.append(String.format("<transition source=\"%s\" target=\"%s\">\n", tran.getSource().getOrder(), tran.getTarget().getOrder()));
	            builder.append(prefix + TAB);
	            builder.append(String.format("<label>%s</label>\n", tran.getId()));
	            if (tran.getGuard() != null && !tran.getGuard().isEmpty()) {
		            builder.append(prefix + TAB);
		            builder.append("<guard>");
		            builder.append(String.join(AND, escapeChars(tran.getGuard())));
		            builder.append("</guard>\n");
	            }
	            if (tran.getAction() != null && !tran.getAction().isEmpty()) {
		            builder.append(prefix + TAB);
		            builder.append("<assignment>");
		            builder.append(String.join(AND, tran.getAction()));
		            builder.append("</assignment>");
		            builder.append("\n");
	            }
	            builder.append(prefix + "</transition>" + RET);
	        }
	        return builder.toString();
	    }
	    
	    /**
	     * System parameters come only from the merged automaton: its non-local variables, all its
	     * mask words and its non-local labels. No global id or priority is declared. The merged
	     * automaton is bound as main, so loc(main) in the configuration refers to it.
	     */
	    public String encodeSystem_chen(String prefix) {
			StringBuilder buf = new StringBuilder();
	        
	        String labelTemp = prefix + TAB + "<param name=\"%s\" type=\"label\" local=\"false\" />" + RET;
	        String paramTemp = prefix + TAB + "<param name=\"%s\" type=\"%s\" d1=\"1\" d2=\"1\" local=\"false\" dynamics=\"any\" />" + RET;
	        
	        buf.append(prefix + "<component id=\"system\">" + RET);
	        
	        Set<Variable> vars = new HashSet<>();
	        
	        Automata mergeAut = auts.getMergeIntAut();
	        
	        mergeAut.getVariables().stream().filter(v -> !v.isLocal()).forEach(item -> vars.add(item));
	        mergeAut.getMaskWords().stream().forEach(item -> vars.add(item));
	        
	        Set<String> sharedLabels = new HashSet<String>();
	        mergeAut.getTransitions().stream().filter(t -> !t.isLocalLabel()).map(t -> t.getId())
	        		.forEach(name -> sharedLabels.add(name));
	        
	        // initStr is shared with encodeSystem; each run starts it afresh.
	        initStr.setLength(0);
	        // For shared x=0 and y=1, initStr becomes " & x==0 & y==1", with the terms in hash-set
	        // order.
	        vars.stream().forEach(v -> initStr.append(" & " + v.getId() + "==" + v.getValue()));
	        
	        vars.forEach(v -> buf.append(String.format(paramTemp, v.getId(), v.getVarType())));
	        
	        sharedLabels.forEach(sl -> buf.append(String.format(labelTemp, sl)));
	        
	        buf.append(bindAut_chen(mergeAut, "main", prefix));
	        
	        auts.getProjAutomata().forEach(aut -> buf.append(bindAut_chen(aut, "proj_" + aut.getId(), prefix)));
	        if (auts.getPropAut() != null)
	        	buf.append(bindAut_chen(auts.getPropAut(), "prop_"+auts.getPropAut().getId(), prefix));
	        
	        buf.append(prefix + "</component>" + RET);
	        return buf.toString();
		}
	    
	    /**
	     * Like bindAut, but without the global id and priority maps. Each shared variable, mask
	     * word name and non-local label is mapped once to the system parameter of the same name.
	     */
	    private String bindAut_chen(Automata aut, String alias, String prefix) {
	    	StringBuilder buf = new StringBuilder();
	    	String mapTemp = prefix + TAB + TAB + "<map key=\"%s\">%s</map>" + RET;
	    	buf.append(prefix + TAB + String.format("<bind component=\"%s\" as=\"%s\" >\n", aut.getId(), alias));
	    	
	    	Set<String> sharedVar = new HashSet<>();
	    	aut.getVariables().stream().filter(v -> !v.isLocal()).map(v -> v.getId()).forEach(name -> sharedVar.add(name));
	    	aut.getMaskWords().stream().map(mw -> mw.getName()).forEach(name -> sharedVar.add(name));
	    	sharedVar.forEach(v -> buf.append(String.format(mapTemp, v, v)));
	    	
	    	Set<String> sharedLabel = new HashSet<>();
	    	aut.getTransitions().stream().filter(t -> !t.isLocalLabel()).map(t -> t.getId()).forEach(name -> sharedLabel.add(name));
	    	sharedLabel.forEach(sl -> buf.append(String.format(mapTemp, sl, sl)));
	    	
	    	buf.append(prefix + TAB + "</bind>" + RET);
	    	buf.append(RET);
	    	return buf.toString();
	    }
		
	    //get the configure file
	    public String genConf_chen() {
	        // Builds the initially condition from the shared-variable values and the initial
	        // locations. The forbidden condition comes from the final locations of the merged,
	        // proj and optional prop automata. The settings after the two conditions are the same
	        // as in genConf.
	        StringBuilder buf = new StringBuilder();
	        buf.append("system = system\n");
	        buf.append("initially = \"");
	        
	        String temp = initStr.toString();
	        // initStr starts with " & " because every entry is appended as " & name==value", so
	        // dropping the first three characters leaves a clean conjunction. It is empty when the
	        // model shares no variables (or encode_chen has not run), and then loc(main) comes first.
	        temp = temp.isEmpty() ? temp : temp.substring(3) + " & ";
	        // Example: with initStr " & x==0 & y==1" and merged initial location l0, initially
	        // begins x==0 & y==1 & loc(main)==l0.
	        buf.append(temp);
	        buf.append("loc(main)=="+auts.getMergeIntAut().getInitial().getId());
	        
	        String forbiden = "loc(main)=="+auts.getMergeIntAut().getFinal().getId();	        
	        // Every proj automaton adds its initial location to initially and its final location
	        // to forbidden, in the same list order.
	        for (Automata paut : auts.getProjAutomata()) {
	        	buf.append(String.format(" & loc(proj_%s)==%s" , paut.getId(), paut.getInitial().getId()));
	        	forbiden += String.format(" & loc(proj_%s)==%s" , paut.getId(), paut.getFinal().getId());
	        }
	        
	        if (auts.getPropAut() != null) {
	        	buf.append(String.format(" & loc(prop_%s)==%s", auts.getPropAut().getId(), auts.getPropAut().getInitial().getId()));
	        	forbiden += String.format(" & loc(prop_%s)==%s", auts.getPropAut().getId(), auts.getPropAut().getFinal().getId());
	        }
	        
	        buf.append("\"\n");
	        buf.append("forbidden = \"" + forbiden + "\"\n");
	        buf.append("directions = box\n");
	        buf.append("set-aggregation = \"none\"\n");
	        buf.append("sampling-time = 1\n");
	        buf.append("flowpipe-tolerance = 1\n");
	        buf.append("flowpipe-tolerance-rel = 0\n");
	        buf.append("simu-init-sampling-points = 0\n");
	        buf.append("time-horizon = 5\n");
	        buf.append("iter-max = -1\n");
	        buf.append("output-format = TXT\n");
	        buf.append("verbosity = m\n");
	        buf.append("output-error = 0\n");
	        buf.append("rel-err = 1.0E-10\n");
	        buf.append("abs-err = 1.0E-12");
	        return buf.toString(); 
	    }
		
	}
