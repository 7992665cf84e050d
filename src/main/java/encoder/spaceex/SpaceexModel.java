/*
 * Builds a dom4j document for the "spaceex" format and can write it out pretty-printed. The root
 * carries the fixed namespace, version and math attributes. It holds one component element for the
 * main automaton and one for each automaton from getIntAutomata, followed by a "system" component.
 * That last component declares the shared non-local parameters and binds each automaton component
 * to them by parameter name.
 */
package encoder.spaceex;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import transformer.AutomataSet;

public class SpaceexModel {
    public static final String xmlns = "http://www-verimag.imag.fr/xml-namespaces/sspaceex";
    public static final String version = "0.2";
    public static final String math = "SpaceEx";
    public static final String id = "system";

    public static Document create( AutomataSet auts) {
        // A null set fails here with a NullPointerException, before any document is built.
        Objects.requireNonNull(auts);

        Document doc = DocumentHelper.createDocument();
        Element root = DocumentHelper.createElement("sspaceex")
                .addAttribute("xmlns", xmlns)
                .addAttribute("version", version)
                .addAttribute("math", math);

        List<Component> components = new ArrayList<>();

        // The main automaton must stay at index 0, because sysModel binds that entry under the
        // alias "main".
        components.add(Component.of(auts, auts.getAutomata()));
        auts.getIntAutomata().forEach(iaut -> components.add(Component.of(auts, iaut)));

        components.forEach(compo -> {
            root.add(XmlElementBuilder.componentToElem(compo));
        });

        root.add(sysModel(components));

        doc.add(root);
        return doc;
    }

    public static void generate( AutomataSet auts,  Path path) {
        Objects.requireNonNull(path);
        Document doc = create(auts);
        OutputFormat format = OutputFormat.createPrettyPrint();

        try {
            // The stream from Files.newOutputStream creates or replaces the file at path; write
            // errors are printed and not rethrown.
            XMLWriter writer = new XMLWriter(Files.newOutputStream(path), format);
            writer.write(doc);
            writer.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private static Element sysModel( List<Component> components) {
        Element elem = DocumentHelper.createElement("component").addAttribute("id", "system");

        // build model params
        List<Parameter> params = new ArrayList<>();
        // A parameter shared by several components is added once.
        components.forEach(compo -> {
            // Parameters are kept in first-seen order, and only the first one with a given name is
            // kept. The global id and priority, which every component carries, are therefore
            // declared once.
            compo.getParams().stream().filter(param -> {
                return !param.isLocal();
            }).filter(p -> params.stream().noneMatch(q -> q.getName().equals(p.getName())))
                    .forEach(p -> params.add(p));
        });

        params.forEach(p -> {
            elem.add(XmlElementBuilder.paramterToElem(p));
        });

        // build model binds
        if (!components.isEmpty()) {
            Bind bind = new Bind(components.get(0), "main");
            // Each non-local parameter of the component is mapped under its own name, so it
            // connects to the system parameter declared with that name above.
            components.get(0).getParams().stream().filter(p -> !p.isLocal()).forEach(p -> {
                bind.add(p.getName());
            });
            elem.add(XmlElementBuilder.bindToElem(bind));
        } else {
            System.out.println("not components ...");

        }

        // The loop starts at 1 because index 0 was already bound as "main"; an automaton with id
        // "Timer" is bound as "int_Timer".
        for (int i=1; i<components.size(); i++) {

            Bind bind = new Bind(components.get(i), "int_" + components.get(i).getName());
            components.get(i).getParams().stream().filter(p -> !p.isLocal()).forEach(p -> {
                bind.add(p.getName());
            });
            elem.add(XmlElementBuilder.bindToElem(bind));
        }
        return elem;
    }

}
