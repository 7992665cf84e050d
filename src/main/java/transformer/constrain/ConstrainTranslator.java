/*
 * Translates the diagram's time constraints into timer variables, reset actions and guards on the
 * automata of an AutomataSet, changing them in place. Each SimpleTimeConstrain is handled by where
 * its two events occur: both in the main automaton, both in one interrupt automaton, or split
 * across two automata. In one automaton, a timer is reset on each transition labelled with the low
 * event and guarded on the up-event transitions reachable from it. In the split case, all resets
 * go in one automaton and all guards in the other, sharing one variable. Projective constraints
 * are handled in one of three ways: a control variable that pauses the timer, a separate
 * four-location automaton, or in the _chen path a timer whose derivative is 1.
 * ALGORITHM_FOR_PROJ_TIME_CONSTRAIN chooses among them.
 */
package transformer.constrain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import model.automata.Automata;
import model.automata.Location;
import model.automata.Transition;
import model.automata.Variable;
import model.isd.Constrain;
import model.isd.SimpleTimeConstrain;

import transformer.AutomataSet;
import transformer.AutomataUtils;
import transformer.Options;

public class ConstrainTranslator {

    /**
     * Processed in list order, one constraint at a time, by translate or translate_chen.
     */
    List<Constrain> constrains;
    AutomataSet auts;

    public ConstrainTranslator(List<Constrain> constrains, AutomataSet auts) {
        this.constrains = constrains;
        this.auts = auts;
    }

    /**
     * Scans in list order and returns the first automaton holding the event, or null when none
     * holds it.
     */
    private Automata eventInAut(List<Automata> allAut, String e) {
        for (Automata aut : allAut) {
            if (AutomataUtils.hasEvent(aut, e)) {
                return aut;
            }
        }
        return null;
    }

    private void procTimeConstrain(Constrain constrain) {
        if (constrain instanceof SimpleTimeConstrain) {
            SimpleTimeConstrain stc = (SimpleTimeConstrain) constrain;
            String e0 = stc.getLowEvent();
            String e1 = stc.getUpEvent();
            // not global:
            Automata aut = auts.getAutomata();
            Set<String> events = AutomataUtils.getAllEvents(aut);
            // COMMON and EQ take the plain path, PROJ is projective, and any other type only
            // prints an error.
            if (events.contains(e0) && events.contains(e1)) {
                // not global ==> at the same frag
                if (stc.getType() == SimpleTimeConstrain.COMMON) {
                    proc(stc, aut);
                } else if (stc.getType() == SimpleTimeConstrain.EQ) {
                    proc(stc, aut);
                } else if (stc.getType() == SimpleTimeConstrain.PROJ) {
                    // is projective TC
                    if(Options.get(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN)
                            .equals("0")) {
                        procProjTimeConstrain2(stc, aut);
                    }else
                        procProjTimeConstrain(stc, aut);
                } else {
                    System.err.println("invalid time constain : " + constrain.getRawData());
                }
            } else {
                // need to check interruption fragments
                for (Automata ia : auts.getIntAutomata()) {
                    events = AutomataUtils.getAllEvents(ia);
                    if (events.contains(e0) && events.contains(e1)) {
                        proc(stc, ia);
                        return;
                    }
                }
                // diff fragments
                List<Automata> allAuts = new ArrayList<>(auts.getIntAutomata().size() + 1);
                allAuts.add(auts.getAutomata());
                allAuts.addAll(auts.getIntAutomata());
                Automata aut0 = eventInAut(allAuts, e0);
                Automata aut1 = eventInAut(allAuts, e1);
                // When either event appears in no automaton, the constraint is dropped without any
                // message.
                if (aut0 != null && aut1 != null) {
                    procDiff(stc, aut0, aut1);
                }
                // to support projective TC, more information(priority of the fragment, etc.) is required
            }

        } else {
            // unsupported
            System.err.println("unsupported constrain : " + constrain.getRawData());
        }
    }

    /**
     * Pauses the projective timer while a higher-priority automaton is active. It does this with a
     * global integer control variable: the timer's derivative is set to the control variable's id,
     * so the timer runs at rate 1 while the control is 1 and stops while it is 0.
     */
    private void procProjTimeConstrain2(SimpleTimeConstrain stc, Automata aut) {
        List<Automata> hiPriAuts = auts.autsPriorityGreatThan(aut.getPriority());
        if (!hiPriAuts.isEmpty()) {
            Variable var = proc(stc, aut);
            // Named from the timer id plus "_ctrl". Its derivative 0 means it only changes through
            // transition actions, and it starts at 0.
            Variable varCtrl = new Variable();
            varCtrl.setId(var.getId()+"_ctrl");
            varCtrl.setDerivate("0");
            varCtrl.setValue("0");
            varCtrl.setVarType(Variable.Type.INT);
            varCtrl.setLocal(false);
            aut.addVariable(varCtrl);
            var.setDerivate(varCtrl.getId());
            // Every transition of this automaton sets the control to 1, restarting the timer
            // whenever this automaton moves.
            for(Transition tran : aut.getTransitions()) {
                tran.putAction(varCtrl.getId() + "'==1");
            }
            for(Automata hiPriAut: hiPriAuts) {
                hiPriAut.addVariable(varCtrl);
                // Leaving the initial location of any higher-priority automaton sets the control
                // to 0. For example, with the timer at 3, the higher automaton leaves its initial
                // location and the timer stays at 3 until this automaton next takes a transition.
                for(Transition tran: AutomataUtils.transBySource(hiPriAut, hiPriAut.getInitial())) {
                    tran.putAction(varCtrl.getId() + "'==0");
                }
            }
        } else {
            // With no higher-priority automaton, nothing can pre-empt this one, so a plain timer
            // from proc is enough.
            proc(stc, aut);
        }
    }

    /**
     * Builds a separate automaton that measures time from the low event to the up event, and adds
     * it with addProjAut instead of editing aut's guards. That automaton's timer stops while the
     * global priority variable is above aut's priority.
     */
    private void procProjTimeConstrain(SimpleTimeConstrain stc, Automata aut) {
        // checking all the constrains, determine its priority is better;
        // constrain is in ia, check auts where their priority is higher than ia, 
        // only consider those with one transition (after/less-than)
        List<Automata> hiPriAuts = auts.autsPriorityGreatThan(aut.getPriority());
        if (!hiPriAuts.isEmpty()) {
            Automata projAut = new Automata();
            
            // making locaitons:
            Location[] locs = new Location[4];
            for (int i = 0; i < locs.length; i++) {
                locs[i] = new Location();
            }
            projAut.getLocations().addAll(Arrays.asList(locs));

            // timer
            String e0 = stc.getLowEvent();
            String e1 = stc.getUpEvent();

            Variable var = new Variable(e1 + "_" + e0);
            var.setLocal(true);
            projAut.addVariable(var);

            // The timer grows at rate 1 in locations 0 to 2 and is frozen in location 3.
            for (int i = 0; i < 3; i++) {
                locs[i].putFlow(var, "1");
            }
            locs[3].putFlow(var, "0");
            Transition tran = null;
            // trans:
            List<Transition> trans0 = AutomataUtils.getTransitionByEvent(aut, e0);
            // Each low-event transition of aut gets a copy with the same id from location 0 to 1
            // that resets the timer. Both copies are marked non-local.
            trans0.forEach((tr) -> {
                Transition t = new Transition(locs[0], locs[1]);
                t.setId(tr.getId());
                tr.setLocalLabel(false);
                t.setLocalLabel(false);
                t.putAction(var.getId() + "'==0");
                projAut.addTransition(t);
            });
            List<Transition> trans1 = AutomataUtils.getTransitionByEvent(aut, e1);
            // Each up-event transition likewise gets a copy with the same id from location 1 to 2,
            // carrying the elapsed-time guard.
            trans1.forEach((tr) -> {
                Transition t = new Transition(locs[1], locs[2]);
                t.setId(tr.getId());
                tr.setLocalLabel(false);
                t.setLocalLabel(false);
                // EQ needs an exact elapsed time; other types get a lower bound plus an upper
                // bound unless it is "INF".
                if (stc.getType() == SimpleTimeConstrain.EQ) {
                    t.addGuard(var.getId() + "==" + stc.getUpBoundry());
                } else {
                    if (!"INF".equals(stc.getUpBoundry())) {
                        t.addGuard(stc.getLowBoundry() + stc.getLowOperator()
                                + var.getId() + stc.getUpOperator() + stc.getUpBoundry());
                    } else {
                        t.addGuard(stc.getLowBoundry() + stc.getLowOperator() + var.getId());
                    }
                }
                projAut.addTransition(t);
            });
            
            // The timer pauses and resumes on the global priority variable. With aut priority 1, a
            // value of 2 moves location 1 to 3 and stops the timer, and a return to 1 or lower
            // moves it back to 1.
            tran = new Transition(locs[1], locs[3]);
            projAut.addTransition(tran);
            tran.addGuard(auts.getGlobleAutPriority().getId() + ">" + aut.getPriority());

            tran = new Transition(locs[3], locs[1]);
            projAut.addTransition(tran);
            tran.addGuard(auts.getGlobleAutPriority().getId() + "<=" + aut.getPriority());

            // Location 0 is initial and location 2 is final.
            projAut.setInitial(locs[0]);
            projAut.setFinal(locs[2]);

            auts.addProjAut(projAut);
        } else {
            // no automata have a greater priority
            proc(stc, aut);
        }

    }

    /**
     * Handles events that lie in different automata. The variable is added to both automata, every
     * low-event transition in aut0 resets it, and every up-event transition in aut1 is guarded,
     * with no reachability check between them.
     */
    private static void procDiff(SimpleTimeConstrain stc, Automata aut0, Automata aut1) {
        String e0 = stc.getLowEvent();
        String e1 = stc.getUpEvent();

        List<Transition> trans0 = AutomataUtils.getTransitionByEvent(aut0, e0);
        List<Transition> trans1 = AutomataUtils.getTransitionByEvent(aut1, e1);

        Variable var = new Variable(e1 + "_" + e0);
        var.setLocal(false);
        // Starts at Integer.MIN_VALUE (-2147483648) rather than being left unset as in proc.
        var.setValue(String.valueOf(Integer.MIN_VALUE));
        if (stc.getType() == SimpleTimeConstrain.PROJ)
            var.setIsProj(true);
        aut0.addVariable(var);
        aut1.addVariable(var);

        trans0.forEach((Transition tran) -> {
            tran.putAction(var.getId() + "'==0");
        });
        trans1.forEach((Transition tran) -> {
            // With EQ and up boundary 5, the guard is X==5, where X is the variable's id.
            if (stc.getType() == SimpleTimeConstrain.EQ) {
                tran.addGuard(var.getId() + "==" + stc.getUpBoundry());
            } else {
                if (!"INF".equals(stc.getUpBoundry())) {
                    tran.addGuard(stc.getLowBoundry() + stc.getLowOperator()
                            + var.getId() + stc.getUpOperator() + stc.getUpBoundry());
                } else {
                    tran.addGuard(stc.getLowBoundry() + stc.getLowOperator() + var.getId());
                }
            }
        });
    }

    /**
     * Adds a global timer named from the up and low events. For each low-event transition, it adds
     * a reset and guards every up-event transition that AutomataUtils.reachableLocations returns
     * from there. The variable is added and returned even when no low-event transition exists, in
     * which case no reset or guard is made.
     */
    public static Variable proc(SimpleTimeConstrain stc, Automata aut) {
        String e0 = stc.getLowEvent();
        String e1 = stc.getUpEvent();
        //先找到产生e0的所有的状态
        //再对一个状态，检查可达到达到e1的路径
        //加载最近的e1上，记为g
        List<Transition> trans = AutomataUtils.getTransitionByEvent(aut, e0);

        //创建变量
        Variable var = new Variable(e1 + "_" + e0);
        var.setLocal(false);
        if (stc.getType() == SimpleTimeConstrain.PROJ)
            var.setIsProj(true);
        aut.addVariable(var);
        if (!trans.isEmpty()) {
            for (Transition tran : trans) {
                //xx'=0
                tran.putAction(var.getId() + "'==0");
                //find the guard.
                List<Transition> ends = AutomataUtils.reachableLocations(aut, tran, e1);
                for (Transition end : ends) {
                    if (stc.getType() == SimpleTimeConstrain.EQ) {
                        end.addGuard(var.getId() + "==" + stc.getUpBoundry());
                    } else {
                        // Example: low boundary 2, operators <= and <, up boundary 5 give 2<=X<5.
                        // With up boundary "INF", the result is only 2<=X.
                        String guard = "";
                        if (!"INF".equals(stc.getUpBoundry())) {
                            guard = stc.getLowBoundry() + stc.getLowOperator()
                                    + var.getId() + stc.getUpOperator() + stc.getUpBoundry();
                        } else {
                            guard = stc.getLowBoundry() + stc.getLowOperator() + var.getId();
                        }
                        end.addGuard(guard);
                    }
                }
            }
            return var;
        }
        return var;
    }

    @SuppressWarnings("unused")
    private void processProjVar() {
        // processing projective var
        // must drop all projective var in the automata with higher priority than the automata containing projective var.
        Automata aut = auts.getAutomata();
        List<Automata> highPriAut = new ArrayList<>(auts.getIntAutomata());
        while (!highPriAut.isEmpty()) {
            for (Variable var : aut.getVariables()) {
                if (var.getType() == SimpleTimeConstrain.PROJ) {
                    for (Automata hiAut : highPriAut) {
                        for (Location loc : hiAut.getLocations()) {
                            loc.putFlow(var, "0");
                        }
                        hiAut.addVariable(var);
                    }
                }
            }
            aut = highPriAut.get(0);
            int idx = 0;
            for (int i = 1; i < highPriAut.size(); i++) {
                if (highPriAut.get(i).getPriority() < aut.getPriority()) {
                    idx = i;
                    aut = highPriAut.get(i);
                }
            }
            highPriAut.remove(idx);
        }
    }

    /**
     * Walks the constraints with the procTimeConstrain dispatch.
     */
    public void translate() {
        for (Constrain cst : constrains) {
            procTimeConstrain(cst);
        }
    }
    
    /**
     * Same dispatch as procTimeConstrain, except the interrupt-automaton branch also chooses by
     * type. There PROJ goes to the projective handlers, and an invalid type is reported instead of
     * being translated with proc.
     */
    private void procTimeConstrain_chen(Constrain constrain) {
        if (constrain instanceof SimpleTimeConstrain) {
            SimpleTimeConstrain stc = (SimpleTimeConstrain) constrain;
            String e0 = stc.getLowEvent();
            String e1 = stc.getUpEvent();
            // not global:
            Automata aut = auts.getAutomata();
            Set<String> events = AutomataUtils.getAllEvents(aut);
            if (events.contains(e0) && events.contains(e1)) {
                // not global ==> at the same frag
                if (stc.getType() == SimpleTimeConstrain.COMMON) {
                    proc_chen(stc, aut);
                } else if (stc.getType() == SimpleTimeConstrain.EQ) {
                    proc_chen(stc, aut);
                } else if (stc.getType() == SimpleTimeConstrain.PROJ) {
                    // is projective TC
                    if(Options.get(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN)
                            .equals("0")) {
                        procProjTimeConstrain2_chen(stc, aut);
                    } else
                        procProjTimeConstrain(stc, aut);
                } else {
                    System.err.println("invalid time constain : " + constrain.getRawData());
                }
            } else {
                // need to check interruption fragments
                for (Automata ia : auts.getIntAutomata()) {
                    events = AutomataUtils.getAllEvents(ia);
                    if (events.contains(e0) && events.contains(e1)) {
                        if (stc.getType() == SimpleTimeConstrain.COMMON) {
                            proc_chen(stc, ia);
                        } else if (stc.getType() == SimpleTimeConstrain.EQ) {
                            proc_chen(stc, ia);
                        } else if (stc.getType() == SimpleTimeConstrain.PROJ) {
                            // is projective TC
                            if(Options.get(Options.ALGORITHM_FOR_PROJ_TIME_CONSTRAIN)
                                    .equals("0")) {
                                // Option value "0" picks the derivative-1 variant; any other value
                                // builds the separate projective automaton.
                                procProjTimeConstrain2_chen(stc, ia);
                            } else
                                procProjTimeConstrain(stc, ia);
                        } else {
                            System.err.println("invalid time constain : " + constrain.getRawData());
                        }
                        return;
                    }
                }
                // diff fragments
                List<Automata> allAuts = new ArrayList<>(auts.getIntAutomata().size() + 1);
                allAuts.add(auts.getAutomata());
                allAuts.addAll(auts.getIntAutomata());
                Automata aut0 = eventInAut(allAuts, e0);
                Automata aut1 = eventInAut(allAuts, e1);
                if (aut0 != null && aut1 != null) {
                    procDiff(stc, aut0, aut1);
                }
                // to support projective TC, more information(priority of the fragment, etc.) is required
            }

        } else {
            // unsupported
            System.err.println("unsupported constrain : " + constrain.getRawData());
        }
    }
    
    /**
     * Does not look at priorities: it makes the plain timer and fixes its derivative at 1, so it
     * always advances.
     */
    private void procProjTimeConstrain2_chen(SimpleTimeConstrain stc, Automata aut) {
            Variable var = proc_chen(stc, aut);
            var.setDerivate("1");
    }
    
    /**
     * Same steps as proc, then also sets the variable's type for projective constraints.
     */
    public static Variable proc_chen(SimpleTimeConstrain stc, Automata aut) {
        String e0 = stc.getLowEvent();
        String e1 = stc.getUpEvent();
        //先找到产生e0的所有的状态
        //再对一个状态，检查可达到达到e1的路径
        //加载最近的e1上，记为g
        List<Transition> trans = AutomataUtils.getTransitionByEvent(aut, e0);

        //创建变量
        Variable var = new Variable(e1 + "_" + e0);
        var.setLocal(false);
        if (stc.getType() == SimpleTimeConstrain.PROJ)
            var.setIsProj(true);
        aut.addVariable(var);
        if (!trans.isEmpty()) {
            for (Transition tran : trans) {
                //xx'=0
                tran.putAction(var.getId() + "'==0");
                //find the guard.
                List<Transition> ends = AutomataUtils.reachableLocations(aut, tran, e1);
                for (Transition end : ends) {
                    if (stc.getType() == SimpleTimeConstrain.EQ) {
                        end.addGuard(var.getId() + "==" + stc.getUpBoundry());
                    } else {
                        String guard = "";
                        if (!"INF".equals(stc.getUpBoundry())) {
                            guard = stc.getLowBoundry() + stc.getLowOperator()
                                    + var.getId() + stc.getUpOperator() + stc.getUpBoundry();
                        } else {
                            guard = stc.getLowBoundry() + stc.getLowOperator() + var.getId();
                        }
                        end.addGuard(guard);
                    }
                }
            }
            // Type is set to PROJ only when at least one e0 transition exists; with no e0 transition
            // the variable keeps its default type.
            if (stc.getType() == SimpleTimeConstrain.PROJ)
                var.setType(SimpleTimeConstrain.PROJ);
            return var;
        }
        return var;
    }
    
    /**
     * The entry point that TransformProcessor.process calls.
     */
    public void translate_chen() {
        for (Constrain cst : constrains) {
            procTimeConstrain_chen(cst);
        }
    }
    
}
