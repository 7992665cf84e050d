package encoder.spaceex;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a component into the system component under an alias; each added name maps the
 * component's parameter to the system parameter of the same name.
 */
public class Bind {

    private final Component component;
    private final String alias;
    /**
     * Names are kept in the order added, duplicates included; getMap returns this same list, so
     * changes made through it show here too.
     */
    private final List<String> map = new ArrayList<>();

    public Bind(Component component, String alias) {
        this.component = component;
        this.alias = alias;
    }

    public void add(String name) {
        map.add(name);
    }

    public Component getComponent() {
        return component;
    }

    public String getAlias() {
        return alias;
    }

    public List<String> getMap() {
        return map;
    }
}
