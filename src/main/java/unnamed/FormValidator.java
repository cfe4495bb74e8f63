package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import ru.medsoftpro.util.ComponentsManager;
import ru.medsoftpro.util.table.PanelWithTable;

/**
 * Базовый класс для валидации полей ввода. Для пометки невалидных компонентов
 * необходимо добавить их с помощью метода {@code addError()}, передав параметры -
 * имя компонента на форме и текст сообщения об ошибке, а затем вызвать
 * {@code markErrors()}. Для возврата стандартных границ компонентов
 * используется метод {@code resetBorders()}.
 */
public abstract class FormValidator {

    /**
     * Field values used instead of the form components when mode is 10; getFieldText and
     * isFieldEmpty read them by component name.
     */
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Keyed by component name, so a second addError for the same name replaces the earlier
     * message. Each component contributes at most one message.
     */
    private final Map<String, String> errors = new HashMap<>();
    /**
     * Read only by getAltErrorText. hasErrors does not look here, so these messages appear in
     * getAllErrors but never make hasErrors true.
     */
    private final Map<String, String> altErrors = new HashMap<>();

    private ComponentsManager manager;

    // 12 - значения берутся из компонентов формы, 10 - из карты values
    private int mode;

    private static Color errorColor = Color.RED;

    public FormValidator(ComponentsManager comps) {
        this.manager = comps;
        this.mode = 12;
    }

    
    // ====--------------------- МЕТОДЫ КЛАССА -----------------------------====

    public final ComponentsManager getManager() {
        return this.manager;
    }

    
    /**
     * Marks only components on the given panel whose names are in errors. Names with no matching
     * component are ignored. The panel gets its own ComponentsManager, not the one from the
     * constructor.
     */
    public final void markErrors(Container panel) {
        ComponentsManager manager = new ComponentsManager(panel); 
        Map<String, JComponent> compsOnPanel = manager.getMapComponents();

        for (String compName : compsOnPanel.keySet()) {
            if (errors.containsKey(compName)) {
                setErrorBorder(compsOnPanel.get(compName));
            }
        }
    }
    
    /**
     * Red line outside, empty inset inside. Combo boxes and table panels get no inset, other
     * components 2 px on each side. resetBorders finds marked components by this CompoundBorder
     * type.
     */
    private static void setErrorBorder(JComponent component) {
        Border errorBorder = BorderFactory.createLineBorder(errorColor);
        Border emptyBorder;
        if (component instanceof JComboBox || component instanceof PanelWithTable) {
            emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        } else {
            emptyBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        }
        
        Border cmp = BorderFactory.createCompoundBorder(errorBorder, emptyBorder);

        component.setBorder(cmp);
    }
    
    /**
     * Возвращает стандартные границы компонентам панели, помеченным как
     * ошибочные. У {@code PanelWithTable} граница убирается.
     * @param panel - панель с компонентами
     */
    public static void resetBorders(Container panel) {
        // A fresh JTextField supplies the current look-and-feel's default field border. It is
        // applied to every marked component except table panels.
        JTextField tf = new JTextField();
        Border standartBorder = tf.getBorder();

        Map<String, JComponent> compsOnPanel;

        ComponentsManager manager = new ComponentsManager(panel);

        compsOnPanel = manager.getMapComponents();

        for (String compName : compsOnPanel.keySet()) {
            // Any CompoundBorder counts as an error mark, including one the component had before
            // markErrors.
            if (compsOnPanel.get(compName).getBorder() instanceof CompoundBorder) {
                if (compsOnPanel.get(compName) instanceof PanelWithTable) {
                    compsOnPanel.get(compName).setBorder(null);
                } else {
                    compsOnPanel.get(compName).setBorder(standartBorder);
                }
            }
        }
    }
    
    /**
     * Добавляет ошибку и ее описание в список ошибок.
     * @param name - имя компонента на форме
     * @param wrongLine - текст сообщения об ошибке
     */
    public final void addError(String name, String wrongLine) {
        errors.put(name, wrongLine);
    }


    /**
     * Возвращает текст ошибок
     */
    public final String getErrorText() {
        // Messages are joined in HashMap order, not in the order of addError calls. trim drops the
        // final space and the last comma is then cut, e.g. "A, B, " becomes "A, B". With no errors
        // the result is "".
        StringBuilder res = new StringBuilder();

        for (String name : errors.keySet()) {
            res.append(errors.get(name)).append(", ");
        }
        String result = res.toString().trim();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    
    private String getAltErrorText() {
        StringBuilder res = new StringBuilder();
        
        for (String name : altErrors.keySet()) {
            res.append(altErrors.get(name)).append(", ");
        }
        String result = res.toString().trim();
        if (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * The separator is added only when both parts are non-empty, e.g. "A" and "B" give "A, B",
     * while "" and "B" give "B".
     */
    public final String getAllErrors() {
        StringBuilder res= new StringBuilder();
        String wrongBasicString = getErrorText();
        String wrongAltString = getAltErrorText();
        if (!wrongBasicString.isEmpty()) {
            res.append(wrongBasicString);
        }
        if (!wrongAltString.isEmpty()) {
            if (!wrongBasicString.isEmpty()) res.append(", ");
            res.append(wrongAltString);
        }
      
        return res.toString();
    }

    
    public final boolean hasErrors () {
        if (! errors.isEmpty() ) return true;
        return false;
    }


    /**
     * Возвращает текст, содержащийся в поле компонента.
     *
     * @param name - имя компонента на форме
     * @return - текст из поля компонента
     */
    protected final String getFieldText(String name) {
        // In mode 10 a missing key returns null, and a non-String value throws ClassCastException
        // on the cast.
        if (mode == 10) {
            if (!values.containsKey(name)) {
                return null;
            }
            return (String) values.get(name);
        } else {
            return manager.getTextFromComponent(name);
        }
    }

    /**
     * Проверяет пустоту поля.
     *
     * @param name - имя компонента на форме
     * @return - true, если поле оказалось пустым
     */
    protected final boolean isFieldEmpty(String name) {
        // Mode 10: a missing or null value is empty, and a non-String value is never empty. Mode
        // 12: a table panel is empty when it has no rows, otherwise the text decides. Any other
        // mode gives false.
        if (mode == 10) {
            if (!values.containsKey(name)) {
                return true;
            }
            if (values.get(name) == null) {
                return true;
            }
            if (values.get(name) instanceof String) {
                return ((String) values.get(name)).isEmpty();
            }
        } else if (mode == 12) {
            if (manager.getComponent(name) instanceof PanelWithTable) {
                PanelWithTable tablePanel = (PanelWithTable) manager.getComponent(name);
                if (tablePanel.getTable().getModel().getRowCount() <= 0) {
                    return true;
                }
            } else {
                return manager.getTextFromComponent(name).isEmpty();
            }
        }
        return false;
    }
    // ============================= ОБЩИЕ СЛУЖЕБНЫЕ МЕТОДЫ ====================
    
    protected static boolean isBlank(String value){
        // A whitespace-only string is not blank here.
        if (value == null || value.equals("")) {
            return true;
        } else {
            return false;
        }
    }

}
