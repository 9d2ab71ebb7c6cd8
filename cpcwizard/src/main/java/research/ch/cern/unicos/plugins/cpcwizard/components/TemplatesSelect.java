package research.ch.cern.unicos.plugins.cpcwizard.components;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JList;

import research.ch.cern.unicos.parametershandling.Parameter;
import research.ch.cern.unicos.parametershandling.ParameterList;
import research.ch.cern.unicos.parametershandling.PathParameter;
import research.ch.cern.unicos.plugins.cpcwizard.utilities.ICpcRendererVisitor;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.wizard.components.Component;
import research.ch.cern.unicos.wizard.utilities.ComponentRenderException;
import research.ch.cern.unicos.wizard.utilities.IRendererVisitor;

/**
 * A list of the templates ({@code *.py}) of the folder another field names, of which the user picks those to run:
 * the picked ones are the parameters (file name to file name) of the parameter list at {@code xPath}. The value is
 * their names, comma-separated.
 */
public class TemplatesSelect extends Component {

  private Component templatesFolderComponent;

  @SuppressWarnings("unchecked")
  private JList<String> list() {
    // The renderer must have set swingComponent to a JList of strings.
    return (JList<String>) swingComponent;
  }

  /** The templates of the folder, by name. */
  private List<String> templates() {
    // A missing folder, or one that is not a directory, gives a null array and so an empty list.
    String[] names = new File(AbsolutePathBuilder.getAbsolutePath(templatesFolderComponent.getComponentData().toString()))
        .list((dir, name) -> name.endsWith(".py"));
    // Sorted, so that validateData can compare this list with the one shown, order included.
    return names == null ? List.of() : Arrays.stream(names).sorted().collect(Collectors.toList());
  }

  @Override
  public Object getComponentData() {
    // An empty selection gives "".
    return String.join(",", list().getSelectedValuesList());
  }

  @Override
  public void setComponentData(String value) {
    // For example, "a.py,b.py" selects those two items and ignores names that are not listed. ""
    // selects nothing, since no template name is empty.
    List<String> names = Arrays.asList(value.split(","));
    JList<String> list = list();
    list.setSelectedIndices(IntStream.range(0, list.getModel().getSize())
        .filter(i -> names.contains(list.getModel().getElementAt(i))).toArray());
  }

  /** Lists the templates of the folder and selects those of the parameter list. */
  @Override
  public void loadData() {
    Object node = getConfigMapper().getNodeValue(xPath);
    // loading stays true while the list is refilled and is reset even if listing fails.
    loading = true;
    try {
      list().setListData(templates().toArray(new String[0]));
      if (node instanceof ParameterList) {
        // Only Parameter items count; their names become the selection.
        setComponentData(((ParameterList) node).getItems().stream().filter(Parameter.class::isInstance)
            .map(p -> ((Parameter) p).getName()).collect(Collectors.joining(",")));
      }
    }
    finally {
      loading = false;
    }
  }

  /** Lists the templates again when those of the folder changed (another folder, or its files came). */
  @Override
  public boolean validateData() {
    List<String> shown = IntStream.range(0, list().getModel().getSize()).mapToObj(list().getModel()::getElementAt)
        .collect(Collectors.toList());
    // A reload reselects from the parameter list, so picks that are not stored yet are dropped.
    if (!shown.equals(templates())) {
      loadData();
    }
    return super.validateData();
  }

  /** Makes the picked templates the parameters of the parameter list. */
  @Override
  public void setNodeValue(String value) {
    Object node = getConfigMapper().getNodeValue(xPath);
    // Nothing is written when the node is not a ParameterList.
    if (!(node instanceof ParameterList)) {
      return;
    }
    List<Object> items = ((ParameterList) node).getItems();
    // Every earlier item is removed, Parameter or not. Each pick becomes a PathParameter whose
    // name and value are both the file name, for example "a.py" and "a.py".
    items.clear();
    for (String name : list().getSelectedValuesList()) {
      PathParameter template = new PathParameter();
      template.setName(name);
      template.setValue(name);
      items.add(template);
    }
  }

  public void setTemplatesFolderComponent(Component templatesFolderComponent) {
    this.templatesFolderComponent = templatesFolderComponent;
  }

  @Override
  public void accept(IRendererVisitor visitor) throws ComponentRenderException {
    ((ICpcRendererVisitor) visitor).render(this);
  }
}
