/*
 * Describes one parameter of a "spaceex" component: its name, type, two dimensions (1 by default),
 * a local flag and dynamics ("any" by default). The three factories map a variable, a mask word or
 * a transition onto it. A variable's type is taken from its variable type's toString, a mask word
 * is typed "int", and a transition becomes a "label" parameter named by its transition id.
 */
package encoder.spaceex;

import model.automata.MaskWord;
import model.automata.Transition;
import model.automata.Variable;

public class Parameter {

    String name = "";
    String type = "real";

    int d1 = 1;
    int d2 = 1;
    /**
     * Local parameters stay inside their component; only non-local ones are declared and bound in
     * the "system" component built by SpaceexModel.
     */
    boolean isLocal;

    String dynamics = "any";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getD1() {
        return d1;
    }

    public void setD1(int d1) {
        this.d1 = d1;
    }

    public int getD2() {
        return d2;
    }

    public void setD2(int d2) {
        this.d2 = d2;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public String getDynamics() {
        return dynamics;
    }

    public void setDynamics(String dynamics) {
        this.dynamics = dynamics;
    }

    public static Parameter of(Variable var) {

        Parameter param = new Parameter();
        param.setName(var.getId());
        param.setType(var.getVarType().toString());
        param.setLocal(var.isLocal());

        return param;

    }

    public static Parameter of( MaskWord mw) {
        Parameter param = new Parameter();
        param.setName(mw.getName());
        param.setType("int");
        param.setLocal(mw.isLocal());
        return param;
    }

    public static Parameter of( Transition tran) {
        Parameter param = new Parameter();
        // The name is the transition id, which XmlElementBuilder also writes as the transition's
        // label text, so the two match.
        param.setName(tran.getId());
        param.setType("label");
        param.setLocal(tran.isLocalLabel());
        return param;
    }

}
